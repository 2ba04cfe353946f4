/*
 * Shows up to six announcements in a plain list, read from local configuration under the keys
 * cast1 to cast6, with a back button on the title bar. initData loads them before initLayout wraps
 * them in an adapter, and nothing is fetched from the network.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.weekend.adapter.BoardcastAdaper;
import com.ixsara.weekend.datamanager.ConfigDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamodel.ConfigInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class BoardcastActivity extends Activity {

	public static String TAG = "BoardcastActivity";

	StyleBarManager sbmanager = null;
	Activity mContext = null;

	ListView mlistview = null;

	View.OnClickListener barlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (((String) v.getTag()).equals("titlebar_button_left")) {
				exitPage();
			}

		}
	};

	/**
	 * Held per instance, unlike the static lists of the other list pages.
	 */
	public Vector<ConfigInfo> mveclist = new Vector<ConfigInfo>();

	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_zhoubian);

		Def.initAppData(mContext);
		// Runs before initLayout, so the adapter is created over a list that is already filled.
		initData();
		initBar();
		initLayout();
	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText("公告");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
	}

	public void initLayout() {
		mlistview = (ListView) this.findViewById(R.id.zhoubian_listview);
		BoardcastAdaper sadaper = new BoardcastAdaper(this, mveclist);
		mlistview.setAdapter(sadaper);
	}

	public void initData() {

		mveclist.removeAllElements();
		// i runs from 1 to 6, so the keys cast1 to cast6 are read in that order.
		for (int i = 1; i < 7; i++) {

			ConfigInfo adlehuo = ConfigDataService.getInstance(mContext)
					.loadConfig("cast" + i);
			// Entries that are missing or whose value has fewer than two characters are skipped,
			// so an empty or one-character value shows no row.
			if (adlehuo != null && adlehuo._value != null
					&& adlehuo._value.length() > 1) {
				mveclist.add(adlehuo);
			}
		}

		Log.v(TAG, "pushMessageData=" + mveclist.size());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A back key without repeat closes the page with the slide-out animation and consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			exitPage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void exitPage() {

		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

}
