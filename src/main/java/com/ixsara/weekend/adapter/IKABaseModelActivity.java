/*
 * A base activity that hides the title, shows the acti_memberlogin layout, sets up Def's app data
 * and then calls initData, initBar and initLayout in that order. The last three are empty or
 * minimal hooks meant to be overridden. Both the title bar's left button and the back key go
 * through exitPage, which finishes the activity with the left_in/left_out animation. loadNetData
 * requests one page of the comment list with custom HTTP headers, and the result goes to tbp.
 */
package com.ixsara.weekend.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.prilerex.weekend_entertainmentHDzz.R;

public class IKABaseModelActivity  extends Activity
{
	public final static String TAG = "MemberLoginActivity";
	
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	
	View.OnClickListener barlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The tag is cast to String and compared, so a view with no tag throws a
			// NullPointerException here.
			if (((String) v.getTag()).equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};
	
	/**
	 * Text loaded by loadNetData arrives here and is dropped, because this callback is empty.
	 */
	TextBaseParser tbp=new TextBaseParser() {
		@Override
		public void parsetTextData(final String url, final String data,
				String tag, final boolean loadFromCache) {
			
		}
	};
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			super.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		
		// The title feature must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.acti_memberlogin);
		// Def data is set up before the three init hooks, so they run after it.
		Def.initAppData(mContext);
		initData();
		initBar();
		initLayout();
		
	}
	
	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText(" 会 员 ");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
		
	}
	public void initLayout() {
		
	}
	public void initData(){
		
	}

	
	
	public void loadNetData(int pageid){
		// The page number is added as a query parameter, so pageid 2 requests the list URL
		// followed by "?pageid=2".
		String url=Def.mURLGetAarticlepcommentlist+"?pageid="+pageid;
		Log.v("loadNetData","loadNetData="+url);
		NetLoader.getDefault(this).loadUrl(url,null,new MakeHttpHead(mContext), tbp, "loadNetData", false);
	}
	
	public void exitPage() {
		finish();
		// The transition is set right after finish so the closing activity uses these animations.
		this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitPage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
