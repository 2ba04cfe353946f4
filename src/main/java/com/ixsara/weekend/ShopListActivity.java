/*
 * Lists shops fetched from the server, one page at a time, for one of three entry modes read from
 * the launching intent: a station's surroundings, a shop category, or a given location. Page 0
 * replaces the shared static list and rebinds a new adapter. Later pages are parsed into a
 * temporary list and handed to the UI handler, which appends them. Scrolling to the last row asks
 * for the next page. An empty first page falls back to category 0.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.ShoplistAdaper;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.AdvInfo;
import com.ixsara.weekend.datamodel.ShopInfo;
import com.ixsara.weekend.datamodel.StationInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class ShopListActivity extends Activity {
	public static final String TAG = "ZhoubianActivity";
	/**
	 * Static, so every instance of this screen shares one list; initLayout empties it and page 0
	 * replaces it.
	 */
	public static Vector<ShopInfo> mveclist = new Vector<ShopInfo>();
	
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	TextView zhoubian_adv_name = null;
	TextView zhoubian_adv_intro = null;
	ListView zhoubian_listview = null;
	LinearLayout	zhoubian_adv_scollpointlist = null;
	ShoplistAdaper sadaper = null;
	
	/*0-由站点点击进来
	 *1-由分类点击进来
	 *2-由附近点击进来
	 * */
	public int mFrom = 0;
	/**
	 * Used as an index into Def.mStationList, not as a server id.
	 */
	public int mStationid = 0;
	public int mClassIndex = 0;
	public int mTypeIndex = 0;
	StationInfo mStationInfo = null;
	
	/**
	 * Last page requested; it is rolled back when a request cannot be made or returns no text.
	 */
	public int mpage = 0;
	public double location_lon = 0;
	public double location_lat = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		//hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.acti_zhoubian);
		
		Def.initAppData(mContext);
		// Layout must exist before initData starts the first load, and initBar runs last because
		// the title depends on mFrom, which initData sets.
		initLayout();
		initData();
		initBar();
	}
	
	public void initBar(){
		sbmanager = new StyleBarManager(this);
		
		switch(mFrom)
		{
		case 0:
			if(mStationInfo != null )
				sbmanager.setTitleBarText(mStationInfo.mName+"周边");
			break;
		case 1:
			// mClassIndex indexes Def.mZhoubianTypeNames directly, so it must be within that
			// array.
			sbmanager.setTitleBarText(""+Def.mZhoubianTypeNames[mClassIndex]);
			break;
		case 2:
			sbmanager.setTitleBarText("附近");
			break;
		}
		
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
	}
	
	View.OnClickListener barlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			if (tag.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};
	
	public void initLayout(){
		zhoubian_listview = (ListView)findViewById(R.id.zhoubian_listview);
		mveclist.removeAllElements();
		sadaper =  new ShoplistAdaper(this,mveclist);
		zhoubian_listview.setAdapter(sadaper);
		zhoubian_listview.setOnItemClickListener(oicl);
		zhoubian_listview.setOnScrollListener(osl);
	}
	
	public void initData(){
		mFrom = getIntent().getIntExtra("from", 0);
		switch(mFrom)
		{
		case 0:
			mStationid = getIntent().getIntExtra("stationid", 0);
			// elementAt throws if the station index is past the end of Def.mStationList.
			mStationInfo = Def.mStationList.elementAt(mStationid);
			break;
		case 1:
			mClassIndex = getIntent().getIntExtra("class", 0);
			mTypeIndex = getIntent().getIntExtra("type", 0);
			break;
		case 2:
			location_lon = getIntent().getDoubleExtra("location_lon", 0);
			location_lat = getIntent().getDoubleExtra("location_lat", 0);
			break;
		}
		
		loadNetData(0);
	}
	
	public void loadNetData(int page){
		if(NetworkUtil.isNetworkAvailable(mContext))
		{
			String url = null;
			switch(mFrom)
			{
			case 0:
				// Station mode sends the station's map coordinates to the same lon/lat endpoint
				// that mode 2 uses.
				url = Def.mUrlGetshoplistlonlat+"?lon="+mStationInfo.mMapX+"&lat="+mStationInfo.mMapY+"&page="+page;
				Log.v("loadNetData","shoplisturl="+url);
				NetLoader.getDefault(this).loadUrl(url, null,new MakeHttpHead(mContext), tbp,"loadNetData",false);
				break;
			case 1:
				url = Def.mUrlGetShopliststyle+"?styletype="+Def.mZhoubianTypeIDs[mClassIndex]+"&page="+page;
				Log.v("loadNetData","shoplisturl="+url);
				NetLoader.getDefault(this).loadUrl(url, null,new MakeHttpHead(mContext), tbp,"loadNetData",false);
				break;
			case 2:
				url = Def.mUrlGetshoplistlonlat+"?lon="+location_lon+"&lat="+location_lat+"&page="+page;
				Log.v("loadNetData","shoplisturl="+url);
				NetLoader.getDefault(this).loadUrl(url, null,new MakeHttpHead(mContext), tbp,"loadNetData",false);
				break;
			}
		}
		else
		{
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
			isloadNextPage = false; // the page is asked again on the next scroll
			// Rolls back the page the scroll listener just counted, e.g. a failed page 3 leaves
			// mpage at 2 so the next scroll asks for 3 again; page 0 stays 0.
			mpage = Math.max(page - 1, 0);
		}
	}
	
	Vector<AdvInfo> madvlist = new Vector<AdvInfo>();
	
	TextBaseParser tbp = new TextBaseParser(){
		@Override
		public void parsetTextData(String url, String text, String tag,boolean isNetdata) {
			// mpage, not the page in the URL, chooses between replacing and appending, so a reload
			// of page 0 works only while mpage is still 0.
			if(mpage == 0)
			{
				mveclist = DataProviderManager.getInstance(mContext).getShopList(text);
				
				if(mveclist.size() > 0)
				{
					mHandler.sendEmptyMessage(0);
					// insert to database
					DataProviderManager.getInstance(mContext).saveShopInfoList2DB(mveclist);
				}
				else
					mHandler.sendEmptyMessage(1);
			}
			else
			{
				Vector<ShopInfo> temp_mveclist = DataProviderManager.getInstance(mContext).getShopList(text);
				int newcount = temp_mveclist.size();
				if(newcount > 0)
				{
					DataProviderManager.getInstance(mContext).saveShopInfoList2DB(temp_mveclist);
				}
				Message msg = new Message();
				msg.what = 2;
				// arg1 is -1 when no text came back, otherwise the parsed count, so the handler
				// can tell a failed request from an empty page.
				msg.arg1 = text == null ? -1 : newcount;
				msg.obj = temp_mveclist;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
			case 0:
				// A new adapter is needed because the parser replaced mveclist with a new Vector
				// that the old adapter does not hold.
				sadaper =  new ShoplistAdaper(ShopListActivity.this,mveclist);
				zhoubian_listview.setAdapter(sadaper);
				zhoubian_listview.setOnItemClickListener(oicl);
				break;
			case 1:
				// Category 0 is the fallback target, so an empty category 0 stops here rather than
				// reloading itself forever.
				if(mFrom == 1 && mClassIndex == 0)
					break; // the recommended shops are empty too
				Toast.makeText(ShopListActivity.this, "没有找到附近的店铺.为您显示推荐店铺", Toast.LENGTH_SHORT).show();
				mFrom = 1;
				mClassIndex = 0;
				loadNetData(0);
				break;
			case 2:
				try
				{
					if(msg.arg1>0)
					{
						compareAddShopInfoList((Vector<ShopInfo>) msg.obj);
						if(sadaper != null)
						{
							sadaper.notifyDataSetChanged();
							// Keeps the row that triggered the load in view, e.g. with rows 15 to
							// 19 visible mLastItem is 20 and row 19 is selected.
							zhoubian_listview.setSelection(mLastItem-1);
						}
					}
					else if(msg.arg1 < 0)
					{
						// Undoes the increment made in onScroll so the same page is asked for
						// again.
						mpage--;
					}
					else
					{
						// An empty page ends paging; onScroll checks this flag and sends no more
						// requests.
						isnomoredata = true;
					}
					// Cleared in every outcome so the scroll listener can start another request.
					isloadNextPage = false;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if(parent == zhoubian_listview)
			{
				try
				{
					// Clamps a negative position to the first row.
					int index =Math.max(position,0);
					ShopInfo sif = mveclist.elementAt(index);
					// go new page
					Intent intent = new Intent();    
					intent.setClass(mContext, ShopIntroActivity.class); 
					intent.putExtra("shopid", ""+sif.id);
					startActivity(intent);   
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	};
	
	TextView mTipContent = null;
	boolean isloadNextPage = false;
	int mLastItem = 0;
	boolean isnomoredata = false;
	
	AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int mFirstVisibleItem,
				int mVisibleItemCount, int mTotalItemCount) {
			
			{
				//mFirstVisibleItem 第一个可见的item的下标
				//mVisibleItemCount 当前页面可见的item总数
				mLastItem =mFirstVisibleItem+ mVisibleItemCount;
				IKALog.v(TAG,"mLastItem="+mLastItem+",mveclist.size="+mveclist.size());
				// The empty-list check keeps an empty screen from paging, and isloadNextPage lets
				// only one request run at a time.
				if(mveclist.size() != 0 &&mveclist.size()== mLastItem && !isnomoredata)
				if(!isloadNextPage)
				{
					IKALog.v(TAG,"isloadNextPage");
					isloadNextPage = true;
					mpage ++;
					loadNetData(mpage);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int mScrollState) {}
	};

	
	
	
	private void compareAddShopInfoList(Vector<ShopInfo> tmveclist) {
		if(mveclist != null)
		{
			// The count is read before the loop because each remove(0) shrinks the source; moving
			// from the front keeps server order.
			int count = tmveclist.size();
			for(int i=0;i<count;i++)
			{
				ShopInfo newshop = tmveclist.remove(0);
				mveclist.add(newshop);
			}
		}
	}
	
	public void exitPage(){
		this.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean done = false;
		// Only the first back press is handled, so held-key repeats do not finish twice and the
		// closing animation matches exitPage.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{
			exitPage();
			done = true;
		}
		else
			done = super.onKeyDown(keyCode, event);
		return done; 
	} 
}
