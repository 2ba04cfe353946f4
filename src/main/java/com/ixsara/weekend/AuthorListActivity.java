/*
 * Lists the authors of one channel, given by the "_channelid" extra, and opens that author's
 * article list when a row is tapped. initData sends one request through NetLoader with tbp as the
 * parser. tbp turns the reply into AuthorInfo objects through DataProviderManager, and if there
 * are any, message 0 on mHandler installs a new adapter over them. Without a network connection no
 * request is made.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.AuthorListAdaper;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.AuthorInfo;
import com.ixsara.weekend.datamodel.ChannelInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class AuthorListActivity extends Activity {

	public static final String TAG = "AuthorListActivity";
	StyleBarManager sbmanager = null;
	Activity mContext = null;

	ListView zhoubian_listview = null;
	AuthorListAdaper sadaper = null;
	public String mChannelID = "0";
	ChannelInfo mInfo = null;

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

			// Replaces the static list with the parsed result, so the adapter built in initLayout
			// no longer sees it; message 0 builds one that does.
			mveclist = DataProviderManager.getInstance(AuthorListActivity.this)
					.explainAuthorInfoList(data);
			// An empty result posts nothing, which leaves the cleared list from initLayout on
			// screen.
			if (mveclist.size() > 0) {
				mHandler.sendEmptyMessage(0);
			}

		}
	};

	/**
	 * Created during field initialisation, so it uses the looper of the thread that constructs the
	 * activity.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				sadaper = new AuthorListAdaper(AuthorListActivity.this, mveclist);
				zhoubian_listview.setAdapter(sadaper);
				zhoubian_listview.setOnItemClickListener(oicl);

				break;
			}

			super.handleMessage(msg);
		}
	};

	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Clicks from any other list are ignored.
			if (parent == zhoubian_listview) {
				try {
					AuthorInfo sif = mveclist.elementAt(position);
					Intent intent = new Intent();
					intent.setClass(mContext, AticleListbyAuthorActivity.class);
					// Both extras are sent as strings, built by concatenating with an empty
					// string.
					intent.putExtra("_memberid", "" + sif.authorid);
					intent.putExtra("_membername", "" + sif.nickname);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

	};

	/**
	 * Static and shared by every instance; initLayout empties it so authors from an earlier
	 * channel are not shown.
	 */
	public static Vector<AuthorInfo> mveclist = new Vector<AuthorInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_zhoubian);

		Def.initAppData(mContext);
		initBar();
		// initLayout must run before initData, so zhoubian_listview is set before a reply can
		// reach message 0.
		initLayout();
		initData();
	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText("专栏作家");

		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
	}

	public void initLayout() {
		zhoubian_listview = (ListView) this.findViewById(R.id.zhoubian_listview);
		mveclist.removeAllElements();
		sadaper = new AuthorListAdaper(this, mveclist);
		zhoubian_listview.setAdapter(sadaper);
		zhoubian_listview.setOnItemClickListener(oicl);
	}

	public void initData() {
		mChannelID = getIntent().getStringExtra("_channelid");
		loadNetData(0);
	}

	public void loadNetData(int page) {

		// Without a connection only a toast is shown, and the list stays empty.
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String url = Def.mURLGetMemberlistbyChannel + "?channelid="
					+ mChannelID;
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp,
					"loadNetData", false);
		} else {
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void exitPage() {

		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event closes the page with the slide-out animation; held-key repeats
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			exitPage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
