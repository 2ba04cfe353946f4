/*
 * Shows the stored push messages in a list and routes a tapped item's link by its scheme to an
 * in-app page, a system handler, or an in-app web view. onCreate must run initData before
 * initLayout, because initData replaces mveclist and the adapter and click handler both read that
 * vector. Leaving through the title-bar button or back returns to MainChannelActivity when it is
 * the calling activity, and otherwise opens SlashActivity first.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.framework.web.WebConfig;
import com.ixsara.util.IKALog;
import com.ixsara.weekend.adapter.PushMessageAdaper;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.PushDataService;
import com.ixsara.weekend.datamodel.PushMessageInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class PushMessageActivity extends Activity {

	public static String TAG="PushMessageActivity";	
	
	StyleBarManager sbmanager=null;
	Activity mContext=null;
	ListView mlistview=null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext=this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_zhoubian);
		// App data is set up before loading messages, since this activity can be opened directly
		// rather than from the home screen.
		Def.initAppData(mContext);
		initData();
		initBar();
		initLayout();
	}
	
	public void initBar()
	{
		sbmanager=new StyleBarManager(this);
		sbmanager.setTitleBarText("推荐");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
	}
	
	public void initLayout()
	{
		mlistview=(ListView)this.findViewById(R.id.zhoubian_listview);
		PushMessageAdaper sadaper=new PushMessageAdaper(this,mveclist);
		mlistview.setAdapter(sadaper);
		mlistview.setOnItemClickListener(oicl);
	}
	
	public void initData()
	{
		mveclist.removeAllElements();
		// The field now refers to the service's returned vector, so the cleared one is dropped.
		mveclist=PushDataService.getInstance(mContext).loadPushMessageInfoItemList();
		Log.v(TAG,"pushMessageData="+mveclist.size());
	}
	
	View.OnClickListener barlistener=new View.OnClickListener(){

		public void onClick(View v) {
			
			// The left title-bar button is recognised by its view tag; other buttons are ignored.
			String tag_str=(String)v.getTag();
			
			if(tag_str.equals("titlebar_button_left"))
			{
			   exitPage();
			}
			
		}
		
	};
	
	/**
	 * The adapter and the click handler share this vector, so a list position indexes it directly.
	 */
	public Vector<PushMessageInfo> mveclist=new Vector<PushMessageInfo>();
	AdapterView.OnItemClickListener oicl=new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(parent==mlistview)
			{
				try
				{
					// An out-of-range position or a failed route is caught and logged, and a null
					// link does nothing.
					PushMessageInfo aif=mveclist.elementAt(position);
					Log.v("PushMessageInfo","PushMessageInfo link="+aif._link);
			        if(aif._link!=null)
					{
						String url=aif._link;
						gotoPage(url);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
		}
		
	};
	
	
	public void gotoPage(String url)
	{
		if(url.startsWith("lehuo://"))
		{
			try
			{
				String str=url.substring(8, url.length());
				Intent intent=new Intent();
				intent.setClass(mContext,AticleItemActivity.class);
				intent.putExtra("_lehuoid",""+str);
				mContext.startActivity(intent);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if(url.startsWith("shop://"))
		{
			try
			{
				String str=url.substring(7, url.length());
				Intent intent=new Intent();
				intent.setClass(mContext,ShopIntroActivity.class);
				intent.putExtra("shopid",""+str);
				mContext.startActivity(intent);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if(url.startsWith("mailto:"))
		{
			try
			{
				Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				mContext.startActivity(intent);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if(url.startsWith("geo:"))
		{
			try
			{
				Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				mContext.startActivity(intent);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if(url.startsWith("tel:"))
		{
			try
			{
				Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				mContext.startActivity(intent);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if(url.startsWith("location://"))
		{
			try
			{
				// format: location://lon,lat
				String str=url.substring(11, url.length());
				String[] locat=str.split(",");
				Intent intent=new Intent();
				intent.setClass(mContext,DetailMapActivity.class);			
				IKALog.v(TAG,""+locat[0]+","+locat[1]);			
				intent.putExtra("location_lat",Double.parseDouble(locat[1]));
				intent.putExtra("location_lon",Double.parseDouble(locat[0]));
				mContext.startActivity(intent);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if(WebConfig.isEndWithSpEnd(url)||WebConfig.isInsideSpUrl(url))
		{
			try
			{
				Intent intent=new Intent("android.intent.action.VIEW");
				Uri content_url=Uri.parse(""+url);
				intent.setData(content_url);
				mContext.startActivity(intent);				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			try
			{
				Intent intent=new Intent();
				intent.setClass(mContext,WebViewActivity.class);
				intent.putExtra("_url",""+url);
				intent.putExtra("_title","浏览页面");
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
		
	/**
	 * Back without a repeat is consumed here so that exitPage can choose where to go; other keys
	 * use the default.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean tv=false;
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			exitPage();
			tv=true;			
		}
		else
		{
			tv=super.onKeyDown(keyCode, event);
		}
		return tv;
	}
	
	public void exitPage()
	{
		// getCallingActivity is non-null only when this activity was started for a result, so a
		// launch from a notification falls through to SlashActivity.
		ComponentName cn=this.getCallingActivity();
		if(cn!=null)
		{
		    IKALog.v("PushMessageActivity","cn="+cn.getClassName());
		}
		else
		{
			IKALog.v("PushMessageActivity","cn is null");	    
		}
		
		if(cn!=null&&cn.getClassName().indexOf("MainChannelActivity")>=0)
		{
		   this.finish();
		}
		else
		{
			Intent intent=new Intent();
			intent.setClass(this,SlashActivity.class);
			startActivity(intent);
			this.finish();
		}
		
	    overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	
}
