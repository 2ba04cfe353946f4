/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the launching intent to the IWXAPI,
 * which calls onResp with the result. A success response posts the order held in
 * Def.mWeixinOrderInfo to a server endpoint through NetLoader. When the text parser gets the
 * "doPayOverCheck" reply, it passes the data to EshopDataManager and shows a success dialog.
 * Error, cancel and other-type responses show their own dialog directly, and every dialog finishes
 * the activity once dismissed.
 */
package com.prilerex.weekend_entertainmentHD.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.IMakeHttpHead;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.eshop.datamanager.EshopDataManager;
import com.ixsara.weekend.eshop.datamodel.OrderInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilerex.weekend_entertainmentHDzz.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	TextView textView_weixin = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_weixincallback);
		textView_weixin = (TextView) this.findViewById(R.id.textView_weixin);
		// The api must be created here before any intent is handled, since onNewIntent uses it
		// without a null check.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + ",errStr="
				+ resp.errStr);

		// Only type 5 responses are split by errCode; any other type shows dialog 3. Error codes
		// not listed fall to default and show nothing, so the activity stays open.
		if (resp.getType() == 5) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				OrderInfo mOrderInfo = Def.mWeixinOrderInfo;
				// The pay number is the buyer name, a fixed text and the selected time joined
				// together, and the pay company is "1". The success dialog waits for the server
				// reply.
				doPayOverCheck(Def.getMemberID(this), mOrderInfo.id,
						mOrderInfo.buyername + "的订单" + mOrderInfo.seletedtime, "1"); //更新记录
				break;
			case BaseResp.ErrCode.ERR_COMM:
				showResult(1, "" + resp.errStr);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				showResult(2, null);
				break;
			default:
				break;
			}
		} else {
			showResult(3, null);
		}
	}

	/**
	 * 
	 * @param type
	 *            0-成功,1-错误,2-用户取消支付,3-微信钱包无结果反馈
	 * @param errstr
	 *            错误提示
	 */
	public void showResult(final int type, final String errstr) {
		// Posts the dialog to the UI thread, so showResult can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDialog(type, errstr);
			}
		});
	}

	public void showDialog(int type, String errstr) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("账单结果");
			// An unknown type leaves the message unset, giving a dialog with only a title and a
			// button.
			switch (type) {
			case 0:
				builder.setMessage("订单已支付成功");
				break;
			case 1:
				builder.setMessage("微信支付反馈结果:目前无法连接服务器,请稍后尝试(" + errstr + ")");
				break;
			case 2:
				builder.setMessage("微信支付反馈结果:用户取消支付");
				break;
			case 3:
				builder.setMessage("账单出错.支付失败,微信钱包无结果反馈.请尝试查看微信内钱包页面确认是否支付.");
				break;
			default:
				break;
			}
			builder.setNegativeButton("确定", ocl);
			// Finishes the activity however the dialog closes, whether by the button or otherwise.
			builder.setOnDismissListener(odl);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	DialogInterface.OnDismissListener odl = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			finish();
		}
	};

	public void doPayOverCheck(String userid, String buygoodid,
			String paynumber, String paycop) {

		if (NetworkUtil.isNetworkAvailable(this)) {

			// Only paynumber passes through Def.encode. The other values are appended as given,
			// and paystate is always "1".
			String url = Def.mEshopDoorderstate + "?userid=" + userid
					+ "&buygoodid=" + buygoodid + "&paynumber=" + Def.encode(paynumber)
					+ "&paycop=" + paycop + "&paystate=" + "1";
			IKALog.v(TAG, "loadNetData_doPayOverCheck");
			NetLoader.getDefault(this).loadUrl(url, (String) null,
					(IMakeHttpHead) new MakeHttpHead(this), tbp, "doPayOverCheck",
					false);
		} else {
			// Without a network only a toast shows, so no dialog appears and the activity is not
			// finished.
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	TextBaseParser tbp = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag_name,
				boolean isCach) {
			// The tag must match the one passed to loadUrl. Replies with other tags are ignored.
			if (tag_name.equals("doPayOverCheck")) {
				EshopDataManager.getInstance(WXPayEntryActivity.this)
						.explainResultInfoData(data);
				showResult(0, null);
			}
		}
	};

}
