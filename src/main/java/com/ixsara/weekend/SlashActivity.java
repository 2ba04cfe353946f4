/*
 * Splash screen that shows the newest saved cover image, logs in on a background thread, refreshes
 * cover and guide images from the returned config, then opens the guide or the main screen. The
 * login callback waits until at least three seconds have passed since onCreate, counts the run,
 * and posts 1 for the guide when every guide image is cached and the guide is not marked used,
 * otherwise 0. The handler navigates only while the activity is in front; otherwise it keeps the
 * message code for onResume. Without a network a dialog closes the app and no navigation happens.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.ixsara.util.BitmapUtils;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.SystemUtil;
import com.ixsara.util.cache.CacheInfo;
import com.ixsara.util.cache.CachedUrlManager;
import com.ixsara.util.loader.BitmapBaseParser;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.ConfigDataService;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.ConfigInfo;
import com.ixsara.weekend.service.PushNotiServicezz;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.io.File;
import java.util.Arrays;

public class SlashActivity extends Activity {
	public static final String TAG = "SlashActivity";

	/**
	 * Static and cleared in onPause so navigation never starts while the screen is in the
	 * background.
	 */
	static boolean active = false;
	int mNext = -1; // the screen to open on resume when the message came while paused
	Activity mContext = null;
	long starttime = 0;
	long endtime = 0;

	ImageView imageView_slashimage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);

		// hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.acti_slash);
		starttime = System.currentTimeMillis();
		active = true;
		
		initLayout();

		// Login, data setup and the service check run off the UI thread; navigation returns to the
		// UI thread through mHandler.
		Thread t = new Thread() {
			public void run() {
				try {
					Def.mAppuserid = NetworkUtil.getAppId(SlashActivity.this);
					Def.initAppData(mContext);
					initNetConfig();
					startAppService();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		t.start();
	}

	public void initNetConfig() {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// The login response is handled by mConfigParser, which also decides where to go next.
			String url = Def.mUrlReglogin + "?" + Def.createLoginUrl(this);
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), mConfigParser, "netconfig",false);
		} else {
			// dialogs must be created on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(SlashActivity.this);
						builder.setTitle("温馨提示");
						builder.setMessage("您的手机暂未联网,因此无法连接服务器,请开启网络后再尝试,谢谢");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The OK button ends the activity, because without a login
								// response checkRuntimeToActivity is never reached.
								finish();
							}
						});
						builder.setCancelable(true);
						AlertDialog about_dialog = builder.create();
						about_dialog.show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}
	
	public void checkRuntimeToActivity() {
		int times = Def.getAppRuntimes(mContext);
		if (isGuideAdv()) {
			// The run count goes up by one on both branches; only the message code differs.
			Def.saveAppRuntimes(mContext, times + 1);
			mHandler.sendEmptyMessage(1);
		} else {
			Def.saveAppRuntimes(mContext, times + 1);
			mHandler.sendEmptyMessage(0);
		}
	}

	public void startAppService() {
		boolean isService = SystemUtil.isServiceRunning(this, "com.ixsara.weekend.service.PushNotiServicezz");
		if (!isService) {
			Intent intent = new Intent(this, PushNotiServicezz.class);
			startService(intent);
		}
	}

	private void initLayout() {
		try
		{
			imageView_slashimage = (ImageView)findViewById(R.id.imageView_slashimage);
			File pathdir = Def.getPushDir();
			String[] filename = null;
			
			try{
	        	filename = pathdir.list();
	        	// If the directory cannot be listed, list() returns null, sort throws, and the
	        	// exception is caught here, leaving filename null and the default image in place.
	        	Arrays.sort(filename);
	        }catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        }
			if(filename != null && filename.length != 0)
			{
				// Covers are saved as pushcover_ followed by the current milliseconds, so after
				// sorting, the last name is usually the newest, e.g. pushcover_2000.jpg sorts
				// after pushcover_1000.jpg.
				String imgpath = pathdir.getPath() + "/" + filename[filename.length-1];
				Log.v(TAG,"slash img="+imgpath);
				Bitmap bitmap= BitmapFactory.decodeFile(imgpath);
				if(bitmap != null)
				{
					imageView_slashimage.setImageBitmap(bitmap);
					imageView_slashimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (active) {
				switch (msg.what) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(SlashActivity.this, MainChannelActivity.class);
					startActivity(intent);
					SlashActivity.this.finish();
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					break;
				case 1:
					Intent intent2 = new Intent();
					intent2.setClass(SlashActivity.this, GuideActivity.class);
					startActivity(intent2);
					SlashActivity.this.finish();
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					break;
				default:

					break;
				}
			} else {
				// 0 or 1 is kept so onResume can post the same message again; -1 means nothing is
				// waiting.
				mNext = msg.what;
			}
			super.handleMessage(msg);
		}
	};

	TextBaseParser mConfigParser = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String text, String tag,
				boolean isNetdata) {
			try {
				// explain the loginResponse
				if (text != null) {
					DataProviderManager.getInstance(mContext)
							.explainLoginResponse(text);
					// Config images are refreshed only after a login response is parsed; a null
					// text skips them but still navigates.
					updateConfig();
				}
				endtime = System.currentTimeMillis();
				long spendtime = endtime - starttime;
				int sleepTime = 3000;
				// Keeps the splash up for at least 3000 ms since onCreate, e.g. 1200 ms spent
				// sleeps 1800 ms, while 3500 ms spent sleeps only 10 ms.
				if (spendtime > sleepTime) {
					Thread.sleep(10);
				} else {
					Thread.sleep(sleepTime - spendtime);
				}
				checkRuntimeToActivity();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	public void updateConfig() {
		try
		{
			ConfigInfo info_cover = ConfigDataService.getInstance(mContext).loadConfig("cover");
			if(info_cover != null)
			{
				updateCover(info_cover._path);
			}

			ConfigInfo info_guide = ConfigDataService.getInstance(mContext).loadConfig("guide");
			if(info_guide != null)
			{
				updateGuide(info_guide._path);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void updateCover(String url) {
		//update cover
		String uurl = Def.getFullUrl(url);
		IKALog.v(TAG,"updateCover="+uurl);
		MakeHttpHead mhh = new MakeHttpHead(mContext);
		BitmapBaseParser bbp = new BitmapBaseParser() {
			@Override
			public void onBitmapLoad(String url, Bitmap bitmap,String tag, boolean isNetData) {
				IKALog.v(TAG,"tag="+tag+",url="+url+",net="+isNetData);
				if(bitmap != null && isNetData)
				{
					// The timestamp in the name keeps each cover separate and lets initLayout
					// choose the latest by sort order.
					String filename ="pushcover_"+System.currentTimeMillis()+".jpg";
					IKALog.v(TAG,"savepic="+filename);
					BitmapUtils.saveBitmapFile(bitmap, Def.getPushDir().getPath(), filename);
				}
				else
				{
					// get from local but not save again...
					IKALog.v(TAG,"not need save");
				}
			}
		};
		NetLoader.getDefault(this).loadUrl(uurl, null,mhh, bbp, "coverimage",true);
	}

	public void updateGuide(String urls) {
		//update guide images
		IKALog.v(TAG,"updateGuide="+urls);
		MakeHttpHead mhh = new MakeHttpHead(mContext);
		BitmapBaseParser bbp = new BitmapBaseParser() {
			@Override
			public void onBitmapLoad(String url, Bitmap bitmap,String tag, boolean isNetData) {
				IKALog.v(TAG,"tag="+tag+",url="+url+",net="+isNetData);
			}
		};
		// The guide path holds several image paths joined by '#', and each one is requested
		// separately.
		String[] str_urls = urls.split("#");
		for(int i=0;i<str_urls.length;i++)
		{			
			String uurl = Def.getFullUrl(str_urls[i]);
			IKALog.v(TAG,"uurl="+uurl);
			NetLoader.getDefault(this).loadUrl(uurl, null,mhh, bbp, "gardimageurl",true);
		}
	}
	
	public boolean isGuideAdv() {
		boolean result = false;
		try
		{
			ConfigInfo info_guide = ConfigDataService.getInstance(mContext).loadConfig("guide");
			if(info_guide != null)
			{
				// A guide with _used equal to "1" is never shown again; any other value, or null,
				// lets it be checked.
				if(info_guide._used == null || !info_guide._used.equals("1"))
				{
					String[] str_urls = info_guide._path.split("#");
					for(int i=0;i<str_urls.length;i++)
					{			
						String uurl = Def.getFullUrl(str_urls[i]);
						//see if it is cached in the filesystem
						CacheInfo ci = CachedUrlManager.getDefault(mContext).findUrl(uurl);
						if(ci != null)
						{
							File file = new File(ci.mFileName); 
							if(!file.exists())
							{
								return result;
							}
						}
						else
						{
							return result;
						}
					}
					// Reached only when every url passed the check.
					if(str_urls.length>0) result = true;
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		active = true;
		// Replays a navigation message that arrived while paused.
		if (mNext >= 0) {
			mHandler.sendEmptyMessage(mNext);
		}
	}

	@Override
	protected void onPause() {
		active = false;
		super.onPause();
	}
}
