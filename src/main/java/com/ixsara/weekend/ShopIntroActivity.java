/*
 * Shows one shop's detail screen for the shop id passed in the launching intent, reading the shop
 * first from the local shop store. When the shop is found, it fills in price, address, phone, the
 * large picture, up to three article rows and the favourite mark. When it is missing, it fetches
 * the shop from the server, saves it to the database, and mHandler re-runs initData and initLayout
 * on the saved copy. Taps dial the phone, open the map, send a favourite request (or open login),
 * or open a share grid. initData must run before initBar and initLayout, because both read
 * mShopInfo.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.share.IKAShareManager;
import com.ixsara.share.ShareInfo;
import com.ixsara.util.IKALog;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.util.loader.ImageViewBaseParser;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.ShareListAdaper;
import com.ixsara.weekend.datamanager.CityDataService;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamanager.ShopDataService;
import com.ixsara.weekend.datamodel.CityInfo;
import com.ixsara.weekend.datamodel.ShopInfo;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class ShopIntroActivity extends Activity {

	public static final String TAG = "ShopIntroActivity";

	private LayoutInflater layoutInflater;

	StyleBarManager sbmanager = null;

	Activity mContext = null;

	WebView webview1 = null;

	int barid = 0;

	public String shopid = null;

	/**
	 * Null until initData finds the shop locally; the click handlers for phone, location and
	 * sharing all read it.
	 */
	public ShopInfo mShopInfo = null;
	LinearLayout linearlayout_root = null;
	ImageView imageView_shopbigpic = null;
	ImageView imagemark_favo = null;
	TextView TextView_price = null;
	TextView TextView_location = null;
	TextView TextView_phone = null;
	LinearLayout button_favo = null;
	LinearLayout button_share = null;

	LinearLayout linearlayout_articlelist = null;

	/**
	 * Handles the network reply for a shop that was not stored locally. It parses the shop list,
	 * saves it to the database, then signals mHandler so the screen is rebuilt from the database.
	 */
	TextBaseParser mTextParser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, final String data, String tag,
				boolean isFromNet) {

			Vector<ShopInfo> myshoplist = DataProviderManager.getInstance(
					ShopIntroActivity.this).getShopList(data);

			DataProviderManager.getInstance(ShopIntroActivity.this)
					.saveShopInfoList2DB(myshoplist);

			mHandler.sendEmptyMessage(0);
		}

	};


	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				// Re-reads the shop from the database that mTextParser just filled. The null check
				// stops a reply that still yields no shop from starting another fetch, so
				// initLayout cannot loop through its network branch.
				initData();
				if (mShopInfo != null)
					initLayout();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			super.handleMessage(msg);
		}

	};

	View.OnClickListener oclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The phone and location listeners are attached only when mShopInfo is non-null, so
			// these two branches can dereference it directly.
			if (v == TextView_phone) {
				Intent i = new Intent("android.intent.action.DIAL");
				i
						.setData(Uri.parse("tel:"
								+ mShopInfo.phonenumber));
				ShopIntroActivity.this.startActivity(i);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
			if (v == TextView_location) {
				Intent intent = new Intent();
				intent.setClass(mContext, DetailMapActivity.class);

				intent.putExtra("location_lon", mShopInfo.lon);
				intent.putExtra("location_lat",
						mShopInfo.lat);

				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}

			if (v == button_favo) {

				String memberid = Def.getMemberID(mContext);
				// A member id is treated as logged in only when it is longer than two characters;
				// for example "" or "0" sends the user to the login screen.
				if (memberid != null && memberid.length() > 2) {
					// The favourite button is wired even when the shop has not loaded, so this
					// request relies only on shopid, not on mShopInfo.
					doFavoshop(memberid, shopid);
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberLoginActivity.class);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.left_in,
							R.anim.left_out);

				}

			}
			if (v == button_share) {
				showPopupWindow();
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_shop);

		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Def.initAppData(mContext);

		// Sets shopid and mShopInfo, which initBar uses for the title and initLayout uses for its
		// choice between showing the data and fetching it.
		initData();

		initBar();
		initLayout();
	}

	public void initData() {
		// Concatenating with "" turns a missing extra into the four-letter text "null", so shopid
		// is never a null reference.
		shopid = "" + this.getIntent().getStringExtra("shopid");
		mShopInfo = ShopDataService.getInstance(mContext).getSingleShopInfo(
				shopid);
		Log.v(TAG, "shopid=" + shopid);
		if (mShopInfo != null) {
			Log.v(TAG, "mShopInfo=" + mShopInfo.shopname);

		}

	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		if (mShopInfo != null) {
			sbmanager.setTitleBarText("" + mShopInfo.shopname);
		} else
			sbmanager.setTitleBarText("店铺信息");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
		sbmanager.setTitleBarRightButton(R.drawable.buttonicon_message, View.GONE,
				barlistener);

	}

	/**
	 * Must run after setContentView, because it looks up views in the acti_shop layout. It can run
	 * a second time from mHandler; each run adds article rows again to linearlayout_articlelist.
	 */
	public void initLayout() {

		linearlayout_articlelist = (LinearLayout) findViewById(R.id.linearlayout_articlelist);
		
		imageView_shopbigpic = (ImageView) (findViewById(R.id.imageView_shopbigpic));
		TextView_price = (TextView) (findViewById(R.id.TextView_price));
		TextView_location = (TextView) (findViewById(R.id.TextView_location));
		TextView_phone = (TextView) (findViewById(R.id.TextView_phone));

		button_favo = (LinearLayout) (findViewById(R.id.button_favo));
		button_share = (LinearLayout) (findViewById(R.id.button_share));

		linearlayout_root = (LinearLayout) findViewById(R.id.linearlayout_root);
		imagemark_favo = (ImageView) findViewById(R.id.imagemark_favo);

		// Favourite and share are wired before the null check, so both stay clickable while the
		// shop is still loading.
		button_favo.setOnClickListener(oclick);
		button_share.setOnClickListener(oclick);

		if (mShopInfo != null) {
			// The stored data can hold the literal text "null"; it is replaced with an empty
			// string so the screen never shows that word. The fields are changed in place on
			// mShopInfo, so the later share text also sees "".
			if (mShopInfo.address == null
					|| mShopInfo.address.equalsIgnoreCase("null"))
				mShopInfo.address = "";

			if (mShopInfo.phonenumber == null
					|| mShopInfo.phonenumber.equalsIgnoreCase("null"))
				mShopInfo.phonenumber = "";

			TextView_price.setText("" + mShopInfo.avgprice);
			TextView_location.setText("" + mShopInfo.address);
			TextView_phone.setText("" + mShopInfo.phonenumber);

			TextView_location.setOnClickListener(oclick);
			TextView_phone.setOnClickListener(oclick);

			ImageViewBaseParser ivbp = new ImageViewBaseParser(
					imageView_shopbigpic) {

				@Override
				public void setImageViewBitmap(Message msg) {
					super.setImageViewBitmap(msg);
					if (iview != null) {
						iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}

			};
			// Image paths in the shop record are relative; Def.mBaseUrl is prefixed to build the
			// full URL. The parser switches to CENTER_CROP once the bitmap is set.
			NetLoader.getDefault(this).loadUrl(
					Def.mBaseUrl + mShopInfo.logobig, null, null, ivbp,
					"bigpic", true);
			
			
			//add shop lehuo article
			if (mShopInfo.islehuo > 0) {
				ShopArticleInfo sai = new ShopArticleInfo();
				sai.shoptag = "探店";
				sai.itemimageUrl =mShopInfo.logosmall;
				sai.titletext = mShopInfo.lehuotitle;
				sai.intro = mShopInfo.lehuointro;
				sai.link = mShopInfo.lehuoid;
				
				craeteArticlePage(sai);
			}
			if (mShopInfo.islehuo2 > 0) {
				ShopArticleInfo sai = new ShopArticleInfo();
				sai.shoptag = "探店";
				sai.itemimageUrl =mShopInfo.logosmall2;
				sai.titletext = mShopInfo.lehuotitle2;
				sai.intro = mShopInfo.lehuointro2;
				sai.link = mShopInfo.lehuoid2;
				
				craeteArticlePage(sai);
			}
			if (mShopInfo.islehuo3 > 0) {
				ShopArticleInfo sai = new ShopArticleInfo();
				sai.shoptag = "探店";
				sai.itemimageUrl =mShopInfo.logosmall3;
				sai.titletext = mShopInfo.lehuotitle3;
				sai.intro = mShopInfo.lehuointro3;
				sai.link = mShopInfo.lehuoid3;
				
				craeteArticlePage(sai);
			}
			
			updateFavMark();

		} else {
			// Fetches this single shop by id. mTextParser receives the reply and leads back to
			// initData and initLayout through mHandler.
			Toast.makeText(this, "读取中...请稍候", Toast.LENGTH_SHORT).show();
			NetLoader.getDefault(this).loadUrl(
					Def.mUrlGetsingleshop + "?shopid=" + shopid, null,
					new MakeHttpHead(mContext),  mTextParser, "netdata", true);
		}
	}

	public void updateFavMark() {
		if (mShopInfo != null && imagemark_favo != null) {
			// Only the value 1 shows the marked icon; 0 or any other value shows the unmarked one.
			if (mShopInfo.fav == 1)
				imagemark_favo.setImageResource(R.drawable.shop_favo_mark);
			else
				imagemark_favo.setImageResource(R.drawable.shop_favo);

		}
	}
	
	/**
	 * Holds the values for one article row; link carries the article id passed on to
	 * AticleItemActivity.
	 */
	public class ShopArticleInfo
	{
		  public String shoptag=null;
		  public String itemimageUrl =null;
		  public String titletext =null;
		  public String intro =null;
		  public String link =null;
	}
	
	public void craeteArticlePage(final ShopArticleInfo sai) {
		// Inflated with no parent, then attached only by the addView at the end. A null sai still
		// adds an empty row with no click action.
		View mArticlePageView=layoutInflater.inflate(
				R.layout.list_shoparticlechild, null);
		
		TextView shoptag_title=(TextView)(mArticlePageView.findViewById(R.id.shoptag_title));
		ImageView shopchild_itemimage = (ImageView) (mArticlePageView
				.findViewById(R.id.shopchild_itemimage));
		
		TextView article_titletext =(TextView)(mArticlePageView.findViewById(R.id.article_titletext));
		TextView article_titleintro=(TextView)(mArticlePageView.findViewById(R.id.article_titleintro));
		
		if (sai != null) {
			shoptag_title.setText(""+sai.shoptag);
			article_titletext.setText(""+sai.titletext);
			article_titleintro.setText(""+sai.intro);

			
			ImageViewBaseParser ivbp = new ImageViewBaseParser(
					shopchild_itemimage) {

				@Override
				public void setImageViewBitmap(Message msg) {
					super.setImageViewBitmap(msg);
					if (iview != null) {
						iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}

			};
			// The empty row is still added when sai is null, but no image is requested for it.
			NetLoader.getDefault(this).loadUrl(Def.mBaseUrl+sai.itemimageUrl, null,
					null, ivbp, "articlepic", true);

		
			  mArticlePageView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, AticleItemActivity.class);
						// String concatenation turns a null link into the text "null" rather than
						// passing a null extra.
						intent.putExtra("_lehuoid", ""+sai.link);
						startActivity(intent);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);

					}
		         });

		}
		linearlayout_articlelist.addView(mArticlePageView);

	}
	

	View.OnClickListener barlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tells the title-bar buttons apart by their string tag, so both buttons need a tag
			// set. The right button is created with View.GONE, and its branch does nothing.
			String viewtag = (String) v.getTag();

			if (viewtag.equals("titlebar_button_left")) {
				exitPage();

			}

			if (viewtag.equals("titlebar_button_right")) {

			}

		}

	};

	/**
	 * Back from the title bar and the hardware back key both come here, so they share the same
	 * slide-out animation.
	 */
	public void exitPage() {
		this.finish();
		this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean wasConsumed = false;
		// Only the first back event is consumed; repeats from a held key have a repeat count above
		// 0 and go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitPage();
			wasConsumed = true;
		} else {
			wasConsumed = super.onKeyDown(keyCode, event);
		}

		return wasConsumed;
	}

	PopupWindow mPopupWindow = null;

	/**
	 * Builds a new popup on every call and replaces the previous reference, which
	 * dismissPopupWindow later clears.
	 */
	public void showPopupWindow() {
		mPopupWindow = makePopupWindow(mContext);

		int[] xy = new int[2];
		RelativeLayout titlelayout = (RelativeLayout) findViewById(R.id.titlebar_layout);
		titlelayout.getLocationOnScreen(xy);
		Log.v(TAG, "x=" + xy[0] + "," + xy[1]);

		// Places the popup's top-left corner at the title bar's bottom-left corner; for example, a
		// bar at screen (0, 50) that is 96 pixels tall puts the popup at (0, 146).
		mPopupWindow.showAtLocation(linearlayout_root, Gravity.LEFT | Gravity.TOP,
				xy[0], xy[1] + titlelayout.getHeight());

	}

	public void dismissPopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	public PopupWindow makePopupWindow(Context cx) {

		PopupWindow window;

		window = new PopupWindow(cx);

		View contentView = LayoutInflater.from(cx).inflate(
				R.layout.popwindow_citylist, null);
		final GridView gridView_citylist = (GridView) contentView
				.findViewById(R.id.gridView_citylist);

		Vector<CityInfo> clist = CityDataService.getInstance(cx)
				.loadCityList();

		ShareListAdaper cla = new ShareListAdaper(cx);
		gridView_citylist.setAdapter(cla);

		gridView_citylist.setOnItemClickListener(oicl_citylist);

		// Full width and wrap-content height make the grid span the screen under the title bar.
		window.setWindowLayoutMode(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		window.setContentView(contentView);
		// With a background drawable set, an outside-touchable popup can be dismissed by touching
		// outside it, and the focusable flag routes key events such as back to the popup.
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.space));
		IKALog.v(TAG, "makePopupWindow=" + contentView.getWidth() + ","
				+ contentView.getHeight() + "=" + clist.size());

		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;

	}

	/**
	 * Runs when a share target is picked in the popup grid. The popup is dismissed for every tap,
	 * even when mShopInfo is null or the position maps to no target.
	 */
	AdapterView.OnItemClickListener oicl_citylist = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(mShopInfo!=null)
			{
				ShareInfo sinfo = new ShareInfo();
				sinfo.mTitle = "" + mShopInfo.shopname;
				// The shared link points at the shop's first article through lehuoid, and the
				// address comes from the value already normalised by initLayout.
				sinfo.mUrl=Def.mSystemUrl+"/getmetrolehuoartcle.php?lehuoid="+mShopInfo.lehuoid;
				sinfo.mDescript = mShopInfo.shopname
						+ "这店不错,地址是"+mShopInfo.address+" @郑州乐活"+sinfo.mUrl;
				sinfo.mImageUrl = Def.mBaseUrl + mShopInfo.logobig;
				// the tapped grid position selects the share target
				switch (position) {
				case 0:
					IKAShareManager.getInstance(mContext).shareInfo(2, sinfo);

					break;
				case 1:
					IKAShareManager.getInstance(mContext).shareInfo(1, sinfo);
					break;
				case 2:
					IKAShareManager.getInstance(mContext).shareInfo(0, sinfo);

					break;
				case 3:
					IKAShareManager.getInstance(mContext).shareInfo(3, sinfo);

					break;
				case 4:
					IKAShareManager.getInstance(mContext).shareInfo(5, sinfo);

					break;
				case 5:
					IKAShareManager.getInstance(mContext).shareInfo(6, sinfo);

					break;

				default:

				}
				
			}


			dismissPopupWindow();

		}
	};

	/**
	 * Sends the favourite request as a GET with member and shop ids in the query string. tbp_favo
	 * reads the reply and reports back through mHandler_favo.
	 */
	public void doFavoshop(String memberid, String shopid) {
		String url = Def.mURLDofavoshop + "?type=do&memberid=" + memberid
				+ "&shopid=" + shopid;
		Log.v(TAG, "LoginNet=" + url);

		NetLoader.getDefault(this).loadUrl(url, null,
				new MakeHttpHead(mContext),  tbp_favo, "loadNetData", false);
	}

	TextBaseParser tbp_favo = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, final String data, String tag,
				boolean isFromNet) {

			try {
				// Expects an XML reply whose "retuncode" element holds "0" on success. If that
				// element is absent, no message is sent and the user sees nothing.
				BXmlElement root = BXmlDriver.loadXML(data);

				BXmlElement codebxml = root.getElement("retuncode");
				if (codebxml != null) {

					if (("" + codebxml.getChildContents()).equals("0")) {
						Message msg = new Message();
						msg.what = 0;
						mHandler_favo.sendMessage(msg);

					} else {

						// On a non-zero code, the "msg" element's text becomes the failure reason.
						// A missing "msg" element throws here and ends in the catch below with an
						// empty reason.
						BXmlElement msgbxml = root.getElement("msg");

						String msginfo = "" + msgbxml.getChildContents();
						Message msg = new Message();
						msg.what = 1;
						msg.obj = msginfo;
						mHandler_favo.sendMessage(msg);

					}

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				// Any parse failure is shown as a failed favourite with an empty reason instead of
				// being dropped without a message.
				mHandler_favo.sendMessage(mHandler_favo.obtainMessage(1, ""));
			}
		}
	};

	Handler mHandler_favo = new Handler()

	{

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				Toast.makeText(ShopIntroActivity.this, "收藏成功", Toast.LENGTH_SHORT)
						.show();
				// On success the local store, the in-memory shop and the icon are all set to
				// favourited, so the mark stays after the screen is reopened from the database.
				ShopDataService.getInstance(mContext).favShopItem(shopid, 1);
				if (mShopInfo != null) {
					mShopInfo.fav = 1;
					updateFavMark();
				}

				break;
			case 1:
				// msg.obj carries the server's message, or an empty string when parsing failed.
				Toast.makeText(ShopIntroActivity.this,
						"收藏失败:" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}

			super.handleMessage(msg);
		}
	};

}
