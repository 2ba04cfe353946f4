/*
 * Builds the home screen as a sliding-menu activity with a left menu fragment and a main fragment,
 * and starts location updates that store each non-null fix in Def.mLocData. Each launch bumps a
 * stored visit counter so the guide overlay appears only on the first visit. Once the app has run
 * more than once, a web-page dialog is shown for either an unused "advshow" record or, failing
 * that, a newer "version_android" record, and the record is marked used. Three seconds after
 * layout, a background thread posts message 0 to mHandler to run the update check on the UI
 * thread. mHandler's message 1 shows toasts from the update callbacks, and onDestroy stops
 * location and prunes the cache.
 */
package com.ixsara.weekend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.mapapi.map.LocationData;
import com.ixsara.framework.web.IKAWebChromeClient;
import com.ixsara.framework.web.IKAWebViewClient;
import com.ixsara.model.Update;
import com.ixsara.share.IKAShareManager;
import com.ixsara.util.CommonDef;
import com.ixsara.util.FileUtil;
import com.ixsara.util.IKALog;
import com.ixsara.util.SharedPreferencesManager;
import com.ixsara.weekend.adapter.GuildPage;
import com.ixsara.weekend.adapter.MainpageLeftView;
import com.ixsara.weekend.adapter.MainpageMainView;
import com.ixsara.weekend.datamanager.ConfigDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.IKALocationController;
import com.ixsara.weekend.datamodel.ConfigInfo;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

public class MainChannelActivity extends SlidingFragmentActivity {

	/**
	 * Static, so onActivityResult can reach the current main fragment without a lookup; it is
	 * consulted only when non-null.
	 */
	public static MainpageMainView main_view=null;
	public static MainpageLeftView left_view=null;
	
	/**
	 * Created once in onCreate and released in onDestroy through destoryLoc.
	 */
	public IKALocationController mLocationController=null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initLayout();
		IKAShareManager.regtoWX(getApplicationContext());
		// The null check keeps a second onCreate on the same instance from replacing a controller
		// that is already running.
		if(mLocationController==null)
		{
			mLocationController=new IKALocationController()
			{

				public void onReceiveLocationData(LocationData location) {
					if(location!=null)
					{
						Def.mLocData=location;
					}
				}
				
			};
		}
		mLocationController.startLocation(this);
		checkGuidePage();
		
