/*
 * Shows one web page in a full-screen WebView. The page address and title come from the intent
 * extras "_url" and "_title". onCreate first builds the page-finished client, then calls initBar
 * to set up the title bar and initLayout to attach both clients and start loading, so the client
 * must exist before initLayout runs. While a page loads, the chrome client replaces the title bar
 * text with each title the page reports. The title bar's left button and the Back key both leave
 * through exitPage.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.framework.web.IKAWebViewClient;
import com.ixsara.weekend.datamanager.Def;
import com.prilerex.weekend_entertainmentHDzz.R;

/*
 * 
 * 网页显示
 * 
 */
public class WebViewActivity extends Activity {
	public static final String TAG = "WebViewActivity";
	public Context mcontext = null; 

	public ImageButton bottom_imageButton1 = null;

	public WebView webView1 = null;
	ProgressBar progressBar1 = null;

	String url = null;
	String title = null;
	StyleBarManager sbmanager = null;
	// 网页标题更新到标题栏
	WebChromeClient wcc = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			try {
				if (sbmanager!=null) {
					sbmanager.setTitleBarText(""+title);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			super.onReceivedTitle(view, title);
		}
	};
	IKAWebViewClient wvc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
 
		setContentView(R.layout.webviewlayout);

		mcontext = this;

		Def.initAppData(mcontext);
		
		// Prefixing "" turns a missing extra into the text "null" rather than a null reference,
		// and initBar tests for that text.
		url = ""+getIntent().getStringExtra("_url");
		title = ""+getIntent().getStringExtra("_title");

		// Its only added behaviour is to hide the progress bar once a page has finished loading,
		// so the bar shows only during the first load.
		wvc = new IKAWebViewClient(this, false) {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressBar1 != null ) {
					try {
						progressBar1.setVisibility(View.GONE);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

		};

		initBar();
		initLayout();
	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);

		// A missing extra arrives here as "null" and an empty extra as "". Both fall back to the
		// fixed label; any other title is trimmed and shown.
		if (title != null && !title.equalsIgnoreCase("null") && !title.equalsIgnoreCase("") ) {
			title =title.trim(); 
			sbmanager.setTitleBarText(title);
		} else {
			sbmanager.setTitleBarText("店铺详情");
		}

		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, ocl);
		sbmanager.setTitleBarRightButton(0, View.GONE, null);

	}

	public void initLayout() {

		webView1 = (WebView) findViewById(R.id.webView1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		webView1.setWebViewClient(wvc);
		webView1.setWebChromeClient(wcc);

		webView1.loadUrl(url);

	}
	
	public void exitPage() {
		try { 
			// The WebView is destroyed before finish() so page loading stops as the activity
			// closes; any failure is only logged, so the activity still finishes.
			webView1.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			if (tag.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// Back is consumed here, so the method returns true. It always closes the page and never
		// steps back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
