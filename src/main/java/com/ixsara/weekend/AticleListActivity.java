/*
 * Shows one channel's articles in a pull-to-refresh list, fetched page by page from the network.
 * onCreate sets up the handler, the list, the data and then the title bar, in that order.
 * loadNetData records the requested page and URL. The parser tbp drops replies whose URL no longer
 * matches, stores the RSS data, reloads ten items from AticleDataService and posts a message to
 * mHandler, which updates the list on the main thread. Pull-to-refresh restarts at page 0, the
 * scroll listener requests the next page once the last loaded row is visible, and two flags stop
 * repeated or endless page requests.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.framework.view.pullview.PullToRefreshBase;
import com.ixsara.framework.view.pullview.PullToRefreshListView;
import com.ixsara.util.IKALog;
import com.ixsara.util.SharedPreferencesManager;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.AticleListAdaper;
import com.ixsara.weekend.adapter.GuildPage;
import com.ixsara.weekend.datamanager.AticleDataService;
import com.ixsara.weekend.datamanager.ChannelDataService;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.AticleItemInfo;
import com.ixsara.weekend.datamodel.ChannelInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class AticleListActivity extends Activity{
	public final static String TAG = "AticleListActivity";
	
	
	/**
	 * Static, so every instance of this activity shares it; page 0 replaces the whole vector,
	 * later pages append to it, and item clicks index into it by list position.
	 */
	public static Vector<AticleItemInfo> mveclist =  new Vector<AticleItemInfo>();
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	
	PullToRefreshListView listview_aticlelist = null;
	AticleListAdaper sadaper = null;
	
	/**
	 * Read from the "_id" intent extra; used to look up the title and in every request URL.
	 */
	public String mChannelID = "0";
	
	ChannelInfo mInfo = null;

	/**
	 * Page of the last request; the parser replaces the list when it is 0 and appends when it is
	 * above 0.
	 */
	public int mpage = 0;
	/**
	 * Last requested URL; replies for any other URL are ignored by the parser.
	 */
	String mUrl = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_articlelist);
		Def.initAppData(mContext);
		
		initHandler();
		initLayout();
		initData();
		initBar();
	}
	
	/**
	 * Shows the guide overlay only while the stored counter is 0, then saves counter+1, so the
	 * guide appears on the first finished load only (read 0, save 1; later reads are 1, 2, ...).
	 */
	public void checkGuidePage(){
		int runtimes = SharedPreferencesManager.getInstance(this).readData("WEEKEND3", "key_aticlelisttimes", 0);
		if(runtimes == 0){
			GuildPage gpage = new GuildPage(this);
			gpage.createGuildPage(R.drawable.gilde_article);
		}
		
		SharedPreferencesManager.getInstance(this).saveData("WEEKEND3", "key_aticlelisttimes", runtimes+1);
	}
	
	public void initData(){
		mChannelID = getIntent().getStringExtra("_id");
		
		// Null when no channel matches the id; initBar then shows the generic title.
		mInfo = ChannelDataService.getInstance(AticleListActivity.this).getChannelInfo(mChannelID);
		
		// The first load passes true for isCache, while refresh and paging pass false.
		loadNetData(0,true);
	}
	
	public void initBar(){
		sbmanager = new StyleBarManager(AticleListActivity.this);
		
		if(mInfo != null){
			sbmanager.setTitleBarText(mInfo._name);
		}else{
			sbmanager.setTitleBarText("文章列表");
		}
		
		//stylebar
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
		sbmanager.setTitleBarRightButton(R.drawable.buttonicon_author, View.VISIBLE, barlistener);

	}
	
	public void initLayout(){
		listview_aticlelist = (PullToRefreshListView)findViewById(R.id.listview_aticlelist);
		listview_aticlelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting both paging flags lets scrolling request further pages again after an
				// earlier empty page ended paging.
				isnomoredata = isloadNextPage = false;
				loadNetData(0,false);
			}
		});
		
		// Clears items left in the shared static vector by an earlier instance before the adapter
		// is bound to it.
		mveclist.removeAllElements();
		
		sadaper = new AticleListAdaper(AticleListActivity.this,mveclist);
		listview_aticlelist.getRefreshableView().setAdapter(sadaper);
		listview_aticlelist.getRefreshableView().setOnItemClickListener(oicl);
		listview_aticlelist.getRefreshableView().setOnScrollListener(osl);
	}
	 
	
	public void loadNetData(int page,boolean isCache){
		mpage = page;
		// For example, channel 5 and page 2 append "?channelid=5&page=2" to the base URL.
		String url = Def.mURLGetAarticlelist + "?channelid="+mChannelID+"&page="+page;
		mUrl = url;
		Log.v("loadNetData", "url="+url+",cache="+isCache);
	
		NetLoader.getDefault(AticleListActivity.this).loadUrl(url, null, new MakeHttpHead(mContext), tbp,"loadNetData",isCache);
	}
	TextBaseParser tbp = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data,String tag,boolean isCache) {
			// A reply to a request sent before a later loadNetData call carries the old URL and is
			// dropped, so a slow reply cannot overwrite newer results.
			if(!url.equals(mUrl)){//刷新前发出的请求
				return;
			}
			if((mpage==0)){
				//解析RSS主要数据
				DataProviderManager.getInstance(AticleListActivity.this).explainRSSData(data,mChannelID,true);
				// Assigns a new vector to the static field, so the adapter built on the old vector
				// no longer sees the data; message 0 therefore builds a new adapter.
				AticleListActivity.mveclist = AticleDataService.getInstance(AticleListActivity.this).loadRSSItemListChannelMain(mChannelID,0,10);
				// With no items, the rebuild is skipped and message 3 only ends the refresh.
				if(mveclist.size()>0){
					mHandler.sendEmptyMessage(0);	
				}else{
					mHandler.sendEmptyMessage(3);
				}
				
			}else{
				//解析更多数据
				DataProviderManager.getInstance(AticleListActivity.this).explainRSSData(data,mChannelID,false);
				
				// The offset is mpage*10, so page 3 reads rows 30 to 39 from the store after the
				// new RSS data is saved.
				Vector<AticleItemInfo> temp_mveclist = AticleDataService.getInstance(AticleListActivity.this).loadRSSItemListChannelMain(mChannelID,mpage*10,10);
				int newcount = temp_mveclist.size();
				Message msg = new Message();
				msg.what=2;
				msg.arg1=newcount;
				msg.obj = temp_mveclist;
				mHandler.sendMessage(msg);
			}
		};
	};
	Handler mHandler = null;
	
	public void initHandler(){
		// Bound to the main looper so that adapter and list changes run on the UI thread even if
		// the parser is called on another thread.
		mHandler = new Handler(getMainLooper()){
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
				// Page 0 returned items: rebind the list to the new vector, then finish through
				// message 3.
				case 0:
					sadaper = new AticleListAdaper(AticleListActivity.this,mveclist);
					listview_aticlelist.getRefreshableView().setAdapter(sadaper);
					listview_aticlelist.getRefreshableView().setOnItemClickListener(oicl);
					mHandler.sendEmptyMessage(3);	
					break;
				// Appended page: arg1 is the item count and obj holds the items; a count of 0 sets
				// isnomoredata, which stops page requests until the next refresh.
				case 2:
					
					try {
						if(msg.arg1 > 0){
							mveclist.addAll((Vector<AticleItemInfo>) msg.obj);
							if(sadaper != null){
								sadaper.notifyDataSetChanged();

								// Keeps the scroll position at the row that triggered the load,
								// index mLastItem-1.
								listview_aticlelist.getRefreshableView().setSelection(mLastItem -1); 
							}
						}else{
							isnomoredata = true;
						}
						// Cleared whether or not items arrived, so that the next page can be
						// requested.
						isloadNextPage = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(3);	
					break;	
				// Every load ends here: redraw the rows, hide the refresh indicator and update the
				// guide counter.
				case 3:
					sadaper.notifyDataSetChanged();
					listview_aticlelist.onRefreshComplete();
					checkGuidePage();
					break;	

				}
				super.handleMessage(msg);
			};
		};
		
	}
	
	
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Ignores clicks coming from any other list.
			if(parent == listview_aticlelist.getRefreshableView()){
				try {
					// The position indexes mveclist directly; an out-of-range index throws, and
					// the exception is caught and logged.
					AticleItemInfo sif = mveclist.elementAt(position);
					enterAticle(sif);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	};
	public void enterAticle(AticleItemInfo mAticleItemInfo){
		if(mAticleItemInfo != null){
		// Type 0 opens the article page and type 1 opens the topic list; other types do nothing.
		switch (mAticleItemInfo._aticletype) {
		case 0:
		{
			Intent intent=new Intent();
			// Raises the click count on the item held in the list before the article opens.
			mAticleItemInfo.click++;
			intent.setClass(AticleListActivity.this, AticleItemActivity.class);
			intent.putExtra("_id", ""+mAticleItemInfo._id);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
			}
		case 1:
		{
			Intent intent=new Intent();
			intent.setClass(AticleListActivity.this, AticleSeminarListActivity.class);
			intent.putExtra("_id", ""+mAticleItemInfo._id);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			
			break;
		}
		default:
			break;
		}
	}
	}
	View.OnClickListener barlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The two bar buttons are told apart by their view tag strings.
			String viewtag = (String)v.getTag();
			if(viewtag.equals("titlebar_button_left")){
				exitPage();
			}
			if(viewtag.equals("titlebar_button_right")){
				
				Intent intent=new Intent();
				// The right button opens the author list filtered by this channel.
				intent.setClass(AticleListActivity.this, AuthorListActivity.class);
				intent.putExtra("_channelid", ""+mChannelID);
				
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	};

	
	public void exitPage(){
		this.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	TextView mTipContent = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event closes the page, so the right-slide exit animation runs
		// instead of the default one.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	boolean isloadNextPage = false;
	int mLastItem = 0;
	boolean isnomoredata = false;
	AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int mFirstVisibleItem,
				int mVisibleItemCount, int mTotalItemCount) {
			 // For example, with the first visible row at 5 and 5 rows visible, mLastItem is 10;
			 // if 10 items are loaded, paging has not ended and no load is pending, page mpage+1
			 // is requested.
			 mLastItem = mFirstVisibleItem + mVisibleItemCount;
			 IKALog.v(TAG, "mLastItem="+mLastItem+",mveclist.size="+ mveclist.size());
			if (mveclist.size() != 0 && mveclist.size() == mLastItem
					 && !isnomoredata && !isloadNextPage) {
				 IKALog.v(TAG, "isloadNextPage");
				// Set before the request so that further scroll events during the load do not send
				// it again.
				isloadNextPage = true;
				mpage++;
				loadNetData(mpage,false);
			}
		}
	};
	@Override
	protected void onResume() {
		// On return, redraws the rows from mveclist and ends any refresh indicator left running.
		try {
			if(sadaper != null){
			if(listview_aticlelist!=null){
				sadaper.notifyDataSetChanged();
				listview_aticlelist.onRefreshComplete();
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onResume();
	}
	
}
