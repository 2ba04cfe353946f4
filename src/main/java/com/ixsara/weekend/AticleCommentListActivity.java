/*
 * Shows the comments of one article as a list that loads further pages from the server as the user
 * scrolls to the end. initData requests page 0, and the parser tbp replaces the shared static
 * mveclist with that page. Later pages are passed to mHandler and appended there, so each change
 * that reaches the adapter happens in handleMessage. The scroll listener decides when to request
 * the next page, guarded by isloadNextPage and isnomoredata. A comment button opens
 * AticleCommentActivity for request code 101, and returning from it reloads from page 0.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.CommentlistAdaper;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.CommentInfo;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.ixsara.weekend.login.MemberPageActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class AticleCommentListActivity extends Activity {
	public static final String TAG = "AticleCommentListActivity";
	/**
	 * Static, so it is shared by every instance of this activity; initLayout empties it, and a
	 * first page replaces the reference rather than filling it.
	 */
	public static Vector<CommentInfo> mveclist = new Vector<CommentInfo>();
	StyleBarManager sbmanager = null;

	Activity mContext = null;
	ListView commentlist_listview = null;
	CommentlistAdaper sadaper = null;

	public int mTypeIndex = 0;
	public int mpage = 0;
	public String article_id = null;

	Button button_comment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_commentlist);
		Def.initAppData(mContext);

		article_id = "" + this.getIntent().getStringExtra("_id");

		initBar();
		initLayout();
		initData();
	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText(" 评 论 ");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
	}

	View.OnClickListener barlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String viewtag = (String) v.getTag();
			if (viewtag.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};

	public void initLayout() {
		commentlist_listview = (ListView) findViewById(R.id.commentlist_listview);
		button_comment = (Button) findViewById(R.id.button_comment);

		// Clearing the shared list before attaching the adapter keeps comments from an earlier
		// visit from showing while page 0 loads.
		mveclist.removeAllElements();
		sadaper = new CommentlistAdaper(this, mveclist);
		commentlist_listview.setAdapter(sadaper);
		commentlist_listview.setOnScrollListener(osl);
		commentlist_listview.setOnItemClickListener(oicl);

		button_comment.setOnClickListener(button_ocl);
	}

	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CommentInfo cinfo = mveclist.elementAt(position);

			Intent intent = new Intent();
			intent.setClass(AticleCommentListActivity.this, MemberPageActivity.class);
			intent.putExtra("memberid", "" + cinfo.memberid);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	};

	View.OnClickListener button_ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (button_comment == v) {
				String memberid = Def.getMemberID(mContext);
				// Only a non-empty member id counts as logged in. Otherwise the login page opens
				// with startActivity, so returning from it does not trigger the reload in
				// onActivityResult.
				if (memberid != null && memberid.length() > 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, AticleCommentActivity.class);
					intent.putExtra("articleid", "" + article_id);
					mContext.startActivityForResult(intent, 101);
					mContext.overridePendingTransition(R.anim.up_in, R.anim.up_out);
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberLoginActivity.class);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
			}
		}
	};

	public void initData() {
		// Both flags are reset so that a reload after posting can page again, even if an earlier
		// load reached the end.
		isnomoredata = isloadNextPage = false;
		loadNetData(0);
	}

	public void loadNetData(int page) {
		// mpage is stored before the request so the parser can tell a first page (0) from a later
		// one when the reply arrives.
		mpage = page;
		String url = Def.mURLGetAarticlepcommentlist + "?pageid=" + encodeParam(article_id) + "&page=" + page;
		Log.v("loadNetData", "loadNetData=" + url);
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "loadNetData", false);
	}

	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	TextBaseParser tbp = new TextBaseParser() {
		public void parsetTextData(String url, String data, String tag, boolean fromCache) {
			if (mpage == 0) {
				// A first page replaces the list reference itself; the adapter keeps the old
				// vector until message 0 builds a new adapter on the new one.
				mveclist = DataProviderManager.getInstance(AticleCommentListActivity.this).getCommentList(data);
				if (mveclist.size() > 0) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			} else {
				Vector<CommentInfo> temp_mveclist = DataProviderManager.getInstance(AticleCommentListActivity.this).getCommentList(data);
				int newcount = temp_mveclist.size();

				// Later pages are not merged here; the new vector and its size travel in the
				// message and are appended in case 2.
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
				sadaper = new CommentlistAdaper(AticleCommentListActivity.this, mveclist);
				commentlist_listview.setAdapter(sadaper);
				break;
			case 1:
				Toast.makeText(AticleCommentListActivity.this, "没有相关评论", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				try {
					if (msg.arg1 > 0) {
						mveclist.addAll((Vector<CommentInfo>) msg.obj);
						if (null != sadaper) {
							sadaper.notifyDataSetChanged();
							// Moves the list to the row that was last visible before the append,
							// so the view stays near where the user had scrolled.
							commentlist_listview.setSelection(mLastItem - 1);
						}
					} else {
						// An empty page marks the end, which stops onScroll from requesting more;
						// isloadNextPage is cleared either way so the next scroll can check again.
						isnomoredata = true;
					}
					isloadNextPage = false;
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	TextView mTipContent = null;
	boolean isloadNextPage = false;
	int mLastItem = 0;
	boolean isnomoredata = false;

	// 滚动事件
	AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int mScrollState) {
		}

		@Override
		public void onScroll(AbsListView view, final int mFirstVisibleItem, int mVisibleItemCount, int mTotalItemCount) {
			// mLastItem counts rows up to and including the last visible one. With first visible 5
			// and 5 visible it is 10; if 10 comments are loaded, that equals the list size, so
			// page mpage+1 is requested.
			mLastItem = mFirstVisibleItem + mVisibleItemCount;
			IKALog.v(TAG, "mLastItem=" + mLastItem + ",mveclist.size=" + mveclist.size());
			if (mveclist.size() != 0 && mveclist.size() == mLastItem && !isnomoredata && !isloadNextPage) {
				IKALog.v(TAG, "isloadNextPage");
				// Set before the request so further scroll callbacks during loading do not fire
				// duplicate page requests.
				isloadNextPage = true;
				mpage++;
				loadNetData(mpage);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the compose page with code 101 reloads from page 0, whatever the result
		// code.
		if (requestCode == 101) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press event exits with the right-side animation and is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			exitPage();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
