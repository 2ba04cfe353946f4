/*
 * Shows and edits a member's payout settings (payment account type and id, real name, phone,
 * address), shows the balance and withdrawal state, and lets the user request a withdrawal.
 * onCreate builds the title bar and wires the widgets, then fetches the current settings for the
 * stored member id. All three requests go through NetLoader with the shared textParser. textParser
 * dispatches on the request tag, parses the reply with TaskDataManager and posts a message to
 * mHandler, which updates the views. mMemberEXInfo is shared state: it is filled by the load
 * reply, edited before a save, and must be non-null before a save or withdrawal is allowed.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.task.datamanager.TaskDataManager;
import com.ixsara.weekend.task.datamodel.MemberEXInfo;
import com.ixsara.weekend.task.datamodel.ResultInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MemberSettingEXActivity extends Activity {

	public static final String TAG = "MemberSettingEXActivity";

	StyleBarManager         sbmanager     = null;
	Activity                mContext      = null;
	
	public String memberid = null;
	Spinner  spinner_paytype = null;
	EditText editText_payid = null;
	EditText editText_realname = null;
	EditText editText_phone = null;
	EditText editText_address = null;
	
	TextView text_money = null;
	TextView text_moneystate = null;
	Button button_getmoney = null;
	Button button_exitmember = null;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.acti_memberexsetting);
		Def.initAppData(mContext);
		
		initBar();
		initLayout();
		// Must run after initLayout, since the load reply writes into the widgets looked up there.
		initData();
	}
	
	
	/**
	 * 创建标题栏.
	 */
	public void initBar() {
		sbmanager = new StyleBarManager(this);

		sbmanager.setTitleBarText("会员信息设置");

		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
	}
	
	
	
	
	public void initLayout() {
		spinner_paytype = (Spinner) findViewById(R.id.spinner_paytype);
		editText_payid = (EditText) findViewById(R.id.editText_payid);
		editText_realname = (EditText) findViewById(R.id.editText_realname);
		editText_phone = (EditText) findViewById(R.id.editText_phone);
		editText_address = (EditText) findViewById(R.id.editText_address);
		text_money = (TextView) findViewById(R.id.text_money);
		text_moneystate = (TextView) findViewById(R.id.text_moneystate);
		button_getmoney = (Button) findViewById(R.id.button_getmoney);
		button_exitmember = (Button) findViewById(R.id.button_exitmember);
		
		// Spinner positions double as paytype values: a save stores the selected position, and a
		// load passes paytype back to setSelection, so entry order must stay fixed.
		List<String> list = new ArrayList<String>();
		list.add("支付宝帐号");
		list.add("财付通帐号");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_paytype.setAdapter(adapter);
		
	
		button_getmoney.setOnClickListener(buttons_listener);
		button_exitmember.setOnClickListener(buttons_listener);
	}
	
	public void updateLayout(MemberEXInfo minfo) {
		try{
			if (minfo != null) {
				IKALog.v(TAG, "updateLayout="+minfo.memberid);
				
				editText_payid.setText(minfo.payid);
				editText_realname.setText(minfo.realname);
				editText_phone.setText(minfo.phone);
				editText_address.setText(minfo.reallocation);
				// Any non-zero state, not just 1, is shown as a withdrawal request.
				if(minfo.moneystate == 0){
					text_moneystate.setText("正常");
				}else{
					text_moneystate.setText("申请提款");
				}
				
				spinner_paytype.setSelection(minfo.paytype);
				// Money arrives as an integer count of hundredths, e.g. "1234" becomes 12.34 and
				// shows as "12.34元"; a non-numeric string leaves 0 and shows "0.0元".
				float newmoney = 0;
				try{
					int money = Integer.parseInt(minfo.money);
					newmoney = money / 100.0F;
				}catch(Exception ex){
					ex.printStackTrace();
				}
				text_money.setText(newmoney+"元");
				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	public void initData() {
		// The id is re-read from Def here and again before each withdrawal, rather than cached
		// across flows.
		memberid = Def.getMemberID(mContext);
		loadNetEXMemberInfo(memberid);
	}
	
	public void getMoney(String memberid) {
		String url = Def.mTaskDogetmoney+"?memberid="+encodeParam(memberid);
		Log.v(TAG, "getMoney="+url);
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext),
				textParser, "dogetmoney", false);
	}
	
	public void loadNetEXMemberInfo(String memberid) {
		String url = Def.mMemberGetextrasetting+"?memberid="+encodeParam(memberid);
		Log.v(TAG, "loadNetEXMemberInfo="+url);
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext),
				textParser, "getextrasetting", false);
	}
	
	public void saveEXMemberInfo(MemberEXInfo minfo) {
		
		// Parameters are joined with "&&"; paytype and moneystate are ints appended as-is, while
		// every text field goes through encodeParam.
		String url = Def.mMemberDoextrasetting+"?memberid="+encodeParam(minfo.memberid)+"&&phone="+encodeParam(minfo.phone)+"&&paytype="+minfo.paytype+"&&payid="+encodeParam(minfo.payid)+"&&realname="+encodeParam(minfo.realname)+"&&reallocation="+encodeParam(minfo.reallocation)+"&&moneystate="+minfo.moneystate;
		// Only the endpoint is logged, not the query carrying the member's details.
		Log.v(TAG, "saveEXMemberInfo="+Def.mMemberDoextrasetting);
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext),
				textParser, "doextrasetting", false);
		
	}
	
	/**
	 * A null value becomes the literal text "null" in the query instead of dropping the parameter.
	 * UTF-8 is a charset every Java platform must support, so the catch is not expected to run.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
	
	/**
	 * 退出该窗口.
	 */
	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back-key event closes the page; auto-repeated events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitPage();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 标题栏事件监听.
	 */
	View.OnClickListener barlistener = new View.OnClickListener() {
		public void onClick(View v) {
			String tag = (String) v.getTag();
			// The left title-bar button is matched by its tag string, not by view identity.
			if (tag.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};
	
	
	
	View.OnClickListener buttons_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v == button_exitmember){
				// Saving needs a successfully loaded record; the form values are copied into it so
				// that memberid and moneystate from the server are sent back unchanged.
				if(mMemberEXInfo!=null){
					Toast.makeText(mContext, "保存数用户数据中...", Toast.LENGTH_SHORT).show();
					
					mMemberEXInfo.paytype = spinner_paytype.getSelectedItemPosition();
					mMemberEXInfo.payid = editText_payid.getText().toString().trim();
					mMemberEXInfo.realname = editText_realname.getText().toString().trim();
					mMemberEXInfo.phone = editText_phone.getText().toString().trim();
					mMemberEXInfo.reallocation = editText_address.getText().toString().trim();
					
					saveEXMemberInfo(mMemberEXInfo);
				}else{
					Toast.makeText(mContext, "您尚未填写内容或者输入内容无效", Toast.LENGTH_SHORT).show();
				}
			}
			if(v == button_getmoney){
				// Withdrawal is gated on the same loaded record and first starts MemberSMSctivity
				// for a result; the actual getMoney request only goes out from onActivityResult.
				if(mMemberEXInfo!=null){
					Intent intent = new Intent();
					intent.setClass(mContext, MemberSMSctivity.class);
					
					intent.putExtra("phonenumber", ""+editText_phone.getText().toString().trim());
					// onActivityResult does not check this request code or the result code, only
					// the "retuncode" extra.
					mContext.startActivityForResult(intent, 233);
					mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}else{
					Toast.makeText(mContext, "您尚未保存成功用户信息", Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	};
	
	 TextBaseParser textParser = new TextBaseParser() {
			public void parsetTextData(String url, String data,
					final String tag, final boolean netimg) {
				// Tags must match the strings passed to loadUrl in loadNetEXMemberInfo,
				// saveEXMemberInfo and getMoney.
				if(tag.equals("getextrasetting")){
					// Stored in the field before the message is sent, because the handler reads
					// the field rather than msg.obj.
					mMemberEXInfo = TaskDataManager.getInstance(mContext).explainMemberEXInfoData(data);
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
				if(tag.equals("doextrasetting")){
					ResultInfo mResultInfo = TaskDataManager.getInstance(mContext).explainResultInfoData(data);
					Message msg = new Message();
					msg.what = 3;
					msg.obj = mResultInfo;
					mHandler.sendMessage(msg);
				}
				if(tag.equals("dogetmoney")){
					ResultInfo mResultInfo = TaskDataManager.getInstance(mContext).explainResultInfoData(data);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = mResultInfo;
					mHandler.sendMessage(msg);
				}
			}
	};
	
	
	MemberEXInfo mMemberEXInfo = null;
	
	
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 after a load, 3 after a save, 2 after a withdrawal request.
			switch (msg.what) {
			case 0:
				if(mMemberEXInfo!=null){
					updateLayout(mMemberEXInfo);
				}
				break;
			case 3:
				ResultInfo rinfo = (ResultInfo) msg.obj;
				// A return code of 0 means success; any other value shows the server's message as
				// a failure.
				if(rinfo.retuncode == 0){
					Toast.makeText(mContext, "保存成功."+rinfo.msg, Toast.LENGTH_SHORT)
					.show();
				}else{
					Toast.makeText(mContext, "保存失败."+rinfo.msg, Toast.LENGTH_SHORT)
					.show();
				}
				break;
			case 2:
				ResultInfo rinfomoney = (ResultInfo) msg.obj;
				if(rinfomoney.retuncode == 0){
					Toast.makeText(mContext, "申请成功."+rinfomoney.msg, Toast.LENGTH_SHORT)
					.show();
					
					text_moneystate.setText("申请提款");
					// Keeps the local record in step, so a later save sends moneystate 1 rather
					// than undoing the request.
					mMemberEXInfo.moneystate = 1;
				}else{
					Toast.makeText(mContext, "申请失败."+rinfomoney.msg, Toast.LENGTH_SHORT)
					.show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (data != null) {
			// Prefixing "" turns a missing extra into the text "null", so the equals check below
			// cannot throw.
			String retuncode  = ""+data.getStringExtra("retuncode");
			IKALog.v(TAG, "onActivityResult="+retuncode);
			if(retuncode.equals("0")){
				memberid = Def.getMemberID(mContext);
				getMoney(memberid);
			}
		}else{
			IKALog.v(TAG, "onActivityResult=no data");
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