		// The promo dialog takes precedence; the upgrade dialog is considered only when no unused
		// promo exists, so at most one dialog appears per launch, and neither appears unless the
		// run count is above 1.
		if(checkADV()&&Def.getAppRuntimes(MainChannelActivity.this)>1)
		{
			        showADVDialog("推荐");
		}
		else
		{
			if(checkAppUp()&&Def.getAppRuntimes(MainChannelActivity.this)>1)
			{
				        showUpDialog("升级啦");
			}
			
		}
		Def.initIP();	
	}
	
	/**
	 * The counter defaults to 0, so a fresh install shows the guide and stores 1; every later call
	 * stores one more and skips the guide.
	 */
	public void checkGuidePage()
	{
		int runtimes=SharedPreferencesManager.getInstance(MainChannelActivity.this).readData("WEEKEND3","key_mainpagetimes",0);
		if(runtimes==0)
		{
			GuildPage gp=new GuildPage(MainChannelActivity.this);
			gp.createGuildPage(R.drawable.gilde_main);	
		}
		SharedPreferencesManager.getInstance(MainChannelActivity.this).saveData("WEEKEND3","key_mainpagetimes",runtimes+1);
	}
	
	/**
	 * Created as a field on the UI thread, so messages posted from the delay thread are handled on
	 * the UI thread, where dialogs and toasts may be shown.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
    		switch(msg.what)
    		{
    		case 0:
    		{
    			try
    			{
    				// Message 0 compares the "update" record's _value2 with the installed
    				// versionCode; for example 15 against 14 starts the update flow with _path,
    				// while a parse failure is caught and nothing is shown.
    				ConfigInfo dataupdate=ConfigDataService.getInstance(MainChannelActivity.this).loadConfig("update");    			
    				if(dataupdate!=null)
    				{
    					int newversioncode=Integer.parseInt(dataupdate._value2);
    					PackageInfo pi=getPackageManager().getPackageInfo(MainChannelActivity.this.getPackageName(),0);
    					if(newversioncode>pi.versionCode)
    					{
    						checkAppUpdateDialog(""+dataupdate._path);
    					}
    				}
    			}
    			catch(Exception ex)
    			{
    				ex.printStackTrace();
    			}
    		}    			
    		break;
    		// Message 1 shows msg.obj as a toast; the cancel and error callbacks of
    		// checkAppUpdateDialog send it.
    		case 1:
    		{	   				    			
    			Toast.makeText(MainChannelActivity.this, ""+msg.obj, Toast.LENGTH_SHORT).show();
    		}
    		break;
    		}  
    		super.handleMessage(msg);
    	};
	};
	
	
	public void initLayout()
	{
		Display display=getWindowManager().getDefaultDisplay();
		int width=display.getWidth();
		// Keeps 16% of the screen width of the main view visible when the menu is open; a
		// 720-pixel-wide screen gives 115 after truncation.
		int config_off=(int)(width*0.16f);		
		
		setContentView(R.layout.frame_content);
		setBehindContentView(R.layout.frame_menu);

		FragmentTransaction fragmentTransaction=this.getSupportFragmentManager().beginTransaction();
		MainpageLeftView leftFragment=new MainpageLeftView();
		MainpageMainView mainFragment=new MainpageMainView();
		// The tags "menu" and "mainpage" let these fragments be found later through the fragment
		// manager.
		fragmentTransaction.replace(R.id.sliding_leftpage,leftFragment,"menu");			 
		fragmentTransaction.replace(R.id.sliding_mainpage,mainFragment,"mainpage");
		fragmentTransaction.commit();
		
		SlidingMenu sm=getSlidingMenu();	
		sm.setShadowWidth(30);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffset(config_off);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);		
		
		// check for a new version after a short delay
		Thread t=new Thread(){
			public void run()
			{
				try
				{
					Thread.sleep(3000L);
					// Sent only after the sleep finishes; an interruption skips the check for this
					// launch.
					mHandler.sendEmptyMessage(0);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
		
		t.start();
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Both branches hand the key to the superclass, so back and every other key keep the
		// default behaviour.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			return super.onKeyDown(keyCode,event);
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Results are passed to the main fragment first, then to the superclass.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		if(main_view!=null)
		{
			main_view.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void checkAppUpdateDialog(String url)
	{
		// The two overrides turn update failures into message 1 on mHandler, so the toast is shown
		// on the UI thread.
		Update up=new Update(){

		public void actionCancelDialog() {
		   Message msg=new Message();
		   msg.what=1;
		   msg.obj="您取消了升级新版本.";
		   mHandler.sendMessage(msg);
		}

		public void actionErrorToast() {
			Message msg=new Message();
			msg.what=1;
			msg.obj="下载出错.";
			mHandler.sendMessage(msg);
		}
				
		};
		
		up.checkVersion(this, url,true); 
		
	}

	
	
	protected void onDestroy()
	{
		if(mLocationController!=null)
		{
			mLocationController.destoryLoc();
		}
		
		// The size scan and deletion run on their own thread so that onDestroy is not held up by
		// file I/O.
		try
		{
			// clear the cache directory once it grows beyond 200 MB
			Thread t=new Thread()
			{
				public void run()
				{
					double path_size=FileUtil.getFileOrFilesSize(CommonDef.getCachePath(), FileUtil.SIZETYPE_MB);
					if(path_size>200.0)
					{
						FileUtil.deleteDirs(CommonDef.getCachePath());
					}						
				}
			};
			
			t.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Returns true only when an "advshow" record exists and its _used flag is not "1"; a missing
	 * record or a load failure yields false.
	 */
	public boolean checkADV()
	{
		boolean tv=false;
		try
		{
			ConfigInfo info_adv=ConfigDataService.getInstance(this).loadConfig("advshow");
			if(info_adv!=null)
			{
				if(info_adv._used!=null&&info_adv._used.equals("1"))
				{
					
				}
				else
				{
					tv=true;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return tv;
	}
	
	
	/**
	 * The page is loaded into a WebView inside the dialog, keyed by the record's _path. Once it is
	 * shown, _used becomes "1" and is saved, so checkADV returns false for this record afterwards.
	 */
	public void showADVDialog(String title)
	{
		try
		{
			ConfigInfo info_adv=ConfigDataService.getInstance(this).loadConfig("advshow");
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(""+title);
			WebView wb=new WebView(this);
			IKAWebChromeClient wcc=new IKAWebChromeClient(this);
			IKAWebViewClient wvc=new IKAWebViewClient(this,true);
			wb.setWebViewClient(wvc);
			wb.setWebChromeClient(wcc);
			builder.setView(wb);
			String url=Def.mSystemUrl+"/showadvpage.php?lehuoid="+info_adv._path;
			wb.loadUrl(url);
			IKALog.v("showADVDialog","showADVDialog_url="+url);
			builder.setPositiveButton("关闭",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int id){
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			AlertDialog advdialog=builder.create();
			advdialog.show();
			
			if(info_adv!=null)
			{
				info_adv._used="1";
				ConfigDataService.getInstance(this).updateConfig(info_adv);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Compares the record's _value with the installed versionCode, for example "12" against 10
	 * gives true. If parsing fails, new_version stays 0 and the result is false.
	 */
	public boolean checkAppUp()
	{
		boolean tv=false;
		try
		{
			ConfigInfo info_appup=ConfigDataService.getInstance(this).loadConfig("version_android");
			if(info_appup!=null)
			{
				int old_version=0;
				int new_version=0;
				try
				{
				   PackageInfo info=this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				   old_version=info.versionCode;
				   new_version=Integer.parseInt(info_appup._value);		   
				}
				catch(Exception ex)
				{
				   ex.printStackTrace();
				}
			   
				IKALog.v("MainChannelActivity","checkAppUp_new_version="+new_version+",old_version="+old_version);
				
				if(new_version>old_version)
				{
					tv=true;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return tv;
	}
	
	/**
	 * Same web-dialog flow as showADVDialog, but driven by the "version_android" record. Marking
	 * it used has no effect on checkAppUp, which compares only version numbers.
	 */
	public void showUpDialog(String title)
	{
		try
		{
			ConfigInfo info_adv=ConfigDataService.getInstance(this).loadConfig("version_android");
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(""+title);
			WebView wb=new WebView(this);
			IKAWebChromeClient wcc=new IKAWebChromeClient(this);
			IKAWebViewClient wvc=new IKAWebViewClient(this,true);
			wb.setWebViewClient(wvc);
			wb.setWebChromeClient(wcc);
			builder.setView(wb);
			String url=Def.mSystemUrl+"/showadvpage.php?lehuoid="+info_adv._path;
			wb.loadUrl(url);
			IKALog.v("showADVDialog","showADVDialog_url="+url);
			builder.setPositiveButton("下次再说",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int id){
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			AlertDialog advdialog=builder.create();
			advdialog.show();
			
			if(info_adv!=null)
			{
				info_adv._used="1";
				ConfigDataService.getInstance(this).updateConfig(info_adv);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
