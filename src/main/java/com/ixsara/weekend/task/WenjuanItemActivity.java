/*
 * Shows one survey page in a WebView and lets the user move back through pages and share the
 * survey. onCreate reads the survey id and title from the Intent, sets up the title bar and views,
 * and requests the page from the server. Replies come through the TextBaseParser tbp, which posts
 * them to mHandler. mHandler wraps each reply in an asset HTML template, stores it in mHistorylist
 * and loads it into the WebView. Links tapped in the page are fetched the same way. The Back key
 * replays mHistorylist through goWebviewBack before it closes the activity.
 */
package com.ixsara.weekend.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.framework.web.IKAWebChromeClient;
import com.ixsara.framework.web.IKAWebViewClient;
import com.ixsara.share.IKAShareManager;
import com.ixsara.share.ShareInfo;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.SharedPreferencesManager;
import com.ixsara.util.StringUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.ShareListAdaper;
import com.ixsara.weekend.datamanager.CityDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.CityInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class WenjuanItemActivity extends Activity {
	public static final String TAG = "WenjuanItemActivity";
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	WebView detail_webView = null;
	TextView detail_titletext = null;
	LinearLayout linearlayout_root = null;
	/**
	 * Set in onCreate and used to build the request URL, the WebView base URL and the share link.
	 */
	String wenjuanid = null;
	String title = null;
	/**
	 * Wrapped HTML of the page now on screen; goWebviewBack compares it with the newest history
	 * entry.
	 */
	String mCurfulldata = null;
	Button button_dowork = null;
	LinearLayout layout_dowork = null;
	/**
	 * Wrapped HTML of pages already shown, oldest first; the Back key walks it in reverse.
	 */
	Vector<String> mHistorylist = new Vector<String>();
	/**
	 * Tells the title bar buttons apart by their String tags, so a tagless view would throw when
	 * equals is called on null.
	 */
	View.OnClickListener barlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String viewtag = (String) v.getTag();
			if (viewtag.equals("titlebar_button_left")) {
				exitPage();
			}
			if (viewtag.equals("titlebar_button_right")) {
				showPopupWindow();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_taskdiaoyan);
		Def.initAppData(this.mContext);
		// Concatenating with "" turns a missing extra into the text "null" instead of a null
		// reference.
		wenjuanid = ""+getIntent().getStringExtra("_wenjuanid");
		title = ""+getIntent().getStringExtra("_title");
		initBar();
		initLayout();
		// The loadnet flag is not read; initData always goes to the network.
		initData(true);
	}
	public void initBar() {
		if (this.sbmanager == null) {
			this.sbmanager = new StyleBarManager(this);
			this.sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
			this.sbmanager.setTitleBarRightButton(R.drawable.buttonicon_share, View.VISIBLE, barlistener);
		}
		this.sbmanager.setTitleBarText("调研问卷");
	}
	public void initLayout(){
		this.linearlayout_root = (LinearLayout) findViewById(R.id.linearlayout_root);
		this.detail_webView = (WebView) findViewById(R.id.detail_webView);
		detail_titletext = (TextView) findViewById(R.id.detail_titletext);
		button_dowork = (Button)findViewById(R.id.button_dowork2);
		layout_dowork = (LinearLayout)findViewById(R.id.layout_dowork2);
		layout_dowork.setVisibility(View.GONE);
		button_dowork.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				exitPage();
			}});
		IKAWebChromeClient wcc = new IKAWebChromeClient(this);
		// Each URL routed to onCustomLoading is fetched through NetLoader under the "question"
		// tag, and returning true stops the WebView from loading it itself. The reply then passes
		// through tbp and mHandler like the first page, so it is added to the history.
		IKAWebViewClient wvc = new IKAWebViewClient(this,false){
			@Override
			public boolean onCustomLoading(final WebView view, final String url) {
				NetLoader.getDefault(mContext).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "question", false);
				return true;
			}};
		this.detail_webView.setWebViewClient(wvc);
		this.detail_webView.setWebChromeClient(wcc);
		this.detail_webView.getSettings().setJavaScriptEnabled(true);
		this.detail_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		this.detail_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		detail_titletext.setText(""+title);
	}
	public void initData(final boolean loadnet){
		loadNetData(wenjuanid);
	}
	public void loadNetData(String wenjuanid){
		if(NetworkUtil.isNetworkAvailable(mContext)){
			// Builds the request from Def.mSystemUrl and the survey id; the same address later
			// serves as the WebView base URL.
			String url = Def.mSystemUrl+"/question.php?wenjuanid=" + wenjuanid;
			IKALog.v(TAG, "loadNetData_questionURL="+url);
			NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "question", false);
		} else {
			// With no network nothing is requested, the WebView stays empty and the history stays
			// empty.
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}
	}
	TextBaseParser tbp = new TextBaseParser(){
		@Override
		public void parsetTextData(final String fullUrl , final String data, final String tag, final boolean isNetData) {
			// Only replies tagged "question" are used, and both the first load and in-page links
			// use that tag. The message hands the text to mHandler, so the WebView is updated on
			// the thread that created the handler, the main thread.
			if(tag.equals("question")){
				Message msg = new Message();
				msg.what = 0;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		}
	};
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					String html_elementDATA = (String)msg.obj;
					if(html_elementDATA != null){
						Log.v(TAG,"html_elementDATA="+html_elementDATA);
						String fulldata = html_elementDATA;
						try{
							// The reply is put into the asset template in place of
							// {$html_content}. If the asset can't be read, fulldata keeps the
							// unwrapped reply.
							fulldata = StringUtil.getInputStreamText(getAssets().open("rssitempage_news.html"), "UTF-8").replace("{$html_content}", html_elementDATA);
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// A reply that matches the newest history entry replaces it, so reloading
						// a page does not stack copies: with history [A], another A leaves [A] and
						// then B gives [A, B].
						if(mHistorylist.size() > 0){
							String lastfulldata = mHistorylist.get(mHistorylist.size()-1);
							if(lastfulldata.equals(fulldata)){
								mHistorylist.remove(mHistorylist.size()-1);
							}
						}
						mHistorylist.add(""+fulldata);
						mCurfulldata = fulldata;
						detail_webView.loadDataWithBaseURL(Def.mSystemUrl+"/question.php?wenjuanid="+wenjuanid, fulldata, "text/html", "UTF-8", null);
						// Runs on every page, so the exit preference and the done button follow
						// each newly shown page.
						checkShowCloseButton(fulldata);
					} else {
						Log.v(TAG,"html_element is null");
					}
					break;
				// No code shown here sends what 1; only 0 carries page data.
				case 1:
					Toast.makeText(mContext, "此任务目前调研数据", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}};
		//弹出用
		PopupWindow mPopupWindow = null;
		public void showPopupWindow(){
			// Builds a new popup each time the button is pressed, replacing any earlier reference.
			this.mPopupWindow = makePopupWindow(this);
			int[] xy = new int[2];
			RelativeLayout titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
			titlebar_layout.getLocationOnScreen(xy);
			Log.v(TAG,"x="+xy[0]+","+xy[1]);
			// Uses the title bar's screen position plus its height, so the popup opens right under
			// the bar.
			this.mPopupWindow.showAtLocation(this.linearlayout_root, Gravity.LEFT | Gravity.TOP, xy[0], xy[1]+titlebar_layout.getHeight());
		}
		public void dismissPopupWindow(){
			if(this.mPopupWindow != null){
				this.mPopupWindow.dismiss();
				this.mPopupWindow = null;
			}
		}
		public PopupWindow makePopupWindow(Context cx) {
			PopupWindow window = new PopupWindow(cx);
			View contentView = LayoutInflater.from(cx).inflate(R.layout.popwindow_citylist, null);
			GridView gridView_citylist = (GridView)contentView.findViewById(R.id.gridView_citylist);
			// The city list is loaded only for the log line below; the grid shows the share
			// adapter's items.
			Vector<CityInfo> clist = CityDataService.getInstance(cx).loadCityList();
			ShareListAdaper cla = new ShareListAdaper(cx);
			gridView_citylist.setAdapter(cla);
			gridView_citylist.setOnItemClickListener(this.oicl_citylist);
			window.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setContentView(contentView);
			window.setBackgroundDrawable(getResources().getDrawable(R.drawable.space));
			IKALog.v(TAG,"makePopupWindow="+contentView.getWidth()+","+contentView.getHeight()+"="+clist.size());
			window.setFocusable(true);
			window.setTouchable(true);
			// Focusable and outside-touchable together let a tap outside the popup close it.
			window.setOutsideTouchable(true);
			return window;
		}
		AdapterView.OnItemClickListener oicl_citylist = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShareInfo sinfo = new ShareInfo();
				sinfo.mTitle = "任务:"+WenjuanItemActivity.this.title;
				sinfo.mUrl = Def.mTaskShare+"?wenjuanid="+wenjuanid;
				sinfo.mDescript = sinfo.mTitle + ",这个任务很赞,快来一起完成吧. @示例账号 "+sinfo.mUrl;
				// Maps grid positions to share channel codes passed to shareInfo: 0→2, 1→1, 2→0,
				// 3→3, 4→5, 5→6. Any other position shares nothing, but the popup still closes.
				switch(position){
					case 0:IKAShareManager.getInstance(WenjuanItemActivity.this.mContext).shareInfo(2,sinfo);break;
					case 1:IKAShareManager.getInstance(WenjuanItemActivity.this.mContext).shareInfo(1,sinfo);break;
					case 2:IKAShareManager.getInstance(WenjuanItemActivity.this.mContext).shareInfo(0,sinfo);break;
					case 3:IKAShareManager.getInstance(WenjuanItemActivity.this.mContext).shareInfo(3,sinfo);break;
					case 4:IKAShareManager.getInstance(WenjuanItemActivity.this.mContext).shareInfo(5,sinfo);break;
					case 5:IKAShareManager.getInstance(WenjuanItemActivity.this.mContext).shareInfo(6,sinfo);break;
					default:break;
				}
				WenjuanItemActivity.this.dismissPopupWindow();
			}};
			//此处是网页关闭判断
			public void checkShowCloseButton(final String text){
				//先判断是否有退出提示
				if(text != null && text.indexOf("name=neednotifaction") > 0){
					SharedPreferencesManager.getInstance(mContext).saveData("weekend3", "wenjuan_noti", 0);
					IKALog.v(TAG,"savewenjuan=0");
				} else {
					SharedPreferencesManager.getInstance(mContext).saveData("weekend3", "wenjuan_noti", 1);
					IKALog.v(TAG,"savewenjuan=1");
				}
				//再判断关闭显示
				if(text != null && text.indexOf("name=questionover") > 0){
					layout_dowork.setVisibility(View.VISIBLE);
				} else {
					layout_dowork.setVisibility(View.GONE);
				}
			}
	public void exitPage() {
		this.finish();
		// Runs right after finish so the slide animation is applied to this close.
		this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	/**
	 * 按下键盘上返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first Back event of a press, and returns true for Back whatever
		// happens, so the system never handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try{
				if(detail_webView != null && canWebviewBack()){
					boolean isover = goWebviewBack();
					// A failed history step closes the page instead of leaving the user stuck.
					if(!isover){
						exitPage();
					}
				} else {
					exitPage();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public boolean goWebviewBack(){
		boolean wentback = true;
		try{
			// If the newest entry is the page on screen, it is dropped and the one before it is
			// shown; then the entry just shown is removed too. Trace: history [A, B] with B on
			// screen shows A and leaves []. The next Back finds the history empty and exits. If
			// only the current page is stored, reading the earlier entry throws, the catch returns
			// false, and onKeyDown closes the page.
			if(this.mHistorylist.size() >=1 ){
				String fulldata = this.mHistorylist.get(this.mHistorylist.size()-1);
				// mCurfulldata is not updated here, so it still holds the page shown before going
				// back.
				if(fulldata.equals(this.mCurfulldata)){
					this.mHistorylist.remove(this.mHistorylist.size()-1);
					fulldata = this.mHistorylist.get(this.mHistorylist.size()-1);
				}
				this.detail_webView.loadDataWithBaseURL(Def.mSystemUrl+"/question.php?wenjuanid="+this.wenjuanid, fulldata, "text/html", "UTF-8", null);
				checkShowCloseButton(fulldata);
				this.mHistorylist.remove(this.mHistorylist.size()-1);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			wentback = false;
		}
		return wentback;
	}
	public boolean canWebviewBack(){
		// True whenever any entry is stored, even one that may match the page on screen.
		if(this.mHistorylist.size() >=1 ){
			return true;
		} else {
			return false;
		}
	}
}
