/*
 * Shows one shop item and lets the user put it in a cart. initData reads goodsid from the
 * launching Intent and sends a network request, and the parser tbp takes each reply, tells the two
 * requests apart by their tag and posts a message to mHandler, which updates the views or shows a
 * toast. Once the item's info arrives, updateLayout fills the title, stock, model buttons, picture
 * and HTML description. The plus and minus buttons clamp the quantity, the model buttons set
 * mSelectedGoodsType, and the add-to-cart button builds a price summary, asks for confirmation,
 * then sends a second request whose result returns through the same parser and handler.
 */
package com.ixsara.weekend.eshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.framework.web.IKAWebChromeClient;
import com.ixsara.framework.web.IKAWebViewClient;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.StringUtil;
import com.ixsara.util.UIUtil;
import com.ixsara.util.loader.ImageViewBaseParser;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.eshop.datamanager.EshopDataManager;
import com.ixsara.weekend.eshop.datamodel.GoodsInfo;
import com.ixsara.weekend.eshop.datamodel.GoodsPriceInfo;
import com.ixsara.weekend.task.datamanager.TaskDataManager;
import com.ixsara.weekend.task.datamodel.ResultInfo;
import com.ixsara.weekend.utils.NumberUtil;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.io.InputStream;
import java.util.Vector;

/**
 * 商品信息页面
 */
public class EshopGoodsIntroActivity extends Activity {
	public static final String TAG = "EshopGoodsIntroActivity";
	private LayoutInflater layoutInflater;
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	ImageView goods_bigpic = null;
	
	TextView goods_title = null;
	TextView goods_money1 = null;
	TextView goods_money2 = null;
	Button button_reduce = null;
	TextView goods_buycount = null;
	Button button_plus = null;
	LinearLayout goods_goodspricelayout = null;
	WebView detail_webView = null;//商品说明的webview
	
	Button button_addcart = null;//加入购物车
	
	TextView goodsinfo_text1 = null;
	TextView goodsinfo_text2 = null;
	TextView goodsinfo_text3 = null;
	
	/**
	 * Filled from mGoodsInfo.pricexml in updateLayout; the position of each entry is also the tag
	 * of its model button and that button's child index in goods_goodspricelayout.
	 */
	Vector<GoodsPriceInfo> mGoodsPriceList = new Vector<GoodsPriceInfo>();
	
	public String goodsid = null;
	GoodsInfo mGoodsInfo = null;
	
	/**
	 * Index into mGoodsPriceList of the chosen model; it starts at 0, matching the button that
	 * getGoodsTypeButton highlights first.
	 */
	int mSelectedGoodsType = 0;
	
	/**
	 * Dispatches on the clicked view's String tag: the left button closes the page, and the right
	 * button opens the cart list only when a member is logged in, otherwise the click does
	 * nothing.
	 */
	View.OnClickListener barlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String viewtag = (String) v.getTag();
			if(viewtag.equals("titlebar_button_left")){
				exitPage();
				
			}
			if(viewtag.equals("titlebar_button_right")){
				boolean islogin = Def.isMemberLogined(mContext);
				if(islogin){
					Intent intent = new Intent();
					intent.setClass(mContext, EshopMartListActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
			}
		}
	};

