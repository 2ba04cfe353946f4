/*
 * Shows the user's shopping cart from the server and walks them through placing an order for it.
 * Every network request goes through NetLoader with the shared parser tbp, which tells replies
 * apart by a string tag and turns each one into a numbered message for mHandler. The handler then
 * updates the totals, shows toasts or opens the next dialog. Checkout runs as a chain: a note
 * dialog, then an address list fetched fresh, then either an order request or an add-address
 * dialog that reloads the list. The three dialogs share the single field mLocationListDialog, and
 * each one dismisses whichever dialog is still showing before it opens.
 */
package com.ixsara.weekend.eshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.eshop.adapter.LocationListAdaper;
import com.ixsara.weekend.eshop.adapter.MartListAdaper;
import com.ixsara.weekend.eshop.datamanager.EshopDataManager;
import com.ixsara.weekend.eshop.datamodel.AddressInfo;
import com.ixsara.weekend.eshop.datamodel.MartGoodsInfo;
import com.ixsara.weekend.task.datamodel.ResultInfo;
import com.ixsara.weekend.utils.NumberUtil;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

//购物车

public class EshopMartListActivity extends Activity {
	
	public static final String TAG = "EshopMartListActivity";

	StyleBarManager sbmanager = null;
	
	/**
	 * Set to this activity in onCreate and used as the Context for toasts, loaders and Def
	 * lookups.
	 */
	Activity mContext = null;
	
	ListView zhoubian_listview = null;
	
	/**
	 * Replaced whole by each cart reply; the handler's case 0 reads it to fill the list and the
	 * totals.
	 */
	Vector<MartGoodsInfo> mMartGoodsInfo = null;
	
	/**
	 * Replaced by each address-list reply; showLocationListDialog then appends one empty
	 * AddressInfo at the end as the add-new-address entry.
	 */
	Vector<AddressInfo> mAddressInfoList = null;
	
	TextView goods_money1 = null;
	
	TextView goods_money2 = null;
	
	Button button_doshopping = null;
	
	/**
	 * Holds whichever of the note, address-list or add-address dialogs was opened last.
	 */
	AlertDialog mLocationListDialog = null;
	
	/**
	 * Inflated by showAddLocationDialog; checkLocation reads the entered fields from it, so that
	 * dialog must exist before checkLocation is called.
	 */
	View addLocationView = null;
	
	/**
	 * Set from a successful order reply and passed as an extra to the order details screen.
	 */
	String orderid = null;
	
