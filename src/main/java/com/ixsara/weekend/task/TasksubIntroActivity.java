/*
 * Shows the details of one sub-task and lets the user start it, open it without starting, or share
 * it. onCreate reads the "subid" and "mainid" extras in initData and looks the sub-task up in the
 * shared list TaskDef.subtaskllist. If it is not found there, the list is fetched over the
 * network, and parser tbp replaces the shared list and posts to mHandler, which reruns
 * initData(false) to fill the views. Starting a task first asks the server in checkDowork, and
 * mHandler uses the "dostart" reply to choose between opening ChashiWorkActivity and showing a
 * dialog. The share button opens a popup grid whose item positions map to share channel codes.
 */
package com.ixsara.weekend.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ixsara.util.StringUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.ShareListAdaper;
import com.ixsara.weekend.datamanager.CityDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.CityInfo;
import com.ixsara.weekend.task.datamanager.TaskDataManager;
import com.ixsara.weekend.task.datamanager.TaskDef;
import com.ixsara.weekend.task.datamodel.ResultInfo;
import com.ixsara.weekend.task.datamodel.SubTaskInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class TasksubIntroActivity extends Activity {
	
	public static final String TAG="TasksubIntroActivity";
	/**
	 * Created once in initBar and reused on later calls, which only change the title text.
	 */
	StyleBarManager sbmanager=null;
	Activity mContext=null;
	/**
	 * Sub-task being shown; it stays null until found in TaskDef.subtaskllist, and most actions
	 * check it before use.
	 */
	SubTaskInfo mSubTaskInfo=null;
	/**
	 * Id searched for in the shared list; it comes from the intent extra, then is replaced by the
	 * first id of a freshly loaded list.
	 */
	String subid=null;
	/**
	 * Optional parent task id; when it is non-empty, loadNetData queries by it instead of by
	 * subid.
	 */
	String mainid=null;
	WebView detail_webView=null;
	Button button_dowork2=null;
	Button button_dowork=null;
	TextView item_countmoney=null;
	TextView item_countscore=null;
	TextView detail_titletext=null;
	LinearLayout linearlayout_root=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.acti_tasksubintro);
		// Called before initData, which reads Def.mTaskGetsublist when it has to load from the
		// network.
		Def.initAppData(mContext);
		initBar();
		initLayout();
		// true makes initData read the intent extras and allows a network fetch if the sub-task is
		// not in memory.
		initData(true);
	}
	
	/**
	 * Called from onCreate and again from updateLayout; the null check keeps the buttons from
	 * being set up twice, while the title switches from the loading placeholder to the sub-task
	 * title once data exists.
	 */
	public void initBar(){
		if(sbmanager==null){
			sbmanager=new StyleBarManager(this);
			sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
			sbmanager.setTitleBarRightButton(R.drawable.buttonicon_share, View.VISIBLE, barlistener);
		}
		if(mSubTaskInfo!=null){
			sbmanager.setTitleBarText(""+mSubTaskInfo.title);
		}else{
			sbmanager.setTitleBarText("读取中...");
		}
	}
	
	/**
	 * The target receives subid as a string and isdowork as a boolean extra; true comes from a
	 * successful dostart reply, false from the second button.
	 */
	public void gotoChashiActivity(boolean isdowork){
		if(mSubTaskInfo!=null){
			Intent intent=new Intent();
			intent.setClass(mContext, ChashiWorkActivity.class);
			intent.putExtra("subid", ""+mSubTaskInfo.id);
			if(isdowork){
				intent.putExtra("isdowork", true);
			}else{
				intent.putExtra("isdowork", false);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}else{
			Toast.makeText(this, "数据读取中,请稍候", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Looks the views up once and gives the web view the project's clients, JavaScript, plugins,
	 * and automatic window opening.
	 */
	public void initLayout(){
		linearlayout_root=(LinearLayout)findViewById(R.id.linearlayout_root);
		detail_webView=(WebView)findViewById(R.id.detail_webView);
		button_dowork2=(Button)findViewById(R.id.button_dowork2);
		button_dowork=(Button)findViewById(R.id.button_dowork);
		item_countmoney=(TextView)findViewById(R.id.item_countmoney);
		item_countscore=(TextView)findViewById(R.id.item_countscore);
		detail_titletext=(TextView)findViewById(R.id.detail_titletext);
		button_dowork.setOnClickListener(buttonlistener);
		button_dowork2.setOnClickListener(buttonlistener);

		IKAWebChromeClient wcc=new IKAWebChromeClient(this);
		IKAWebViewClient wvc=new IKAWebViewClient(this,true);
		
		detail_webView.setWebViewClient(wvc);
		detail_webView.setWebChromeClient(wcc);
		detail_webView.getSettings().setJavaScriptEnabled(true);
		detail_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		detail_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	}
	
	public void updateLayout(){
		try{
		if(mSubTaskInfo!=null){
			initBar();
			// price is stored in hundredths, so a price of 1250 becomes 12.5 and is shown as
			// "12.5元".
			float money=mSubTaskInfo.price/100f;
			item_countmoney.setText(money+"元");
			item_countscore.setText("+"+mSubTaskInfo.score+"分");
			detail_titletext.setText(""+mSubTaskInfo.intro);
			// The asset template is read on every call and its {$html_content} placeholder
			// replaced by introhtml; relative links resolve against the sub-list endpoint. Any
			// exception here is only printed, leaving the views partly filled.
			String modeltext=StringUtil.getInputStreamText(getAssets().open("rssitempage_news.html"), "UTF-8");
			String fulldata=modeltext.replace("{$html_content}", mSubTaskInfo.introhtml);
			detail_webView.loadDataWithBaseURL(Def.mTaskGetsublist, fulldata, "text/html", "UTF-8", null);	
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * loadnet is true on the first call from onCreate and false when mHandler calls after a
	 * network load; in the false case a miss shows a toast instead of fetching again, so there is
	 * no repeated request loop.
	 */
	public void initData(boolean loadnet){
		if(loadnet){
		   subid=this.getIntent().getStringExtra("subid");
		   mainid=this.getIntent().getStringExtra("mainid");
		}
		//查找内存列表中有没有子任务
		try{
			// Linear scan where the first match wins; the catch also covers a null list or a null
			// item id.
			for(int i=0;i<TaskDef.subtaskllist.size();i++){
				SubTaskInfo item=TaskDef.subtaskllist.elementAt(i);
				if(item.id.equals(subid)){
					mSubTaskInfo=item;
					break;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		if(mSubTaskInfo!=null){
			updateLayout();
		}else{
			if(loadnet){
			loadNetData(mainid);
			}else{
				Toast.makeText(this, "暂无此数据,请稍后再试.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * With mainid null or empty, the query uses subid, so mainid "" and subid "42" gives
	 * "...?subid=42"; otherwise mainid is used. The reply reaches tbp with the flag
	 * "TaskGetsublist".
	 */
	public void loadNetData(String mainid){
		if(NetworkUtil.isNetworkAvailable(mContext)){
			String url="";
			if(mainid==null||mainid.length()==0){
				 url=Def.mTaskGetsublist+"?subid="+this.subid;
			}else{
				 url=Def.mTaskGetsublist+"?mainid="+mainid;
			}
			IKALog.v(TAG, "loadNetData_mTaskGetsublist="+url);
			NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "TaskGetsublist",false);
		}else{
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}
	}
	
	OnClickListener barlistener=new OnClickListener(){
		public void onClick(View v) {
			// Title bar buttons are told apart by their tag string, not by view reference.
			String viewtag=(String)v.getTag();
			if(viewtag.equals("titlebar_button_left")){
				exitPage();
			}
			if(viewtag.equals("titlebar_button_right")){
				showPopupWindow();
			}
		}
	};
	
	/**
	 * The first button goes through the server check in checkDowork; the second opens the work
	 * screen directly with isdowork false.
	 */
	OnClickListener buttonlistener=new OnClickListener(){
		public void onClick(View v) {
			if(v==button_dowork){
				if(mSubTaskInfo!=null){
					checkDowork();
				}else{
					Toast.makeText(TasksubIntroActivity.this, "读取中,请稍候....", Toast.LENGTH_SHORT).show();
				}
			}
			if(v==button_dowork2){
				if(mSubTaskInfo!=null){
					gotoChashiActivity(false);
				}else{
					Toast.makeText(TasksubIntroActivity.this, "读取中,请稍候....", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Results are handed to mHandler as messages instead of updating views here; the handler runs
	 * them on the thread it was created on.
	 */
	TextBaseParser tbp=new TextBaseParser(){
		@Override
		public void parsetTextData(String url, String data, String flag, boolean needsave) {
			if(flag.equals("TaskGetsublist")){
				// This overwrites the list shared through TaskDef, and subid is reset to the first
				// entry, so after a mainid query the first sub-task of that task is shown.
				TaskDef.subtaskllist=TaskDataManager.getInstance(mContext).explainSubTaskListData(data);
				if(TaskDef.subtaskllist!=null&&TaskDef.subtaskllist.size()>0){
					subid=TaskDef.subtaskllist.get(0).id;
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.sendEmptyMessage(1);
				}
			}
			
			if(flag.equals("dostart")){
				// The dostart reply is parsed into a ResultInfo and sent as message 2 with that
				// object as obj.
				ResultInfo rinfo=TaskDataManager.getInstance(mContext).explainResultInfoData(data);
				Message msg=new Message();
				msg.what=2;
				msg.obj=rinfo;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Non-cancelable dialog whose only button dismisses it; any exception while building it is
	 * printed.
	 */
	public void showNoAllowDialog(String info){
		 try{
			 AlertDialog.Builder builder=new AlertDialog.Builder(this);
			 builder.setTitle("信息");
			 builder.setMessage(""+info);
			 builder.setNegativeButton("确定",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				 });
			builder.setCancelable(false);
			AlertDialog advdialog=builder.create();
			advdialog.show();
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }
		}
	
	/**
	 * Created as a field, so it is bound to the thread that constructs the activity. what 0 means
	 * the list is ready, 1 means it came back empty, and 2 carries a dostart result.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://显示子任务内容
				initData(false);
				break;
			case 1:
				Toast.makeText(mContext, "此任务目前没有可执行的差事", Toast.LENGTH_SHORT).show();
				break;
			case 2://Dostart
				if(msg.obj!=null){
					ResultInfo rs=(ResultInfo)msg.obj;
					if(rs!=null){
						// Return code 0 opens the work screen in start mode and toasts the server
						// message; any other code shows the message in a dialog.
						if(rs.retuncode==0){
							gotoChashiActivity(true);
							Toast.makeText(mContext, ""+rs.msg, Toast.LENGTH_SHORT).show();
						}else{
							showNoAllowDialog(""+rs.msg);
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The request is sent only for a logged-in member, and its reply is handled as message 2.
	 */
	public void checkDowork(){
		boolean islogin=Def.isMemberLogined(this);
		if(islogin){
			String memberid=Def.getMemberID(this);
			//请求服务器是否可以执行
			String url=Def.mTaskDostart+"?memberid="+memberid+"&subid="+mSubTaskInfo.id;
			IKALog.v(TAG, "checkDowork="+url);
			NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "dostart",false);
		}
	}
	/**
	 * Shared by the back key and the left title button; finishes with the reverse slide animation.
	 */
	public void exitPage(){
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;		
		// Only the first back press is handled; repeat events from a held key go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exitPage();
			ret=true;
		}else{
		   ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	PopupWindow mPopupWindow=null;
	/**
	 * A new popup is built on every call and placed at the left edge just below the title bar; a
	 * bar at y=50 with height 80 puts the popup's top at 130.
	 */
	public void showPopupWindow(){
		mPopupWindow=makePopupWindow(this);
        int[]  xy=new  int[2]; 
        RelativeLayout titlebar_layout=(RelativeLayout)findViewById(R.id.titlebar_layout);
        titlebar_layout.getLocationOnScreen(xy);   
        Log.v(TAG, "x="+xy[0]+","+xy[1]); 
        mPopupWindow.showAtLocation(linearlayout_root, Gravity.LEFT | Gravity.TOP, xy[0],xy[1]+titlebar_layout.getHeight());
	}
	/**
	 * Clearing the reference means the next share tap builds a fresh popup.
	 */
	public void dismissPopupWindow(){
        if(mPopupWindow!=null){
       	 mPopupWindow.dismiss();
       	 mPopupWindow=null;
        }		
	}
	
	 /**
	  * The popup is full width and wraps its height, and it is focusable and closes on outside
	  * touches. The grid uses ShareListAdaper; the city list is used only in the log line.
	  */
	 public PopupWindow makePopupWindow(Context cx)
	 { //弹出分享菜单
	  PopupWindow window = new PopupWindow(cx);
	  //设置菜单View
	  View contentView=LayoutInflater.from(cx).inflate(R.layout.popwindow_citylist, null);
	  GridView gridView_citylist=(GridView)contentView.findViewById(R.id.gridView_citylist);
	  Vector<CityInfo> clist=CityDataService.getInstance(cx).loadCityList();
	  ShareListAdaper cla=new ShareListAdaper(cx);
	  gridView_citylist.setAdapter(cla);
	  gridView_citylist.setOnItemClickListener(oicl_citylist);
	  //设置宽和高
	  window.setWindowLayoutMode(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	  window.setContentView(contentView);
	  //设置背景
	  window.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.space));
	  IKALog.v(TAG, "makePopupWindow="+contentView.getWidth()+","+contentView.getHeight()+"="+clist.size());
	  //设置获取焦点
	  window.setFocusable(true);
	  window.setTouchable(true);
	  window.setOutsideTouchable(true);
	  return window;
	 }
	 
	 /**
	  * Grid positions map to share channel codes: 0→2, 1→1, 2→0, 3→3, 4→5, 5→6; other positions
	  * share nothing. The popup is dismissed even when no sub-task is loaded.
	  */
	 OnItemClickListener oicl_citylist=new OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mSubTaskInfo!=null){
				ShareInfo sinfo=new ShareInfo();
				sinfo.mTitle="任务:"+mSubTaskInfo.title;
				// The shared link is Def.mSystemUrl with the share page path and the sub-task id;
				// the description repeats the title and appends this link.
				sinfo.mUrl=Def.mSystemUrl+"/task_sharesubtaskpage.php?subid="+mSubTaskInfo.id;
				sinfo.mDescript=mSubTaskInfo.title+",这个任务很赞,快来一起完成吧. @示例账号 "+sinfo.mUrl;
				
				switch(position){
				case 0:
					IKAShareManager.getInstance(TasksubIntroActivity.this).shareInfo(2, sinfo);
					break;
				case 1:
					IKAShareManager.getInstance(TasksubIntroActivity.this).shareInfo(1, sinfo);
					break;
				case 2:
					IKAShareManager.getInstance(TasksubIntroActivity.this).shareInfo(0, sinfo);
					break;
				case 3:
					IKAShareManager.getInstance(TasksubIntroActivity.this).shareInfo(3, sinfo);
					break;
				case 4:
					IKAShareManager.getInstance(TasksubIntroActivity.this).shareInfo(5, sinfo);
					break;
				case 5:
					IKAShareManager.getInstance(TasksubIntroActivity.this).shareInfo(6, sinfo);
					break;
				}
			}
			dismissPopupWindow();
		}
	 };
}
