/*
 * Runs a keyword search for articles and shows the results in a list that loads more pages as the
 * user scrolls. The search button resets the paging state and requests page 0. The scroll listener
 * requests the next page once the last row is visible. The parser drops any reply whose URL is not
 * the latest request, saves each page to the database, and passes it to mHandler. mHandler then
 * rebuilds the adapter for page 0, shows a no-results toast, or appends a later page. The flags
 * isloadNextPage and isnomoredata are shared by the scroll listener, the search button and
 * mHandler; they keep one page request in flight at a time and stop paging after an empty page.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.AticleListAdaper;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.AticleItemInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.net.URLEncoder;
import java.util.Vector;

public class SearchAticleListActivity extends Activity {
	public static final String TAG = "SearchAticleListActivity";
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	ListView datalist_listview = null;
	AticleListAdaper sadaper = null;
	/**
	 * Static, so every instance of this activity shares it; initLayout clears it, and a page-0
	 * parse replaces it with a new vector, which is why mHandler builds a new adapter for page 0
	 * instead of notifying the old one.
	 */
	public static Vector<AticleItemInfo> mveclist = new Vector<AticleItemInfo>();
	public int mpage = 0;
	public String mSearchinfo = null;
	String mUrl = null;

	EditText editText_searchinfo = null;
	Button button_search = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_searchlist);
		Def.initAppData(mContext);
		initBar();
		initLayout();
		initData();
	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText(" 搜 索 ");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
	}

	public void initLayout() {
		editText_searchinfo = (EditText) findViewById(R.id.editText_searchinfo);
		button_search = (Button) findViewById(R.id.button_search);
		datalist_listview = (ListView) findViewById(R.id.datalist_listview);
		mveclist.removeAllElements();
		sadaper = new AticleListAdaper(this, mveclist);
		datalist_listview.setAdapter(sadaper);
		datalist_listview.setOnScrollListener(osl);
		datalist_listview.setOnItemClickListener(oicl);
		button_search.setOnClickListener(button_ocl);
	}

	/**
	 * Type 0 opens the article screen and type 1 the seminar list, each passing the id as the
	 * string extra "_id"; null or any other type does nothing.
	 */
	public void enterAticle(AticleItemInfo mAticleItemInfo) {
		if (mAticleItemInfo != null) {
			switch (mAticleItemInfo._aticletype) {
			case 0://文章
				Intent intent = new Intent();
				intent.setClass(mContext, AticleItemActivity.class);
				intent.putExtra("_id", "" + mAticleItemInfo._id);
				startActivity(intent);
				mContext.overridePendingTransition(R.anim.left_in,
						R.anim.left_out);
				break;
			case 1://沙龙
				Intent intent2 = new Intent();
				intent2.setClass(mContext, AticleSeminarListActivity.class);
				intent2.putExtra("_id", "" + mAticleItemInfo._id);
				startActivity(intent2);
				mContext.overridePendingTransition(R.anim.left_in,
						R.anim.left_out);
				break;
			}
		}
	}

	public void initData() {
	}

	/**
	 * The key is UTF-8 URL-encoded, so "a b" is sent as "a+b"; the full URL is kept in mUrl so the
	 * parser can match replies to this request, and any failure here is only printed.
	 */
	public void loadNetData(int page) {
		try {
			String searchinfo = URLEncoder.encode("" + mSearchinfo, "UTF-8");
			String url = Def.mURLSearch + "?page=" + page + "&key="
					+ searchinfo;
			mUrl = url;
			Log.v("loadNetData", "loadNetData=" + url);
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "loadNetData", false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 only calls initData, which has an empty body.
		if (requestCode == 101) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	View.OnClickListener barlistener = new View.OnClickListener() {
		public void onClick(View v) {
			String viewtag = (String) v.getTag();
			// Only the left title-bar button, identified by its string tag, is handled.
			if (viewtag.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};

	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			try {
				// The row position indexes mveclist directly; a position outside it throws, and
				// the exception is caught and printed.
				AticleItemInfo sif = mveclist.elementAt(position);
				enterAticle(sif);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};

	View.OnClickListener button_ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (button_search == v) {
				mSearchinfo = editText_searchinfo.getText().toString().trim();
				// Input is trimmed first, so whitespace-only text counts as empty and only shows a
				// toast.
				if (mSearchinfo.length() > 0) {
					mveclist.removeAllElements();
					sadaper.notifyDataSetChanged();
					mpage = 0;
					// Page and both flags are reset before page 0 is requested; otherwise a
					// previous search that hit its last page would block paging for the new one.
					isnomoredata = isloadNextPage = false;
					loadNetData(0);
				} else {
					Toast.makeText(mContext, "搜索不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	TextBaseParser tbp = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isFromCache) {
			// mUrl always holds the newest request, so a slow reply from an older search or page
			// is ignored.
			if (!url.equals(mUrl)) {// 上一次搜索的请求
				return;
			}
			// mpage is still 0 only for the first page of a search; later pages arrive after the
			// scroll listener has incremented it, so they take the append branch.
			if (mpage == 0) {
				mveclist = DataProviderManager.getInstance(mContext)
						.explainSearchRSSData(data);
				DataProviderManager.getInstance(mContext).saveRSSItemList2DB(
						mveclist);
				if (mveclist.size() > 0)
					mHandler.sendEmptyMessage(0);
				else
					mHandler.sendEmptyMessage(1);
			} else {
				Vector<AticleItemInfo> temp_mveclist = DataProviderManager
						.getInstance(mContext).explainSearchRSSData(data);
				DataProviderManager.getInstance(mContext).saveRSSItemList2DB(
						temp_mveclist);
				int newcount = temp_mveclist.size();
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = newcount;
				msg.obj = temp_mveclist;
				mHandler.sendMessage(msg);
			}
		}

	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sadaper = new AticleListAdaper(mContext, mveclist);
				datalist_listview.setAdapter(sadaper);
				break;
			case 1:
				Toast.makeText(mContext, "无搜索结果", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				try {
					// arg1 carries the page size; a non-empty page is appended and the list is
					// kept at mLastItem - 1, the last row that was visible.
					if (msg.arg1 > 0) {
						mveclist.addAll((Vector<AticleItemInfo>) msg.obj);
						if (null != sadaper) {
							sadaper.notifyDataSetChanged();
							datalist_listview.setSelection(mLastItem - 1);
						}
					} else {
						// An empty later page means the results are exhausted, which stops the
						// scroll listener from requesting more.
						isnomoredata = true;
					}
					// Cleared in both cases so the next scroll to the end may request again.
					isloadNextPage = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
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
			// One past the last visible index: with first visible 10 and 8 rows visible this is
			// 18, so the next page loads once mveclist also has 18 entries.
			mLastItem = mFirstVisibleItem + mVisibleItemCount;
			IKALog.v(TAG, "mLastItem=" + mLastItem + ",mveclist.size="
					+ mveclist.size());
			if (mveclist.size() != 0 && mveclist.size() == mLastItem
					&& !isnomoredata && !isloadNextPage) {
				IKALog.v(TAG, "isloadNextPage");
				isloadNextPage = true;
				// mpage is incremented before the request, so the reply is handled as a later page
				// and appended.
				mpage++;
				loadNetData(mpage);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int mScrollState) {
		}

	};

	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back (not a held repeat) leaves with the same reverse animation as the title-bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		try {
			// Refreshes the rows on return to this screen, for example after viewing an article.
			if (null != sadaper && null != datalist_listview)
				sadaper.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	};
}