	/**
	 * Tells the title bar buttons apart by their view tag; only the left (back) button is handled.
	 */
	View.OnClickListener barlistener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			String tag=(String)v.getTag();
			if(tag.equals("titlebar_button_left"))
			{
				exitPage();
			}
		}
	};
	
	View.OnClickListener bottonslistener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			if(v == button_doshopping)
			{	
				showMessageDialog();
				
			}
		}
	};
	
	EditText editText_message = null;
	/**
	 * Note for the seller, kept across dialogs so that reopening the note dialog shows the
	 * previous text; an empty string means no note.
	 */
	String buyermessage = null;
	
	/**
	 * Handles a tap in the address list. The last row is the add entry, so any index below size -
	 * 1 is a real address and places the order, and the last index opens the add-address dialog.
	 * Example: two saved addresses give a list of three, so which 0 and 1 place the order and
	 * which 2 adds an address.
	 */
	DialogInterface.OnClickListener docl_locationlist = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(mAddressInfoList != null)
			{
				if (which < (mAddressInfoList.size() - 1))
				{
					AddressInfo mAddressInfo = mAddressInfoList.get(which);
					Toast.makeText(mContext, "正在生成订单,请稍候...", Toast.LENGTH_SHORT).show();
					doShoping(Def.getMemberID(mContext),mAddressInfo.location,mAddressInfo.phone,mAddressInfo.username,buyermessage);
				}
				else {
					showAddLocationDialog();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_eshopmartlist);
		Def.initAppData(mContext);
		// The bar, views and listeners are set up before initData starts the cart request, so the
		// views exist when the reply reaches the handler.
		initBar();
		initLayout();
		initData();
	}

	public void initBar()
	{
		if(sbmanager == null){
			sbmanager = new StyleBarManager(this);
			sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
		}
		sbmanager.setTitleBarText("购物车");
	}
	
	public void initLayout()
	{
		zhoubian_listview = (ListView)findViewById(R.id.zhoubian_listview);
		goods_money1 = (TextView)findViewById(R.id.goods_money1);
		goods_money2 = (TextView)findViewById(R.id.goods_money2);
		button_doshopping= (Button)findViewById(R.id.button_doshopping);
		button_doshopping.setOnClickListener(bottonslistener);
	}
	
	/**
	 * First step of checkout: asks for an optional note, and both buttons store the note and go on
	 * to fetch the address list.
	 */
	public void showMessageDialog()
	{
		try {
			if (mLocationListDialog != null) {
				if (mLocationListDialog.isShowing()) {
					mLocationListDialog.dismiss();
					mLocationListDialog = null;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("备注留言");
			LayoutInflater factory = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View convertView = factory.inflate(
					R.layout.eshop_ordermessage, null);
			editText_message = (EditText)convertView.findViewById(R.id.editText_message);
			if(!TextUtils.isEmpty(buyermessage))
			{
				if(editText_message != null)
				{
					editText_message.setText(buyermessage);
				}
			}
			builder.setView(convertView);
			// Not cancelable, so the user can only leave through one of the two buttons, and each
			// of them continues the checkout.
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try 
							{	
								// The note is read when 确定 is pressed; if reading it fails, the
								// previous note is kept and checkout still goes on.
								buyermessage = editText_message.getText().toString()+"";//备注留言
							} 
							catch (Exception e)
							{
								e.printStackTrace();
							}
							dialog.dismiss();
							checkLocationList();
						}
					});
			builder.setNegativeButton("无备注",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// 无备注 clears any earlier note, so doShoping sends the order without a
							// message parameter.
							buyermessage = "";// 备注留言
							dialog.dismiss();
							checkLocationList();
						}
					});
			mLocationListDialog = builder.create();
			mLocationListDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 加载地址列表，列表的最后一项是添加新地址的入口
	 * */
	public void checkLocationList()
	{
		{
			String userid = Def.getMemberID(mContext);
			loadNetLocationList(userid);
		}
	}
	
	/**
	 * 显示地址列表
	 * */
	public void showLocationListDialog()
	{
		try {
			if (mLocationListDialog != null) {
				if (mLocationListDialog.isShowing()) {
					mLocationListDialog.dismiss();
					mLocationListDialog = null;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择地址");
			// A null list, for example when no reply has arrived, is treated as empty so the
			// dialog still shows the add entry.
			if (mAddressInfoList == null) {
				mAddressInfoList = new Vector<AddressInfo>();
			} 
			if (mAddressInfoList.size() > 0) {
				// An entry with a null id is taken to be the add entry already appended, so
				// showing the list again without a new reply does not add a second one.
				if (mAddressInfoList.get(mAddressInfoList.size() - 1).id != null)
				{
					mAddressInfoList.add(new AddressInfo());
				}
			} else {

				mAddressInfoList.add(new AddressInfo());
			}
			LocationListAdaper sadaper = new LocationListAdaper(this,
					mAddressInfoList);

			// The same docl_locationlist listener serves every showing of the list and reads
			// mAddressInfoList at the time of the tap.
			builder.setAdapter(sadaper, docl_locationlist);

			builder.setCancelable(true);
			mLocationListDialog = builder.create();
			mLocationListDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示添加新地址的dialog
	 * **/
	public void showAddLocationDialog()
	{
		try {
			if (mLocationListDialog != null) {
				if (mLocationListDialog.isShowing()) {
					mLocationListDialog.dismiss();
					mLocationListDialog = null;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("添加新地址");

			// A new view is inflated each time, so the fields start empty and addLocationView
			// points at the dialog now showing.
			addLocationView = createAddLocationView();
			builder.setView(addLocationView);
			builder.setNegativeButton("添加新地址",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// When validation fails, checkLocation has already shown its toast and
							// returns null, so no request is sent.
							AddressInfo mAddressInfo = checkLocation();
							if (mAddressInfo != null) {

								Toast
										.makeText(mContext,
												"正在添加新地址,请稍候...",
												Toast.LENGTH_SHORT).show();
								addNetLocation(Def.getMemberID(mContext),
										mAddressInfo.username,
										mAddressInfo.location, mAddressInfo.phone);
							}
						}
					});

			// Cancel goes back to the address list built from the list already held, without a new
			// request.
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							showLocationListDialog();
						}
					});
			builder.setCancelable(true);
			mLocationListDialog = builder.create();
			mLocationListDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View createAddLocationView()
	{
		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return factory.inflate(
				R.layout.eshop_addlocation, null);
	}
	
	/**
	 * Checks name, then phone, then address, in that order. The first empty field shows its own
	 * toast and yields null; otherwise a new AddressInfo holding the three values is returned. Any
	 * exception, such as addLocationView being null, also yields null.
	 */
	public AddressInfo checkLocation()
	{
		AddressInfo info = null;
		try {
			EditText editText_name = (EditText) addLocationView
					.findViewById(R.id.editText_name);
			EditText editText_phone = (EditText) addLocationView
					.findViewById(R.id.editText_phone);
			EditText editText_location = (EditText) addLocationView
					.findViewById(R.id.editText_location);
			if (editText_name != null
					&& !TextUtils.isEmpty(editText_name.getText().toString())) {
				String name = editText_name.getText().toString();
				if (editText_phone != null
						&& !TextUtils.isEmpty(editText_phone
								.getText().toString())) {
					String phone = editText_phone.getText().toString();
					if (editText_location != null
							&& !TextUtils.isEmpty(editText_location
									.getText().toString())) {
						String location = editText_location.getText()
								.toString();
						
						info = new AddressInfo();
						info.username = name;
						info.phone = phone;
						info.location = location;

					} else {
						Toast.makeText(this, "收件人地址不能为空", Toast.LENGTH_SHORT)
								.show();
						info = null;
					}
				} else {
					Toast.makeText(this, "收件人电话不能为空", Toast.LENGTH_SHORT)
							.show();
					info = null;
				}
			} else {
				Toast.makeText(this, "收件人姓名不能为空",
						Toast.LENGTH_SHORT).show();
				info = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		} 
		return info;
	}
	
	/**
	 * Requests the saved addresses for the user, and the reply comes back to tbp with tag
	 * getLocationlist. Without a network only a toast is shown, and the checkout chain stops here.
	 */
	public void loadNetLocationList(String userid)
	{
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String url = Def.mEshopGetlocationlist+"?userid="+userid;
			IKALog.v(EshopMartListActivity.TAG,"loadNetData_mEshopGetlocationlist="+url);
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "getLocationlist", false);

		} else {
			Toast.makeText(
					this,
					"您的网络暂无连接,无法获得实时数据.请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void addNetLocation(String userid,String username,String location,String phone)
	{
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// The free-text fields go through Def.encode before being put in the query; userid is
			// added as it is.
			String url = Def.mEshopAddlocation+"?userid="+userid+"&username="+Def.encode(username)+"&location="+Def.encode(location)+"&phone="+Def.encode(phone);
			IKALog.v(EshopMartListActivity.TAG,"loadNetData_mEshopAddlocation="+url);
			// The reply tag addLocation makes the handler fetch and show the address list again.
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "addLocation", false);

		} else {
			Toast.makeText(
					this,
					"您的网络暂无连接,无法处理您的操作.请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}
	public void initData()
	{
		String userid = Def.getMemberID(mContext);
			loadNetData(userid);
	}
	
	/**
	 * Reply tag Getmartlist: a non-empty cart yields message 0, and an empty or unreadable one
	 * yields messages 1 and 3.
	 */
	public void loadNetData(String userid)
	{
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String url = Def.mEshopGetmartlist+"?userid="+userid;
			IKALog.v(EshopMartListActivity.TAG,"loadNetData_mEshopGetmartlist="+url);
		
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "Getmartlist", false);

		} else {
			Toast.makeText(
					this,
					"您的网络暂无连接,无法获得实时数据.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Places the order for the cart with the chosen address; the reply tag doShoping leads to
	 * message 12 on success or to a toast on failure.
	 */
	public void doShoping(String userid,String location,String phone,
			String name,String message)
	{
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String url = null;
			// When the note is null or empty, the message parameter is left out entirely rather
			// than sent blank.
			if(TextUtils.isEmpty(message))
			{
				url = Def.mEshopDodingdan+"?userid="+userid+"&location="+Def.encode(location)
				+"&phone="+Def.encode(phone)+"&name="+Def.encode(name);
			}
			else {
				url = Def.mEshopDodingdan+"?userid="+userid+"&location="+Def.encode(location)
				+"&phone="+Def.encode(phone)+"&name="+Def.encode(name)+"&message="+Def.encode(message);
			}
			
			IKALog.v(EshopMartListActivity.TAG,"loadNetData_mEshopDodingdan="+url);
		
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "doShoping", false);

		} else {
			Toast.makeText(
					this,
					"您的网络暂无连接,无法获得实时数据.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks the server to remove one cart entry; the reply tag delmart reloads the cart on success.
	 */
	public void deleteNetData(String martid)
	{
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String userid = Def.getMemberID(mContext);
			String url = Def.mEshopDelmart+"?userid="+userid+"&&martid="+martid;
			IKALog.v(EshopMartListActivity.TAG,"loadNetData_mEshopDelmart="+url);
			NetLoader.getDefault(this).loadUrl(url, null,
					new MakeHttpHead(mContext), tbp, "delmart", false);

		} else {
			Toast.makeText(
					this,
					"您的网络暂无连接.请稍候再试",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void deleteMartOne(String martid)
	{
		deleteNetData(martid);
	}
	
	/**
	 * Shared reply parser for every request in this activity; it only parses and posts messages,
	 * leaving view changes to mHandler.
	 */
	TextBaseParser tbp = new TextBaseParser(){
		
		public void parsetTextData(String url, String data, String tag, boolean needCache) {
			if ("Getmartlist".equals(tag))
			{
				mMartGoodsInfo = EshopDataManager.getInstance(mContext)
						.explainMartGoodsInfoListData(data);
				
				// Message 1 shows the no-data toast and message 3 clears the list view, so both
				// are sent for an empty cart.
				if(mMartGoodsInfo != null && mMartGoodsInfo.size() >0)
				{
					mHandler.sendEmptyMessage(0);
				}
				else {
					mHandler.sendEmptyMessage(1);
					mHandler.sendEmptyMessage(3);
				}
			}
			if ("delmart".equals(tag))
			{
				ResultInfo mResultInfo = EshopDataManager.getInstance(mContext)
				.explainResultInfoData(data);
				// A returned code of 0 means success; the cart is then requested again so that the
				// list and totals match the server.
				if(mResultInfo.retuncode == 0)//retuncode为0表示成功
				{
					String userid = Def.getMemberID(mContext);
					loadNetData(userid);
					Message msg = new Message();
					msg.obj = "删除完毕";
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
				else {
					Message msg = new Message();
					msg.obj = "删除失败,请稍后重试";
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
			// The address list is stored before message 10, so the dialog built by the handler
			// sees the new list.
			if ("getLocationlist".equals(tag))
			{
				mAddressInfoList = EshopDataManager.getInstance(mContext)
						.explainAddressInfoListData(data);
				
				mHandler.sendEmptyMessage(10);
			}
			
			// The result is parsed but not checked; message 11 fetches the list again whether or
			// not the address was added.
			if ("addLocation".equals(tag))
			{
				EshopDataManager.getInstance(mContext)
						.explainResultInfoData(data);
				
				// 重新获取一次列表
				mHandler.sendEmptyMessage(11);
			}
			
			if ("delLocation".equals(tag))
			{
				EshopDataManager.getInstance(mContext)
						.explainResultInfoData(data);
				
				// 重新获取一次列表
				mHandler.sendEmptyMessage(11);
			}
			
			if ("doShoping".equals(tag))
			{
				ResultInfo mResultInfo = EshopDataManager.getInstance(mContext)
						.explainResultInfoDataMore(data);
				
				// orderid is stored before message 12 is sent, because the handler reads it to
				// start the details screen.
				if(mResultInfo.retuncode == 0)
				{
					orderid = mResultInfo.orderid;
					Message msg = new Message();
					msg.obj = "订单已生成";
					msg.what = 12;
					mHandler.sendMessage(msg);
				}
				else {
					Message msg = new Message();
					msg.obj = "订单数据有误,请稍后再试";
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}
	};

    /**
     * Bound to the thread that creates the activity, so every view change coming from a reply runs
     * there. Message codes: 0 cart loaded, 1 empty-cart toast, 2 toast of msg.obj, 3 clear cart,
     * 10 show addresses, 11 reload addresses, 12 order created.
     */
    Handler mHandler = new Handler() {
    	
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// Fills the list and recomputes both totals from the current mMartGoodsInfo.
			case 0:
			{
				if(mMartGoodsInfo != null)
				{
					MartListAdaper sadaper = new MartListAdaper(EshopMartListActivity.this, mMartGoodsInfo);
					zhoubian_listview.setAdapter(sadaper);
					float countmoney = 0;
					float countallmoney = 0;
					// Counts and prices arrive as strings and go through NumberUtil; countmoney
					// sums the goods only, while countallmoney also adds each entry's sendprice.
					for(int i=0 ; i<mMartGoodsInfo.size() ; i++)
					{
						MartGoodsInfo mMginfo = mMartGoodsInfo.get(i);
						int goodscount = NumberUtil.getInt(mMginfo.goodscount);
						float sendprice = NumberUtil.getFloat(mMginfo.sendprice);
						float price = NumberUtil.getFloat(mMginfo.pricexml);
						countmoney += (goodscount*price);
						// Example: entries of 2 × 10.0 with sendprice 5 and 1 × 3.5 with sendprice
						// 0 give countmoney 20 then 23.5, and countallmoney 25 then 28.5.
						countallmoney = (goodscount*price)+countallmoney+sendprice;
					}
					goods_money1.setText("总计 : "+countallmoney+"元");
					goods_money2.setText("商品金额 : "+countmoney+"元");
					// The button shows the number of cart entries, not the sum of their goods
					// counts.
					button_doshopping.setText("结算("+mMartGoodsInfo.size()+")");
				}
				else {
					goods_money1.setText("总计 : 0.00元");
					goods_money2.setText("商品金额 : 0.00元");
					button_doshopping.setText("结算");
				}
				
			}
				break;
			case 1:
			{
				goods_money1.setText("总计 : 0.00元");
				goods_money2.setText("商品金额 : 0.00元");
				button_doshopping.setText("结算");
				Toast.makeText(EshopMartListActivity.this,"无数据,请下订单后再查看",Toast.LENGTH_SHORT).show();
			}
				break;
			case 2:
			{
				Toast.makeText(EshopMartListActivity.this,""+msg.obj,Toast.LENGTH_SHORT).show();
			}
				break;
			case 3:
			{
				//没有商品了
				goods_money1.setText("总计 : 0.00元");
				goods_money2.setText("商品金额 : 0.00元");
				button_doshopping.setText("结算");
				// The list adapter is cleared too, so rows from an earlier cart do not remain
				// after the cart empties.
				zhoubian_listview.setAdapter(null);
			}
			break;
			case 10:// 地址列表已获取
			{
				showLocationListDialog();
			}
				break;
			case 11:// 地址有变动
			{
				//重新获取地址列表后再次显示
				checkLocationList();
			}
				break;
			// Opens the order details for the new order with a slide animation and closes the
			// cart, so going back from the details does not return here.
			case 12:
			{
				Toast.makeText(EshopMartListActivity.this,""+msg.obj,Toast.LENGTH_SHORT).show();
				//跳转的订单详情
				Intent intent = new Intent();
				intent.setClass(mContext, EshopOrderInfoActivity.class);
				intent.putExtra("orderid", ""+orderid);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				exitPage();
			}
			break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 退出被加载的页面
	 * */
	public void exitPage()
	{
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	/**
	 * The first back press closes the screen with the same animation as the title bar button;
	 * repeat events from a held key go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
