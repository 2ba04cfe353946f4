/*
 * Shows either the members someone follows or their fans, chosen by the "type" extra: "0" picks
 * one endpoint and parser, and any other value picks the other. onCreate builds the title bar and
 * list, then requests the list over the network. The parser callback replaces mveclist and signals
 * mHandler, which either attaches an adapter or shows a toast. Tapping a row opens that member's
 * page.
 */
package com.ixsara.weekend.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.FanslistAdaper;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.FanInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class MemberFansActivity extends Activity{
	public static final String TAG = "MemberFansActivity";
	public Vector<FanInfo> mveclist = new Vector<FanInfo>();
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	ListView fanslist_listview = null;
	FanslistAdaper sadaper = null;
	public String memberid = null;
	public String type = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_fanslist);
		Def.initAppData(mContext);
		// Prepending "" turns a missing extra into the text "null", so memberid and type are never
		// null, and an absent type falls through to the fans branch.
		memberid = "" + getIntent().getStringExtra("memberid");
		type = "" + getIntent().getStringExtra("type");
		initBar();
		initLayout();
		initData();
	}
	public void initBar()
	{
		sbmanager = new StyleBarManager(this);
		// Type "0" gives the title " 关 注 " (following); any other value, including "null", gives "
		// 粉 丝 " (fans).
		if(type != null && type.equals("0")){
			sbmanager.setTitleBarText(" 关 注 ");
		}else{
			sbmanager.setTitleBarText(" 粉 丝 ");
		}
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
	}
	public void initLayout()
	{
		fanslist_listview = (ListView)findViewById(R.id.fanslist_listview);
		fanslist_listview.setOnItemClickListener(oicl);
		mveclist.removeAllElements();
	}
	public void initData()
	{
		loadNetData();
	}
	public void loadNetData()
	{
		String url = null;
		// The endpoint chosen here has to agree with the parser that tbp picks for the same type
		// value.
		if(type != null && type.equals("0")){
			url = Def.mURLMemberGetfanslist + "?memberid=" + Def.encode(memberid);
		}else{
			url = Def.mURLMemberGetforfanslist + "?memberid=" + Def.encode(memberid);
		}
		Log.v("loadNetData","loadNetData=" + url);
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext),tbp, "loadNetData", false);
	}
	
	/**
	 * NetLoader calls this with the response body. It replaces mveclist rather than filling it,
	 * then posts message 0 if rows came back or 1 if the list is empty.
	 */
	TextBaseParser tbp = new TextBaseParser(){
		@Override
		public void parsetTextData(String url, String value, String tag,
				boolean isBufferData) {
			if(type != null && type.equals("0")){
				mveclist = DataProviderManager.getInstance(mContext).getGuanzhuList(value);
			}else{
				mveclist = DataProviderManager.getInstance(mContext).getFansList(value);
			}
			if(mveclist.size() > 0){
				mHandler.sendEmptyMessage(0);
			}else{
				mHandler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * Created without a looper argument while the activity is being built, so messages run on that
	 * thread; the adapter and the toast are created there, not in the parser callback.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// The adapter wraps the same vector that onItemClick indexes, so row positions
					// map directly to mveclist entries.
					sadaper = new FanslistAdaper(mContext,mveclist);
					fanslist_listview.setAdapter(sadaper);
					break;
				case 1:
					Toast.makeText(mContext, "没有数据", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	View.OnClickListener barlistener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Only a view tagged titlebar_button_left closes the page; other bar buttons do
			// nothing here.
			String key = (String) v.getTag();
			if(key.equals("titlebar_button_left"))
			{
				exitPage();
			}
		}
	};
	public void exitPage()
	{
		finish();
		this.overridePendingTransition(R.anim.right_in,R.anim.right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		int repeatCount = event.getRepeatCount();
		// Only the first back event closes the page; auto-repeat events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0)
		{
			exitPage();
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
		{
			Intent intent = new Intent();
			intent.setClass(MemberFansActivity.this, MemberPageActivity.class);
			// Opens the member page with the row's fanid as memberid and guanzhu set to 1.
			intent.putExtra("memberid","" + mveclist.elementAt(position).fanid);
			intent.putExtra("guanzhu", 1);
			startActivity(intent);
			MemberFansActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	};
}
