/*
 * Shows one shop order and moves it through payment and receipt confirmation. On creation it
 * fetches the order by the id in the launching intent. The reply is parsed into mOrderInfo, and
 * mHandler then fills the views. The single action button acts on the order's pay state: state 0
 * offers Alipay or WeChat payment, states 1 and 2 post state 3, and state 3 closes the page. A
 * what-1 message from either payment manager posts state 1. Each state-change reply triggers a
 * fresh fetch, so the views follow the server.
 */
package com.ixsara.weekend.eshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AlipayManager;
import com.ammpay.MMpayManager;
import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.eshop.datamanager.EshopDataManager;
import com.ixsara.weekend.eshop.datamanager.EshopDef;
import com.ixsara.weekend.eshop.datamodel.OrderInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

public class EshopOrderInfoActivity extends Activity {
	public static final String TAG = "EshopOrderInfoActivity";

	StyleBarManager sbmanager = null;
	Activity mContext = null;
	TextView order_intro = null;
	TextView order_money = null;
	TextView order_state = null;

	TextView goodsinfo_text1 = null;
	TextView goodsinfo_text2 = null;
	TextView goodsinfo_text3 = null;
	TextView goodsinfo_text4 = null;
	TextView goodsinfo_text5 = null;
	TextView goodsinfo_text6 = null;
	TextView goodsinfo_text7 = null;
	TextView goodsinfo_text8 = null;
	TextView goodsinfo_message = null;

	Button button_dowork = null;

	public String orderid = null;
	/**
	 * Null until the first fetch reply is parsed. The button ignores clicks while it is null, so
	 * the payment dialog, which reads it freely, is only reachable once it is set.
	 */
	OrderInfo mOrderInfo = null;

