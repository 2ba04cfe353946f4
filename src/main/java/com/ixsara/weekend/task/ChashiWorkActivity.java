/*
 * Shows one subtask's work items as swipeable pages and, when started with isdowork true, checks
 * and submits the answers. onCreate reads the subid and isdowork extras and looks up the matching
 * SubTaskInfo, then builds the title bar and layout before requesting the item list. The reply
 * reaches the shared parser tbp, which stores the list in the static TaskDef.chashillist and posts
 * a message to mHandler, where one page per item is built. Scanner, location and photo results are
 * written into the page at mSelectedIndex, so they land on whichever page is showing; photos are
 * shrunk, saved, shown and uploaded on a background thread.
 */
package com.ixsara.weekend.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.LocationData;
import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.framework.web.IKAWebChromeClient;
import com.ixsara.framework.web.IKAWebViewClient;
import com.ixsara.util.BitmapUtils;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.StringUtil;
import com.ixsara.util.UploadUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.IKALocationController;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.task.adapter.ChashiViewPagerAdapter;
import com.ixsara.weekend.task.datamanager.ChashiViewManager;
import com.ixsara.weekend.task.datamanager.TaskDataManager;
import com.ixsara.weekend.task.datamanager.TaskDef;
import com.ixsara.weekend.task.datamodel.ChashiInfo;
import com.ixsara.weekend.task.datamodel.ResultInfo;
import com.ixsara.weekend.task.datamodel.SubTaskInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ChashiWorkActivity extends Activity{

	public static final String TAG = "ChashiWorkActivity";

	StyleBarManager sbmanager = null;
	Activity mContext = null;
	SubTaskInfo mSubTaskInfo = null;
	/**
	 * Subtask id from the "subid" extra; used as the query parameter when loading the list and
	 * again in the submission body.
	 */
	String subid = null;

	TextView textView_pagecount = null;
	ViewPager chashilist_viewpager = null;
	IKAWebChromeClient wcc = null;
	IKAWebViewClient wvc = null;
	/**
	 * HTML template read from the asset rssitempage_news.html; each page swaps its {$html_content}
	 * placeholder for the item's intro HTML. If the asset cannot be read this stays null, and
	 * every page comes back without intro or answer widgets because the replace throws and is
	 * caught.
	 */
	String modeltext = null;
	
	// 每个差事对应的页面视图
	private List<View> viewlist = new ArrayList<View>();
	/**
	 * Index of the page currently shown, kept by opcl; scanner, location and photo results are
	 * written into viewlist at this index. Starts at 0, matching the first page.
	 */
	int mSelectedIndex = 0;
	Button button_dowork = null;
	ChashiViewManager mChashiViewManager = null;
	/**
	 * False means preview only and the bottom button just leaves; true makes the button validate
	 * and submit the answers.
	 */
	boolean isdowork = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_chashiwork);
		Def.initAppData(mContext);
		// Order matters: initData sets subid and mSubTaskInfo, which initBar and loadNetData read,
		// and initLayout must find the pager and counter views before any reply reaches mHandler.
		initData();
		initBar();
		initLayout();
		loadNetData(subid);
	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
		// mSubTaskInfo stays null when no entry in TaskDef.subtaskllist has an id equal to subid,
		// and a generic title is then shown.
		if (mSubTaskInfo != null) {
			sbmanager.setTitleBarText("" + mSubTaskInfo.title);
		} else {
			sbmanager.setTitleBarText("任务");
		}
	}

	public void initLayout() {
		chashilist_viewpager = (ViewPager) findViewById(R.id.chashilist_viewpager);
		textView_pagecount = (TextView) findViewById(R.id.textView_pagecount);
		button_dowork = (Button) findViewById(R.id.button_dowork);
		button_dowork.setOnClickListener(buttonlistener);
		if(isdowork == false){
			button_dowork.setText("预览完毕");
		}else{
			button_dowork.setText("填写完毕, 提交");
		}
		chashilist_viewpager.setOnPageChangeListener(opcl);
		wcc = new IKAWebChromeClient(this);
		wvc = new IKAWebViewClient(this, true);
		
		mChashiViewManager = new ChashiViewManager(this);
		
		try {
			modeltext = StringUtil.getInputStreamText(
					getAssets().open("rssitempage_news.html"), "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void initData() {
		subid = getIntent().getStringExtra("subid");
		isdowork = getIntent().getBooleanExtra("isdowork", false);
		try {
			// Linear scan in which the first match wins; any exception during the scan is caught
			// and leaves mSubTaskInfo null.
			for (int i = 0; i < TaskDef.subtaskllist.size(); i++) {
				SubTaskInfo item = TaskDef.subtaskllist.elementAt(i);
				if (item.id.equals(subid)) {
					mSubTaskInfo = item;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void loadNetData(String subid) {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String url = Def.mTaskGetchashilist + "?subid=" + subid;
			IKALog.v(TAG, "loadNetData_mTaskGetchashilist=" + url);
			// The reply goes to tbp under the tag TaskGetchashilist, which selects the
			// list-parsing branch there.
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "TaskGetchashilist", false);
		} else {
			// When offline nothing is requested, so the pager stays empty.
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}
	}

	OnClickListener barlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			if (tag.equals("titlebar_button_left")) {
				exitPage();
			}
		}

	};
	
	OnClickListener buttonlistener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// In preview mode the button closes the page; otherwise it runs validation and
			// submission.
			if(isdowork == false){
				exitPage();
			}else{
				doworkover();
			}
		}
		
	};
	
	public void showFinishDialog(String info) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("完成任务");
			builder.setMessage("" + info);
			builder.setNegativeButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							exitPage();
						}
					});
			// Not cancelable, so the back key cannot dismiss it; the only way out is the button,
			// which also closes the activity.
			builder.setCancelable(false);
			AlertDialog advdialog = builder.create();
			advdialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * One parser serves both requests, and the tag decides the branch. UI work is not done here
	 * but posted to mHandler, which is created with the activity and so runs on the main thread.
	 */
	TextBaseParser tbp = new TextBaseParser(){

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isfromcache) {
			
			// 获得察事数据列表
			if(tag.equals("TaskGetchashilist")){
				// The parsed list goes into the static TaskDef.chashillist, which the handler,
				// opcl and doworkover all read later. A null or empty list leads to message 1
				// instead of building pages.
				TaskDef.chashillist = TaskDataManager.getInstance(mContext).explainChashiListData(data);
				if(TaskDef.chashillist != null && TaskDef.chashillist.size() > 0){
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.sendEmptyMessage(1);
				}
			}
			
			/**
			 * 提交察事结果然后返回结果
			 */
			if(tag.equals("doovertask")){
				// rinfo may be null; case 2 of the handler then does nothing.
				ResultInfo rinfo = TaskDataManager.getInstance(mContext).explainResultInfoData(data);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = rinfo;
				mHandler.sendMessage(msg);
			}
			
		}
		
	};
	
	/**
	 * Message codes: 0 builds pages from the list, 1 reports no items, 2 handles the submission
	 * result, and 3 shows msg.obj as upload feedback.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0: // 更新察事列表
				textView_pagecount.setText("1" + " / " + TaskDef.chashillist.size());
				// Cleared first so that a second list reply replaces the pages instead of
				// appending to them.
				viewlist.clear();
				
				// 创建察事的各项
				for(int i = 0; i < TaskDef.chashillist.size(); i ++){
					ChashiInfo chashiitem = TaskDef.chashillist.get(i);
					View viewitem = createChashiView(chashiitem);
					viewlist.add(viewitem);
				}
				
				ChashiViewPagerAdapter adapter = new ChashiViewPagerAdapter(viewlist);
				chashilist_viewpager.setAdapter(adapter);
				
				break;
			case 1: // 暂无数据
				Toast.makeText(mContext, "此任务目前没有可执行的差事", Toast.LENGTH_SHORT).show();
				break;
			
			case 2: // 获得提交结果
				ResultInfo rinfo = (ResultInfo) msg.obj;
				if(rinfo != null){
					// A retuncode of 0 opens the finish dialog, which leaves the page; any other
					// code only shows the server message as a toast, so the user can fix answers
					// and resubmit.
					if(rinfo.retuncode == 0){
						showFinishDialog(""+rinfo.msg);
					}else{
						Toast.makeText(mContext, ""+rinfo.msg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
			case 3: // 上传图片的结果
				Toast.makeText(mContext, ""+msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			mSelectedIndex = position;
			// For example, selecting position 2 of 5 items shows "3 / 5".
			textView_pagecount.setText(""
					+ (mSelectedIndex + 1) + " / "
					+ TaskDef.chashillist.size());
			IKALog.v(TAG, "OnPageChangeListener_onPageSelected=" + position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};
	
	/**
	 * Passed to the location page view; the reading is written as "longitude,latitude" into the
	 * location_result view of the current page. For example, latitude 39.9 and longitude 116.4
	 * become "116.4,39.9". A reading with a zero or negative latitude or longitude is ignored.
	 */
	IKALocationController mLocationController = new IKALocationController(){

		@Override
		public void onReceiveLocationData(LocationData location) {
			if(location != null){
			IKALog.v("IKALocationController", "location=" + location.latitude + "," + location.longitude);
			if(location.latitude > 0 && location.longitude > 0){
				try {
					TextView location_result = (TextView)viewlist.get(mSelectedIndex).findViewById(R.id.location_result);
					location_result.setText("" + location.longitude + "," + location.latitude);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			}
		}
	};
	
	/**
	 * 创建每个差事的单个节点
	 * @param item
	 * @return
	 */
	public View createChashiView(ChashiInfo item){
		// Inflated with no parent; the pager adapter attaches it later.
		ScrollView itemview = (ScrollView) getLayoutInflater().inflate(R.layout.task_chashibase, null);
		try {
			// 差事介绍
			WebView detail_webView = (WebView) itemview.findViewById(R.id.detail_webView);
			detail_webView.setWebViewClient(wvc);
			detail_webView.setWebChromeClient(wcc);
			detail_webView.getSettings().setJavaScriptEnabled(true);
			detail_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			detail_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			IKALog.v(TAG, "modeltext=" + modeltext);
			String fulldata = modeltext.replace("{$html_content}", item.introhtml);
			IKALog.v(TAG, "fulldata=" + fulldata);
			// The list endpoint serves as the base URL, so relative links in the intro HTML
			// resolve against it.
			detail_webView.loadDataWithBaseURL(
					Def.mTaskGetchashilist, fulldata, "text/html", "UTF-8", null);
			
			// 获得不同的View
			LinearLayout linearlayout_chashi = (LinearLayout) itemview.findViewById(R.id.linearlayout_chashi);
			linearlayout_chashi.removeAllViews();
			// Item type picks the answer widget; a type outside 0 to 5 leaves the container empty.
			switch(item.type){
			
			case 0: // 单选题
				View mSingleSelectedView = mChashiViewManager.getSingleSelectedView(item);
				linearlayout_chashi.addView(mSingleSelectedView);
				break;
			case 1: // 多选题
				View mMltSelectedView = mChashiViewManager.getMltSelectedView(item);
				linearlayout_chashi.addView(mMltSelectedView);
				break;
			case 2: // 文本输入题
				View mInputEditTextView = mChashiViewManager.getInputEditTextView(item);
				linearlayout_chashi.addView(mInputEditTextView);
				break;
			case 3: // 扫描二维码
				View mScannerView = mChashiViewManager.getScannerView(item);
				linearlayout_chashi.addView(mScannerView);
				break;
			case 4: // 位置标注
				View mLocationView = mChashiViewManager.geLocationView(item, mLocationController);
				linearlayout_chashi.addView(mLocationView);
				break;
			case 5: // 拍照
				View mPicUploadView = mChashiViewManager.getPicUploadView(item);
				linearlayout_chashi.addView(mPicUploadView);
				break;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return itemview;
	}
	
	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first press is handled; repeats from a held key fall through to the default
		// handling.
		if (keyCoder == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		try {
			IKALog.v(TAG, "request=" + request + ",result=" + result);
			/**
			 * 处理扫描二维码
			 */
			if (request == ChashiViewManager.REQUESTCODE_SCANNER
					&& result == Activity.RESULT_OK) {
				// The scanner returns its text under the extra key "result".
				String scanResult = data.getExtras().getString("result");
				IKALog.v(TAG, "REQUESTCODE_SCANNER=" + scanResult);
				updateScanner(scanResult);
			}
			
			/**
			 * 通过照相上传图片
			 */
			if (request == ChashiViewManager.REQUESTCODE_IMG_CAMERA
					&& result == Activity.RESULT_OK) {
				// The photo is read from TaskDef.tmpbitmapFile, inserted into the media store, and
				// the second column of the first row of the returned URI is used as the file path
				// to decode.
				Uri uri = Uri
						.parse(MediaStore.Images.Media
								.insertImage(
										getContentResolver(),
										TaskDef.tmpbitmapFile
												.getAbsolutePath(), null, null));
				Cursor cursor = mContext
						.getContentResolver()
						.query(uri, null, null, null, null);
				cursor.moveToFirst();
				String imgPath = cursor.getString(1);
				cursor.close();
				Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(imgPath);
				if (bitmap != null) {
					IKALog.v(TAG, "REQUESTCODE_IMG_CAMERA_bitmap is full");
					// The millisecond timestamp keeps each saved copy under the task directory
					// distinct.
					String path = Def.getTaskDir()+"/uploadpic_"+System.currentTimeMillis() + ".jpg";
					bitmap = smallBitmap(bitmap);
					BitmapUtils.saveBitmapFileType(bitmap, path, true);
					// selectedPicIndex is a string that is parsed into a child index in
					// updateImagePickerView.
					updateImagePickerView(mChashiViewManager.selectedPicIndex, bitmap, path);
				} else {
					IKALog.v(TAG, "REQUESTCODE_IMG_CAMERA_bitmap is null");
				}
					
			}
			
			/**
			 * 通过选择图片库上传图片
			 */
			if (request == ChashiViewManager.REQUESTCODE_IMG_PICKER
					&& result == Activity.RESULT_OK) {
				// Gallery path: the picked URI is queried the same way as in the camera branch,
				// then decoded, shrunk, saved and uploaded.
				Uri uri = data.getData();
				Cursor cursor = mContext
						.getContentResolver()
						.query(uri, null, null, null, null);
				cursor.moveToFirst();
				String imgPath = cursor.getString(1);
				cursor.close();
				Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(imgPath);
				if (bitmap != null) {
					IKALog.v(TAG, "REQUESTCODE_IMG_PICKER_bitmap is full");
					String path = Def.getTaskDir()+"/uploadpic_"+System.currentTimeMillis() + ".jpg";
					bitmap = smallBitmap(bitmap);
					BitmapUtils.saveBitmapFileType(bitmap, path, true);
					updateImagePickerView(mChashiViewManager.selectedPicIndex, bitmap, path);
				} else {
					IKALog.v(TAG, "REQUESTCODE_IMG_PICKER_bitmap is null");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Finds the mltselect_group container in the current page and fills the ImageView at the
	 * parsed index; a non-numeric index falls back to 0. The local path is stored in the
	 * KEY_IMGPATH tag before the upload starts.
	 */
	public void updateImagePickerView(String indexstr, Bitmap bitmap, String path){
		try {
			LinearLayout mltselect_group = (LinearLayout)viewlist.get(mSelectedIndex).findViewById(R.id.mltselect_group);
			int index = 0;
			try{
				index = Integer.parseInt(indexstr);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			ImageView iview = (ImageView)mltselect_group.getChildAt(index);
			iview.setImageBitmap(bitmap);
			iview.setTag(R.id.KEY_IMGPATH, "" + path);
			uploadTaskPic(path, iview);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void uploadTaskPic(final String filepath, final ImageView iview){
		Thread t = new Thread(){

			@Override
			public void run() {
				try{
				// Runs on its own thread, so the network call does not block the UI; feedback
				// comes back through mHandler code 3.
				String result = UploadUtil.uploadFile("taskpic", new File(filepath), Def.mTaskUploadpic);
				String picurl = DataProviderManager.getInstance(mContext).explainFacepicUrl(result);
				Log.v(TAG, "uploadPic_picurl = " + picurl);
				// A returned URL longer than 5 characters counts as success and is stored in the
				// view's KEY_IMGUPLOADNAME tag. A null URL throws inside the try, so no message is
				// sent.
				if(picurl.length() > 5){
					iview.setTag(R.id.KEY_IMGUPLOADNAME, ""+picurl);
					Message msg = new Message();
					msg.what = 3;
					msg.obj = "照片已上传成功.";
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 3;
					msg.obj = "照片上传失败,请稍后再试.";
					mHandler.sendMessage(msg);
				}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	public void updateScanner(String scanresult){
		try {
			// Writes into the scanner_result view of the page at mSelectedIndex; an exception, for
			// example when that page has no such view, is caught and the result is dropped.
			TextView scanner_result = (TextView)viewlist.get(mSelectedIndex).findViewById(R.id.scanner_result);
			scanner_result.setText("" + scanresult);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 完成完毕,提交结果
	 */
	public void doworkover(){
		// Nothing is sent unless every item passes checkAllChashi.
		boolean ispass = mChashiViewManager.checkAllChashi(TaskDef.chashillist, viewlist);
		if(ispass == true){
			String upinfo = mChashiViewManager.getChashiListResult(TaskDef.chashillist);
			IKALog.v(TAG, "upinfo="+upinfo);
			checkDoworkover(upinfo);
		}
	}
	
	/**
	 * Builds the form body "memberid=...&subid=...&result=..." and sends it to the server. Only
	 * the result is URL-encoded; if encoding fails it is sent as an empty string. The reply goes
	 * to tbp under the tag doovertask and reaches mHandler as message 2.
	 */
	public void checkDoworkover(String upinfo){
		String memberid = Def.getMemberID(this);
		String url = Def.mTaskDoover;
		String encodepostinfo = "";
		try {
			encodepostinfo = URLEncoder.encode(upinfo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String postinfo = "memberid=" + memberid + "&subid=" + subid + "&result=" + encodepostinfo;
		IKALog.v(TAG, "checkDowork=" + url + " postinfo="+postinfo);
		NetLoader.getDefault(this).loadUrl(
				url, postinfo, new MakeHttpHead(
				mContext), tbp, "doovertask", false);
	}
	
	/**
	 * 将图片按比例缩小到最长边不超过500像素
	 * @param bitmap
	 * @return
	 */
	private static Bitmap smallBitmap(Bitmap bitmap) {
		// Fits the bitmap within a 500-pixel box while keeping the aspect ratio. For example,
		// 1000x600 becomes 500x300. For 800x2000, the width step gives 500x1250, and the height
		// step then gives 200x500. An image of 500x500 or smaller is returned unchanged.
		int smallmarksize = 500;
		Bitmap resizeBmp = bitmap;
		if (bitmap != null) {
			try {
				float newbitmapWidth = bitmap.getWidth();
				float newbitmapHeight = bitmap.getHeight();
				boolean ischange = false;
				if (newbitmapWidth > smallmarksize) {
					newbitmapHeight = (smallmarksize / newbitmapWidth)
							* newbitmapHeight;
					newbitmapWidth = smallmarksize;
					ischange = true;
				}
				if (newbitmapHeight > smallmarksize) {
					newbitmapWidth = (smallmarksize / newbitmapHeight)
							* newbitmapWidth;
					newbitmapHeight = smallmarksize;
					ischange = true;
				}

				IKALog.v(TAG, "smallBitmap_old=" + bitmap.getWidth() + ","
						+ bitmap.getHeight());
				IKALog.v(TAG, "smallBitmap_new=" + newbitmapWidth + ","
						+ newbitmapHeight);

				if (ischange == true) {
					resizeBmp = Bitmap.createScaledBitmap(bitmap,
							(int) newbitmapWidth, (int) newbitmapHeight, true);
					if (bitmap != null) {
						// The input is recycled once a scaled copy exists, so callers must use
						// only the returned bitmap.
						bitmap.recycle();
					}
				} else {
					resizeBmp = bitmap;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return resizeBmp;
	}

}