	View.OnClickListener buttonlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == button_reduce) {
				//点击-
				changeBuyCount(false);
			}
			if (v == button_plus) {
				//点击+
				changeBuyCount(true);
			}
			// The add-to-cart button does nothing until a member is logged in and the item's info
			// has loaded into mGoodsInfo.
			if(v==button_addcart){
				boolean islogin = Def.isMemberLogined(mContext);
				if(islogin){
					String memberid = Def.getMemberID(mContext);
					if(mGoodsInfo!=null){
						String countstr = goods_buycount.getText().toString();
						addtoCart(mGoodsInfo,mSelectedGoodsType,countstr,memberid);
					}
				}
			}
		}
	};

	View.OnClickListener mGoodsSelectedListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view instanceof Button){
				try{
					// The tag is the index string that getGoodsTypeButton stored; if parsing
					// fails, neither the highlight nor mSelectedGoodsType changes.
					String indexstr = (String) view.getTag();
					int index = Integer.parseInt(indexstr);
					updateGoodsTypeButtons(index);
					mSelectedGoodsType = index;
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	};

	TextBaseParser tbp = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isPackage) {
			// Reply to loadNetData; a missing result or an empty name counts as failure and sends
			// message 1 instead of 0.
			if (tag.equals("EshopGetgoodsinfo")) {
				mGoodsInfo = EshopDataManager.getInstance(mContext)
						.explainGoodsInfoData(data);
				if (mGoodsInfo != null && !TextUtils.isEmpty(mGoodsInfo.name)) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
			// Reply to doAddNetCart; the parsed result rides in msg.obj for case 2 of the handler.
			if(tag.equals("doaddcart")){
				ResultInfo rinfo = TaskDataManager.getInstance(mContext)
						.explainResultInfoData(data);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = rinfo;
				mHandler.sendMessage(msg );
			}
		}
	};
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 redraws from mGoodsInfo, 1 reports that loading failed, and 2 shows the cart
			// result.
			switch (msg.what) {
			case 0://更新列表
				updateLayout();
				break;
			case 1://获取商品信息失败
				Toast.makeText(mContext, "目前无法获得商品信息,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 2://加购物车的反馈结果
				ResultInfo rinfo = (ResultInfo) msg.obj;
				if(rinfo!=null){
					// A return code of 0 means the item was added; any other code shows the
					// server's own message text.
					if(rinfo.retuncode==0){
						//添加成功
						Toast.makeText(mContext, "商品已添加成功,请到购物车查看", Toast.LENGTH_SHORT).show();
					}else{
						//添加失败
						Toast.makeText(mContext, ""+rinfo.msg, Toast.LENGTH_SHORT).show();
					}
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_eshopintro);
    	layoutInflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		// Order matters: initLayout needs the content view, layoutInflater must exist before
		// updateLayout builds the model buttons, and initData runs last because its reply fills
		// the views that initLayout looks up.
		Def.initAppData(mContext);
		initBar();//初始化标题栏
    	initLayout();
    	initData();
	}

	public void initBar() {
		// The guard stops a second call from building another bar manager, while the title is
		// still set on every call.
		if(sbmanager==null){
			sbmanager = new StyleBarManager(this);
			sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
			sbmanager.setTitleBarRightButton(R.drawable.buttonicon_cart, View.VISIBLE, barlistener);
		}
		sbmanager.setTitleBarText("商品详情");
	}

	/**
	 * 确认对话框，将商品添加到购物车中
	 * @param title
	 * @param info
	 * @param userid
	 * @param priceindex
	 * @param goodscount
	 */
	public void showAddCartDialog(String title, String info,
			final String userid, final int priceindex, final String goodscount) {
		try{
			// The negative button is labelled to add and the positive one to cancel; only the
			// negative button sends the request. Prefixing with "" shows a null title or message
			// as the text "null" rather than failing.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(""+title);
			builder.setMessage(""+info);
			
			builder.setNegativeButton("添加到购物车",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,final int which) {
							Toast.makeText(mContext, "正在添加到购物车,请稍候...", Toast.LENGTH_SHORT).show();
							doAddNetCart(userid,priceindex,goodscount);
						}
					});

			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(true);
			AlertDialog advdialog = builder.create();
			advdialog.show();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * 加入购物车
	 * @param mGoodsInfo 商品信息
	 * @param index 选择的型号类型
	 * @param countstr 购买数量字符串
	 * @param memberid 用户ID
	 */
	public void addtoCart(GoodsInfo mGoodsInfo, int index, String countstr,String memberid) {
		try{
			// Example: pricenew "12.5", count 3 and sendprice "5" give pricetotal 37.5 and a grand
			// total of 42.5. If a price fails to parse or index is out of range, the exception is
			// caught and no dialog appears.
			float price = Float.parseFloat(mGoodsPriceList.get(index).pricenew);
			float sendprice = Float.parseFloat(mGoodsInfo.sendprice);
			int count = NumberUtil.getInt(countstr);
			float pricetotal = price*count;
			String info = mGoodsInfo.name+","+mGoodsPriceList.get(index).intro+","
							+"共"+count+"个"+",一共"+pricetotal+"元"
							+"\n运费"+mGoodsInfo.sendprice+"元"
							+"\n共计"+(pricetotal+sendprice)+"元"
							+"\n是否添加入购物车?";
			// The raw count string, not the parsed count, is what the request later sends.
			showAddCartDialog("添加到购物车", info, memberid,index,countstr);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * 改变购买数量，从1~最大限量之间
	 * @param isadd 增加或减少
	 */
	public void changeBuyCount(boolean isadd) {
		// If mGoodsInfo is null, count stays 1 and the field is reset to "1".
		int count = 1;
		try{
		if(mGoodsInfo!=null){
			String countstr = goods_buycount.getText().toString();
			count = Integer.parseInt(countstr);
			if(isadd){
				count+=1;
			}else{
				count-=1;
			}
			// Example: text "5" and goodscount "5" with plus gives 6, clamped to 5; text "1" with
			// minus gives 0, raised to 1. The upper bound is goodscount itself, not the remaining
			// figure shown in goodsinfo_text3.
			if(count<1){
				count=1;
			}
			// If goodscount fails to parse, the count keeps its changed but unclamped value, which
			// is still written back below.
			int countmax = Integer.parseInt(mGoodsInfo.goodscount);
			if(count>countmax){
				count=countmax;
			}
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			goods_buycount.setText(""+count);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	public void initLayout() {
		goods_bigpic = (ImageView) findViewById(R.id.goods_bigpic);
		goods_title = (TextView) findViewById(R.id.goods_title);
		goods_money1 = (TextView) findViewById(R.id.goods_money1);
		goods_money2 = (TextView) findViewById(R.id.goods_money2);
		button_reduce = (Button) findViewById(R.id.button_reduce);
		goods_buycount = (TextView) findViewById(R.id.goods_buycount);
		button_plus = (Button) findViewById(R.id.button_plus);
		goods_goodspricelayout = (LinearLayout) findViewById(R.id.goods_goodspricelayout);
		detail_webView = (WebView) findViewById(R.id.detail_webView);
		
		button_addcart = (Button) findViewById(R.id.button_addcart);
		goodsinfo_text1 = (TextView) findViewById(R.id.goodsinfo_text1);
		goodsinfo_text2 = (TextView) findViewById(R.id.goodsinfo_text2);
		goodsinfo_text3 = (TextView) findViewById(R.id.goodsinfo_text3);
		
		// setFlags replaces all paint flags, so anti-aliasing is listed along with the
		// strike-through for the old price.
		goods_money2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		//设定监听
		button_reduce.setOnClickListener(buttonlistener);
		button_plus.setOnClickListener(buttonlistener);
		button_addcart.setOnClickListener(buttonlistener);
		
		IKAWebChromeClient wcc = new IKAWebChromeClient(this);
		IKAWebViewClient wvc = new IKAWebViewClient(this,true);
		detail_webView.setWebViewClient(wvc);
		detail_webView.setWebChromeClient(wcc);
		// JavaScript, plugins and script-opened windows are enabled so the item's HTML description
		// can run its own scripts.
		detail_webView.getSettings().setJavaScriptEnabled(true);
		detail_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		detail_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	}

	public void updateLayout() {
		try{
			if(mGoodsInfo!=null){
				goods_title.setText(mGoodsInfo.name);
				// Each load resets the quantity to 1.
				goods_buycount.setText("1");
				
				int goodscount = NumberUtil.getInt(mGoodsInfo.goodscount);
				int soldcount=NumberUtil.getInt(mGoodsInfo.soldcount);
				float sendprice = NumberUtil.getFloat(mGoodsInfo.sendprice);
				// A postage of zero shows the free-shipping text; any other value is shown as the
				// raw string from the server.
				if(sendprice==0){
					goodsinfo_text1.setText("卖家包邮");
				}else{
					goodsinfo_text1.setText("邮费"+mGoodsInfo.sendprice+"元");
				}
				
				goodsinfo_text2.setText("销量"+mGoodsInfo.soldcount+"笔");
				
				// Remaining stock is goodscount minus soldcount, for example 100 and 30 give 70.
				goodsinfo_text3.setText("剩余"+(goodscount-soldcount)+"件");
				
				EshopDataManager.getInstance(mContext).explainPricexmlData(mGoodsPriceList, mGoodsInfo.pricexml);
				
				if(mGoodsPriceList.size()>=1){
					for (int i = 0; i < mGoodsPriceList.size(); i++) {
						GoodsPriceInfo mGoodsPriceInfo = mGoodsPriceList.get(i);
						View mButton = getGoodsTypeButton(i,mGoodsPriceInfo);
						LinearLayout.LayoutParams mllp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						goods_goodspricelayout.addView(mButton, mllp);
						// The first model's prices are shown up front, matching the initial
						// mSelectedGoodsType of 0.
						if(i==0){
							//第一个自动选中
							goods_money1.setText(""+mGoodsPriceInfo.pricenew);
							goods_money2.setText(""+mGoodsPriceInfo.priceold);
						}
						
					}
				}
				
				ImageViewBaseParser ivbp = new ImageViewBaseParser(
						goods_bigpic) {
					@Override
					public void setImageViewBitmap(Message msg) {
						// After the base class sets the bitmap, the picture is cropped to fill the
						// view and a redraw is requested.
						super.setImageViewBitmap(msg);
						iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
						iview.postInvalidate();
					}
				};
				//按宽度调整图片高度
				if(goods_bigpic.getWidth()>100){
					ViewGroup.LayoutParams mLayoutParams = goods_bigpic.getLayoutParams();
					mLayoutParams.height = (int) (goods_bigpic.getWidth()*0.83076924f);
				}
				// The picture path from the server is relative and is joined to Def.mBaseUrl.
				NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl+mGoodsInfo.picurl, null, null, ivbp, "iconpic", true);
				
				// Loads an HTML template from assets and swaps its placeholder for the item's
				// intro HTML; the base URL lets relative links in that HTML resolve against the
				// server. Any exception here is caught, leaving the views set above in place.
				InputStream is = getAssets().open("rssitempage_news.html");
				String modeltext = StringUtil.getInputStreamText(is, "UTF-8");
				String fulldata = modeltext.replace("{$html_content}", mGoodsInfo.intro);
				detail_webView.loadDataWithBaseURL(Def.mBaseUrl, fulldata, "text/html", "UTF-8",null);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 获得型号类型按钮
	 * @param mGoodsPriceInfo 型号类型对象
	 */
	public View getGoodsTypeButton(int i,GoodsPriceInfo mGoodsPriceInfo) {
		// Inflated without a parent, since updateLayout supplies the layout params when it adds
		// the view.
		View mButtonLayout = layoutInflater.inflate(R.layout.button_eshopselect, null);
		Button mButton = (Button) mButtonLayout.findViewById(R.id.goodstypeButton);
		mButton.setText(mGoodsPriceInfo.intro);
		mButton.setOnClickListener(mGoodsSelectedListener);
		// Stored as a string so mGoodsSelectedListener can parse the index back.
		mButton.setTag(""+i);//保存按钮序号
		if(i==0){
			int dph = UIUtil.dip2px(mContext, 12);
			int dpw = UIUtil.dip2px(mContext, 16);
			// Padding is set after the background because setting a background drawable can
			// replace the view's padding.
			mButton.setBackgroundResource(R.drawable.infobox_bg2);
			mButton.setPadding(dpw, dph, dpw, dph);
		}
		return mButtonLayout;
	}
	/**
	 * 更新型号类型按钮，包括选中与不选中的状态
	 */
	public void updateGoodsTypeButtons(int index) {
		try{
			int dph = UIUtil.dip2px(mContext, 12);
			int dpw = UIUtil.dip2px(mContext, 16);
			// Each child is the inflated wrapper, so the button is looked up inside it; the
			// selected one gets the highlight background and shows its prices in the price labels.
			for (int i = 0; i < goods_goodspricelayout.getChildCount(); i++) {
				View mbuttonlayout = goods_goodspricelayout.getChildAt(i);
				Button mButton = (Button) mbuttonlayout.findViewById(R.id.goodstypeButton);
				if(i==index){
					//选中
					mButton.setBackgroundResource(R.drawable.infobox_bg2);
					GoodsPriceInfo mGoodsPriceInfo = mGoodsPriceList.get(i);
					goods_money1.setText(""+mGoodsPriceInfo.pricenew);
					goods_money2.setText(""+mGoodsPriceInfo.priceold);
				}else{
					mButton.setBackgroundResource(R.drawable.infobox_bg);
				}
				mButton.setPadding(dpw, dph, dpw, dph);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public void initData() {
		// Concatenating with "" turns a missing extra into the text "null", so goodsid is never
		// null.
		goodsid = "" + getIntent().getStringExtra("goodsid");
		loadNetData(goodsid);
	}
	public void loadNetData(String goodsid) {
		// Without a network, only a toast is shown and no request is sent, so the views stay
		// empty.
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String url = Def.mEshopGetgoodsinfo+"?goodsid="+goodsid;
			IKALog.v(TAG, "loadNetData_mEshopGetgoodsinfo="+url);
			// The reply goes to tbp under the tag "EshopGetgoodsinfo", with request headers built
			// by MakeHttpHead.
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "EshopGetgoodsinfo", false);
		} else {
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT)
					.show();
		}
	}
	public void doAddNetCart(String userid, int priceindex, String goodscount) {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// goodsid comes from the field set in initData, and priceindex is the chosen model's
			// position in mGoodsPriceList.
			String url = Def.mEshopAddtomart+"?userid="+userid
					+"&goodsid="+goodsid
					+"&priceindex="+priceindex
					+"&goodscount="+goodscount;
			IKALog.v(TAG, "loadNetData_mEshopAddtomart="+url);
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "doaddcart", false);
		} else {
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void exitPage() {
		this.finish();
		// Called right after finish so the closing screen uses the right-slide animations.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rb = false;
		// Only the first back press, with repeat count 0, closes the page and is consumed; held
		// repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitPage();
			rb = true;
		} else {
			rb = super.onKeyDown(keyCode, event);
		}
		return rb;
	}
}