	/**
	 * Both managers are created in initData and report back through mHandlerCallback.
	 */
	AlipayManager mAlipayManager = null;
	MMpayManager mMMpayManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_eshoporder);
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Def.initAppData(mContext);
		initBar();
		initLayout();
		// initData must run after initLayout, since its fetch ends in updateLayout, which writes
		// to the views found there.
		initData();
	}

	public void initBar() {
		if (sbmanager == null) {
			sbmanager = new StyleBarManager(this);
			sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
					barlistener);
		}
		sbmanager.setTitleBarText("订单详情");
	}

	public void initLayout() {
		order_intro = (TextView) findViewById(R.id.order_intro);
		order_money = (TextView) findViewById(R.id.order_money);
		order_state = (TextView) findViewById(R.id.order_state);

		goodsinfo_text1 = (TextView) findViewById(R.id.goodsinfo_text1);
		goodsinfo_text2 = (TextView) findViewById(R.id.goodsinfo_text2);
		goodsinfo_text3 = (TextView) findViewById(R.id.goodsinfo_text3);
		goodsinfo_text4 = (TextView) findViewById(R.id.goodsinfo_text4);
		goodsinfo_text5 = (TextView) findViewById(R.id.goodsinfo_text5);
		goodsinfo_text6 = (TextView) findViewById(R.id.goodsinfo_text6);
		goodsinfo_text7 = (TextView) findViewById(R.id.goodsinfo_text7);
		goodsinfo_text8 = (TextView) findViewById(R.id.goodsinfo_text8);
		goodsinfo_message = (TextView) findViewById(R.id.goodsinfo_message);

		button_dowork = (Button) findViewById(R.id.button_dowork);
		button_dowork.setOnClickListener(buttonlistener);
	}

	OnClickListener buttonlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == button_dowork) {
				if (mOrderInfo != null) {
					// The same state values drive the button label in updateLayout, so the label
					// and the action always match. Any other state does nothing.
					switch (mOrderInfo.paystate) {
					case 0:
						showPaytypeListDialog();
						break;
					case 1:
					case 2:
						// The pay number sent is the buyer name, a fixed suffix and the selected
						// time joined together, with pay channel "0".
						doGetGoodsOver(
								Def.getMemberID(mContext),
								mOrderInfo.id,
								mOrderInfo.buyername + "的订单"
										+ mOrderInfo.seletedtime, "0");
						break;
					case 3:
						exitPage();
						break;
					}
				}
			}
		}
	};
	AlertDialog mPaytypeListDialog = null;
	/**
	 * Item order must match the which cases in ptypeocl: index 0 is Alipay, index 1 is WeChat.
	 */
	String[] paytypeItems = new String[] { "支付宝", "微信钱包" };
	DialogInterface.OnClickListener ptypeocl = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				try {
					// Alipay gets the total price as the original decimal string. Any exception
					// from the SDK is reported as a missing client.
					mAlipayManager.pay(mOrderInfo.buyername + "的订单"
									+ mOrderInfo.seletedtime, mOrderInfo.des,
							mOrderInfo.totalprice,
							mOrderInfo.id);
				} catch (Exception e) {
					Toast.makeText(mContext, "支付宝支付异常,请确认是否安装支付宝钱包或者支付宝快捷支付客户端", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 1:
				try {

					// The order is stored in the static Def field before the WeChat page is
					// requested.
					Def.mWeixinOrderInfo=mOrderInfo;
					float floprice=Float.parseFloat(mOrderInfo.totalprice);
					// WeChat takes the price in whole fen. For example, "12.5" becomes 12.5f times
					// 100, which rounds to 1250, and "0.01" becomes 1. A non-numeric price throws
					// and lands in the catch below.
					int fenprice=Math.round(floprice*100f);
					mMMpayManager.getPayPage(mOrderInfo.buyername + "的订单"
							+ mOrderInfo.seletedtime, mOrderInfo.des,
							fenprice+"", mOrderInfo.id);
				} catch (Exception e) {
					Toast.makeText(mContext, "财付通支付异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public void showPaytypeListDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择支付方式");
			builder.setItems(paytypeItems, ptypeocl);
			builder.setCancelable(true);
			mPaytypeListDialog = builder.create();
			mPaytypeListDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateLayout() {
		try {
			if (mOrderInfo != null) {
				order_intro.setText(mOrderInfo.des);
				order_money.setText(mOrderInfo.totalprice + "元");
				// A pay state or pay channel outside its text array throws. The catch then stops
				// the update, leaving the remaining views unchanged.
				order_state.setText(EshopDef.payStateText[mOrderInfo.paystate]);

				goodsinfo_text1.setText("收件人姓名 : " + mOrderInfo.buyername);
				goodsinfo_text2.setText("收件人电话 : " + mOrderInfo.phone);
				goodsinfo_text3.setText("收件人地址 : " + mOrderInfo.location);
				goodsinfo_text4.setText("支付渠道 : "
						+ EshopDef.payCop[mOrderInfo.paycop]);
				goodsinfo_text5.setText("订单支付号 : " + mOrderInfo.paynumber);
				goodsinfo_text6.setText("订单时间 : " + mOrderInfo.seletedtime);
				goodsinfo_text7.setText("快递公司 : " + mOrderInfo.sendcompany);
				goodsinfo_text8.setText("快递号 : " + mOrderInfo.sendnumber);
				goodsinfo_message.setText("备注留言 : " + mOrderInfo.buyermessage);

				button_dowork.setVisibility(View.VISIBLE);
				// States other than 0 to 3 leave the button visible with its layout text.
				switch (mOrderInfo.paystate) {
				case 0:
					button_dowork.setText("付款");
					break;
				case 1:
				case 2:
					button_dowork.setText("确认收货");
					break;
				case 3:
					button_dowork.setText("完成");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initData() {
		// The intent extra is prefixed with an empty string, so orderid is a String even when the
		// extra is missing.
		orderid = "" + getIntent().getStringExtra("orderid");
		loadNetData(orderid);

		mAlipayManager = new AlipayManager(this, mHandlerCallback);
		mMMpayManager = new MMpayManager(this, mHandlerCallback);
	}

	public void loadNetData(String goodsid) {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// The order id is sent as the goodsid query value. The tag routes the reply to the
			// EshopGetgoodsinfo branch of tbp.
			String url = Def.mEshopGetdingdaninfo + "?goodsid=" + goodsid;
			IKALog.v(TAG, "loadNetData_mEshopGetdingdaninfo=" + url);
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "EshopGetgoodsinfo", false);
		} else {
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}
	}

	public void doAddNetCart(String userid, int priceindex, String goodscount) {

	}

	OnClickListener barlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			if (tag.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};

	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; key repeats are ignored. It closes the page with
		// the same animation as the title bar button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	TextBaseParser tbp = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isCache) {
			// Replies are routed by the tag given to loadUrl.
			if (tag.equals("EshopGetgoodsinfo")) {
				mOrderInfo = EshopDataManager.getInstance(mContext)
						.explainOrderInfoData(data);
				// The view update goes through mHandler, so updateLayout runs on the thread that
				// created the handler, the main thread.
				mHandler.sendEmptyMessage(0);
			}
			// doPayOverCheck and doGetGoodsOver both use this tag. Each reply is parsed, then the
			// order is fetched again whatever it holds, so the page shows the state the server now
			// keeps.
			if (tag.equals("doPayOverCheck")) {
				EshopDataManager.getInstance(mContext)
						.explainResultInfoData(data);
				loadNetData(orderid);
			}
		}
	};
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateLayout();
				break;
			case 1:
				Toast.makeText(mContext, "目前无法获得订单信息,请稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler mHandlerCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IKALog.v(TAG, "mHandlerCallback=" + msg.what);
			switch (msg.what) {
			// Only what 1 is acted on. It reads mOrderInfo, which is set by then because payment
			// starts only from a loaded order.
			case 1:
				doPayOverCheck(Def.getMemberID(mContext), mOrderInfo.id,
						mOrderInfo.buyername + "的订单" + mOrderInfo.seletedtime,
						"0");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts pay state 1 for the order. The pay number is passed through Def.encode before it goes
	 * into the query string.
	 */
	public void doPayOverCheck(String userid, String buygoodid,
			String paynumber, String paycop) {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String url = Def.mEshopDoorderstate + "?userid=" + userid
					+ "&buygoodid=" + buygoodid + "&paynumber=" + Def.encode(paynumber)
					+ "&paycop=" + paycop + "&paystate=" + 1;
			IKALog.v(TAG, "loadNetData_doPayOverCheck");
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "doPayOverCheck", false);
		} else {
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same request as doPayOverCheck but with pay state 3. Its reply shares the same tag, so it
	 * also reloads the order.
	 */
	public void doGetGoodsOver(String userid, String buygoodid,
			String paynumber, String paycop) {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String url = Def.mEshopDoorderstate + "?userid=" + userid
					+ "&buygoodid=" + buygoodid + "&paynumber=" + Def.encode(paynumber)
					+ "&paycop=" + paycop + "&paystate=" + 3;
			IKALog.v(TAG, "loadNetData_doGetGoodsOver=" + url);
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "doPayOverCheck", false);
		} else {
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}
	}

	LayoutInflater layoutInflater;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// On the first resume mOrderInfo is still null, so only a later resume, such as a
			// return from a payment app, fetches the order again.
			if (orderid != null && mOrderInfo != null) {
				loadNetData(orderid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
