/*
 * Shows a paged, pull-to-refresh list of articles for one seminar, whose id arrives as the "_id"
 * intent extra. loadNetData builds a seminar and page URL and hands it to NetLoader with tbp as
 * the parser. tbp drops replies whose URL no longer matches mUrl, passes the data to
 * DataProviderManager and reads ten rows back from AticleDataService. It then posts messages to
 * mHandler, which replaces or extends the list and ends the refresh indicator. The scroll listener
 * asks for the next page when the last row comes into view, guarded by isloadNextPage and
 * isnomoredata.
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
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.AticleListAdaper;
import com.ixsara.weekend.datamanager.AticleDataService;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.AticleItemInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class AticleSeminarListActivity extends Activity {

	public static final String TAG = "AticleListActivity";
	StyleBarManager sbmanager = null;
	Activity mContext = null;

	PullToRefreshListView listview_aticlelist = null;
	AticleListAdaper sadaper = null;
	/**
	 * Overwritten in initData by the "_id" extra and used to look up mInfo.
	 */
	public String mSeminarID = "0";
	AticleItemInfo mInfo = null;
	/**
	 * Zero-based page of the latest request; loadNetData sets it, and the scroll listener
	 * increments it before asking for the next page.
	 */
	public int mpage = 0;
	/**
	 * URL of the newest request; replies for any other URL are ignored.
	 */
	String mUrl = null;

	View.OnClickListener barlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (((String) v.getTag()).equals("titlebar_button_left")) {
				exitPage();
			}

		}
	};

	TextBaseParser tbp = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean arg3) {

			// Each URL carries its page number, so a late reply for page=2 that arrives after a
			// pull-to-refresh has set mUrl to page=0 is discarded here.
			if (!url.equals(mUrl)) {// 刷新前发出的请求
				return;
			}
			// Page 0 replaces the whole list; later pages are read at offset mpage*10, so page 2
			// reads rows 20 to 29.
			if (mpage == 0) {
				DataProviderManager.getInstance(AticleSeminarListActivity.this)
						.explainRSSDataBySeminar(data, true);
				mveclist = AticleDataService.getInstance(
						AticleSeminarListActivity.this).loadRSSItemListBySeminar(
						mInfo._seminar, 0, 10);
				// With no rows, no new adapter is installed, but message 3 still ends the refresh
				// indicator.
				if (mveclist.size() > 0) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(3);
				}
			} else {

				DataProviderManager.getInstance(AticleSeminarListActivity.this)
						.explainRSSDataBySeminar(data, false);
				Vector<AticleItemInfo> temp_mveclist = AticleDataService
						.getInstance(AticleSeminarListActivity.this)
						.loadRSSItemListBySeminar(mInfo._seminar, (mpage) * 10,
								10);

				int newcount = temp_mveclist.size();

				// The new rows travel in obj and their count in arg1, so the main thread decides
				// whether paging has reached the end.
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = newcount;
				msg.obj = temp_mveclist;
				mHandler.sendMessage(msg);
			}

		}
	};

	Handler mHandler = null;

	/**
	 * Must run before initData, because loadNetData can post to mHandler straight away; the
	 * handler is tied to the main looper so its cases may touch the views.
	 */
	public void initHandler() {

		mHandler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:

					// A new adapter is needed because tbp replaced the static mveclist with
					// another Vector, which the old adapter does not hold.
					sadaper = new AticleListAdaper(AticleSeminarListActivity.this,
							mveclist);
					listview_aticlelist.getRefreshableView().setAdapter(sadaper);
					listview_aticlelist.getRefreshableView().setOnItemClickListener(
							oicl);
					mHandler.sendEmptyMessage(3);
					break;

				case 2:
					try {
						// An empty page marks the end, so the scroll listener stops asking for
						// more until a pull-to-refresh clears isnomoredata.
						if (msg.arg1 > 0) {
							mveclist.addAll((Vector<AticleItemInfo>) msg.obj);
							if (sadaper != null) {
								sadaper.notifyDataSetChanged();
								// Keeps the row that triggered loading in view; with mLastItem 10
								// it selects row 9.
								listview_aticlelist.getRefreshableView()
										.setSelection(mLastItem - 1);
							}

						} else {
							isnomoredata = true;
						}
						// Cleared even for an empty page, so a later request can start.
						isloadNextPage = false;

					} catch (Exception ex) {
						ex.printStackTrace();
					}

					mHandler.sendEmptyMessage(3);
					break;

				case 3:
					// Relies on the adapter set in initLayout, so sadaper is non-null before any
					// message arrives.
					sadaper.notifyDataSetChanged();
					listview_aticlelist.onRefreshComplete();
					break;

				}
				super.handleMessage(msg);
			}

		};

	}

	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (parent == listview_aticlelist.getRefreshableView()) {
				try {
					// A position past the end of mveclist throws; the exception is printed and not
					// passed on.
					AticleItemInfo sif = mveclist.elementAt(position);
					enterAticle(sif);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

	};

	TextView mTipContent = null;
	boolean isloadNextPage = false;
	int mLastItem = 0;
	boolean isnomoredata = false;

	AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int mFirstVisibleItem,
				int mVisibleItemCount, int mTotalItemCount) {

			// One past the last visible row; a first visible row of 5 with 5 rows visible gives
			// 10.
			mLastItem = mFirstVisibleItem + mVisibleItemCount;

			IKALog.v(TAG, "mLastItem=" + mLastItem + ",mveclist.size="
					+ mveclist.size());
			if (mveclist.size() == 0) {
				return;
			}
			// Loading starts only when the list's last row is exactly the last visible one: 10
			// rows with mLastItem 10 requests page 1.
			if (mveclist.size() == mLastItem) {
				if (!isnomoredata && !isloadNextPage) {
					IKALog.v(TAG, "isloadNextPage");
					isloadNextPage = true;
					mpage++;
					loadNetData(mpage, false);
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int mScrollState) {

		}

	};

	/**
	 * Static, so it is shared by every instance of this activity; initLayout empties it before the
	 * first load.
	 */
	public static Vector<AticleItemInfo> mveclist = new Vector<AticleItemInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_articlelist);

		Def.initAppData(mContext);
		initHandler();
		initLayout();
		initData();
		initBar();
	}

	public void initData() {

		mSeminarID = getIntent().getStringExtra("_id");
		mInfo = AticleDataService.getInstance(this).getRSSItemInfo(mSeminarID);
		// The first load asks with caching on; pull-to-refresh and paging ask with it off.
		loadNetData(0, true);
	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		if (mInfo != null)
			sbmanager.setTitleBarText(mInfo._seminar);
		else {
			sbmanager.setTitleBarText("文章列表");
		}

		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
	}

	public void initLayout() {
		listview_aticlelist = (PullToRefreshListView) this
				.findViewById(R.id.listview_aticlelist);
		listview_aticlelist
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {

						// Resets both paging flags, so scrolling can load more pages after the
						// list is reloaded from page 0.
						isnomoredata = isloadNextPage = false;
						loadNetData(0, false);
					}
				});

		// Clearing the shared list and attaching an adapter up front gives message 3 a non-null
		// sadaper even when the first load returns nothing.
		mveclist.removeAllElements();
		sadaper = new AticleListAdaper(this, mveclist);
		listview_aticlelist.getRefreshableView().setAdapter(sadaper);
		listview_aticlelist.getRefreshableView().setOnItemClickListener(oicl);
		listview_aticlelist.getRefreshableView().setOnScrollListener(osl);

	}

	public void loadNetData(int page, boolean isCache) {
		mpage = page;
		// Without seminar info no request is made; message 3 only stops the refresh indicator.
		if (mInfo == null) {
			mHandler.sendEmptyMessage(3);
			return;
		}
		String url = Def.mURLGetAarticleSeminarlist + "?seminar="
				+ mInfo._seminar + "&page=" + page;
		mUrl = url;
		Log.v("loadNetData", "url=" + url + ",cache=" + isCache);
		NetLoader.getDefault(this).loadUrl(url, null,
				new MakeHttpHead(mContext), tbp,
				"loadNetData", isCache);
	}

	public void enterAticle(AticleItemInfo mAticleItemInfo) {

		if (mAticleItemInfo == null) {
			return;
		}

		// Only type 0 opens an article page, passing its id as a string; other types do nothing.
		switch (mAticleItemInfo._aticletype) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(mContext, AticleItemActivity.class);
			intent.putExtra("_id", "" + mAticleItemInfo._id);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		default:
			break;
		}

	}

	public void exitPage() {

		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event of a key press closes the page with the slide-out animation;
		// repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			exitPage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {

		try {
			// Refreshes rows that may have changed while another screen was on top, and clears any
			// refresh indicator left showing.
			if (sadaper != null && listview_aticlelist != null) {
				sadaper.notifyDataSetChanged();
				listview_aticlelist.onRefreshComplete();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onResume();
	}

}
