/*
 * Verifies a phone number by SMS for the member id stored in Def, with the number prefilled from
 * the intent. The send button asks the server for a code, at most once every 60 seconds, timed by
 * timestart; a failed send clears the limit. The check button sends the phone number and the typed
 * code. One parser, tbp, handles both replies and tells them apart by tag. A successful check sets
 * result code 233 with the reply fields and closes the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.eshop.datamanager.EshopDataManager;
import com.ixsara.weekend.task.datamodel.ResultInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

public class MemberSMSctivity extends Activity {

	public final static String TAG = "MemberSMSctivity";

	StyleBarManager sbmanager = null;

	Activity mContext = null;

	public String memberid = null;
	public String mPhonenumber = null;
	public String mSmscheck = null;
	Button button_sendsms = null;
	Button button_getmoney = null;
	EditText editText_phone = null;
	EditText editText_sms = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_membersms);
		Def.initAppData(mContext);

		initBar();
		initLayout();
		initData();

	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText("短信验证");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
	}

	public void initLayout() {
		button_sendsms = (Button) findViewById(R.id.button_sendsms);
		button_getmoney = (Button) findViewById(R.id.button_getmoney);

		editText_phone = (EditText) findViewById(R.id.editText_phone);
		editText_sms = (EditText) findViewById(R.id.editText_sms);

		button_sendsms.setOnClickListener(buttons_listener);
		button_getmoney.setOnClickListener(buttons_listener);
	}

	public void initData() {
		memberid = Def.getMemberID(mContext);

		mPhonenumber = getIntent().getStringExtra("phonenumber");

		// Prepending "" turns a missing extra into the text "null", which has 4 characters and so
		// fails the 11-character check.
		editText_phone.setText("" + mPhonenumber);

	}

	View.OnClickListener barlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String str = (String) v.getTag();
			if (str.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};

	/**
	 * Time in milliseconds of the last accepted send. It starts at 0, so the first press always
	 * passes the 60-second test.
	 */
	long timestart = 0;

	View.OnClickListener buttons_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == button_sendsms) {
				String textphone = editText_phone.getText().toString().trim();

				long timenow = System.currentTimeMillis();
				// Only the length is checked; any 11 characters are accepted.
				if (textphone.length() != 11) {
					Toast.makeText(mContext, "您输入的手机号不正确,请检查后再输入", Toast.LENGTH_SHORT)
							.show();
				} else if (timenow - timestart > 60 * 1000) {
					// The time is stored before the request so that a failed reply can reset it
					// through handler case 2.
					timestart = System.currentTimeMillis();
					getSMScheck(memberid, textphone);
					Toast.makeText(mContext, "验证码已发送请查收", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext,
							"已经向您的手机发送验证码,请稍等1分钟,未收到再发送", Toast.LENGTH_SHORT).show();
				}

			}

			if (v == button_getmoney) {
				String textphone = editText_phone.getText().toString().trim();
				String textpw = editText_sms.getText().toString().trim();
				if (textphone.length() != 11) {
					Toast.makeText(mContext, "您输入的手机号不正确,请检查后再输入", Toast.LENGTH_SHORT)
							.show();
				} else if (textpw.length() < 3) {
					Toast.makeText(mContext, "您输入的验证码不正确,请检查后再输入", Toast.LENGTH_SHORT)
							.show();
				} else {
					getSMSpw(memberid, textphone, textpw);
				}

			}

		}
	};

	public void getSMScheck(String memberid, String phoneumber) {
		String url = Def.mURLSmscheckphone + "?memberid=" + Def.encode(memberid)
				+ "&phonenumber=" + phoneumber;

		Log.v(TAG, "getSMScheck=" + url);
		NetLoader.getDefault(this).loadUrl(url, null,
				new MakeHttpHead(mContext),
				tbp, "getSMScheck", false);
	}

	public void getSMSpw(String memberid, String phoneumber, String pw) {
		String url = Def.mURLSmscheckpw + "?memberid=" + Def.encode(memberid)
				+ "&phonenumber=" + phoneumber + "&sms=" + pw;

		// 日志中不输出验证码
		Log.v(TAG, "getSMSpw=" + Def.mURLSmscheckpw + "?memberid=" + memberid
				+ "&phonenumber=" + phoneumber);
		NetLoader.getDefault(this).loadUrl(url, null,
				new MakeHttpHead(mContext),
				tbp, "getSMSpw", false);
	}

	TextBaseParser tbp = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isAppend) {
			// The tag passed to loadUrl tells the two requests apart, since they share this
			// parser.
			if (tag.equals("getSMScheck")) {

				ResultInfo info = EshopDataManager.getInstance(mContext)
						.explainResultInfoData(data);

				Log.v("TextBaseParser", "info=" + info.retuncode + ","
						+ info.msg);
				// Only a failed send is reported. The success toast was already shown when the
				// button was pressed.
				if (info.retuncode != 0) {
					mHandler.sendMessage(mHandler.obtainMessage(2, info.msg));
				}

			}

			if (tag.equals("getSMSpw")) {

				ResultInfo info = EshopDataManager.getInstance(mContext)
						.explainResultInfoData(data);

				Log.v("TextBaseParser", "getSMSpw_info=" + info.retuncode + ","
						+ info.msg);

				// The check result is always forwarded, and the handler decides between success
				// and an error toast.
				Message msg = new Message();
				msg.obj = info;
				msg.what = 1;
				mHandler.sendMessage(msg);

			}

		}
	};

	/**
	 * Created during construction, so it runs on the main thread. what 1 carries a ResultInfo from
	 * a code check; what 2 carries the error text from a failed send.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				ResultInfo info = (ResultInfo) msg.obj;
				if (info == null || info.retuncode != 0) {
					Toast.makeText(mContext,
							"您输入的验证码不正确,请检查后再输入(验证码错误)", Toast.LENGTH_SHORT).show();
					break;
				} else {// 验证成功
					Intent intent = new Intent();
					intent.putExtra("retuncode", "" + info.retuncode);
					intent.putExtra("msg", "" + info.msg);

					// Only a retuncode of 0 reaches this point. The launching activity receives
					// result code 233 with the reply's code and message as strings.
					MemberSMSctivity.this.setResult(233, intent);

					exitPage();

				}

				break;

			case 2:
				// Resetting to 0 lets the user ask for a new code at once instead of waiting out
				// the minute.
				timestart = 0;
				Toast.makeText(mContext, "验证码发送失败:" + msg.obj, Toast.LENGTH_SHORT).show();
				break;

			}

			super.handleMessage(msg);
		}
	};

	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press closes the screen and consumes the event;
		// repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
