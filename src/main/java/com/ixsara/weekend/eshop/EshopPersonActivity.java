/*
 * Shows a user centre screen whose expandable list holds two groups: saved addresses in group 0
 * and orders in group 1. Requests go out through NetLoader, each with a tag, and all replies come
 * back to the one parser, which picks a branch by that tag. The order and address branches refill
 * the shared Vectors handed to the adapter and post message 0 to refresh the list. Adding or
 * deleting an address posts message 11, which reloads the address list. The dialog fields keep
 * state between opening a dialog and its button or menu handlers.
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.eshop.adapter.OrderInfoListAdaper;
import com.ixsara.weekend.eshop.datamanager.EshopDataManager;
import com.ixsara.weekend.eshop.datamodel.AddressInfo;
import com.ixsara.weekend.eshop.datamodel.OrderInfo;
import com.ixsara.weekend.task.datamodel.MainTaskInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

/**
 * Both groups are always expanded and cannot be collapsed, and a child click is routed by its
 * group position.
 */
public class EshopPersonActivity extends Activity {
	public static final String TAG = "EshopPersonActivity";

	// 顶部标题栏管理类对象
	StyleBarManager sbmanager = null;
	/**
	 * Holds this activity so that the anonymous listeners, parser and handler can use it as their
	 * Context.
	 */
	Activity mContext = null;

	ExpandableListView zhoubian_listview = null;

	// 任务信息
	MainTaskInfo mMainTaskInfo = null;
	/**
	 * These two Vectors are passed to the adapter's constructor, and the parser refills them in
	 * place rather than replacing them.
	 */
	Vector<OrderInfo> mOrderInfoList = new Vector<OrderInfo>();
	Vector<AddressInfo> mAddressInfoList = new Vector<AddressInfo>();
	OrderInfoListAdaper mOrderInfoListAdaper = null;

	/**
	 * 顶部标题栏 监听器
	 */
	View.OnClickListener barlistener = new View.OnClickListener() {
		public void onClick(View v) {
			String str = (String) v.getTag();
			if (str.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};

	/**
	 * 文字解析类
	 */
	TextBaseParser tbp = new TextBaseParser() {
		// Each tag matches at most one branch, so a reply runs a single block; a tag matching none
		// of them is ignored.
		public void parsetTextData(String url, String rev, String tag,
				boolean isLocaled) {
			if ("loadNetDataAddress".equals(tag)) {
				Vector<AddressInfo> tmpInfoList = EshopDataManager.getInstance(
						mContext).explainAddressInfoListData(rev);

				mAddressInfoList.removeAllElements();
				// The size is read once before the loop because remove(0) shrinks tmpInfoList; the
				// loop moves every parsed item across in order and leaves the temporary list
				// empty.
				int size = tmpInfoList.size();
				for (int i = 0; i < size; i++) {
					AddressInfo tmpinfo = tmpInfoList.remove(0);
					mAddressInfoList.add(tmpinfo);
				}

				// 列表末尾保留一个空项,作为"添加新地址"入口
				if (mAddressInfoList.size() > 0) {
					// A real address is expected to carry a non-null id, so a null id on the last
					// item means the placeholder is already there. With 2 parsed addresses the
					// list becomes 3 entries, the third being the empty "add" entry, and an empty
					// reply still gives 1 entry.
					if (mAddressInfoList.get(mAddressInfoList.size() - 1).id != null) {
						mAddressInfoList.add(new AddressInfo());
					}
				} else {
					mAddressInfoList.add(new AddressInfo());
				}

				// The list is refreshed through the handler instead of here, so the adapter is
				// notified on the thread that owns the handler.
				mHandler.sendEmptyMessage(0);
			}

			if ("loadNetDataOrder".equals(tag)) {
				Vector<OrderInfo> tmpInfoList = EshopDataManager.getInstance(
						mContext).explainOrderInfoListData(rev);

				mOrderInfoList.removeAllElements();
				int size = tmpInfoList.size();
				for (int i = 0; i < size; i++) {
					OrderInfo tmpinfo = tmpInfoList.remove(0);
					mOrderInfoList.add(tmpinfo);
				}

				mHandler.sendEmptyMessage(0);
			}

			if ("addLocation".equals(tag)) {
				EshopDataManager.getInstance(mContext).explainResultInfoData(
						rev);

				// The parsed result is not checked here; message 11 reloads the whole address list
				// so the screen shows the server's current state after an add.
				mHandler.sendEmptyMessage(11);
			}
			
			if ("delLocation".equals(tag)) {
				EshopDataManager.getInstance(mContext).explainResultInfoData(
						rev);

				mHandler.sendEmptyMessage(11);
			}
		}
	};

	/**
	 * Created as a field initializer, so it binds to the looper of the thread that constructs the
	 * activity. Message 0 refreshes both groups after either load, and 11 triggers an address
	 * reload.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mOrderInfoListAdaper.notifyDataSetChanged();
				break;
			case 11:
				loadNetDataAddress();
				break;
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
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.acti_eshopcenterlist);
		// Runs before initData, whose requests read the member id through Def.
		Def.initAppData(mContext);
		initBar();
		initLayout();
		initData();
	}

	/**
	 * 初始化标题条
	 */
	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
		sbmanager.setTitleBarText("用户中心");
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		loadNetDataOrder();
		loadNetDataAddress();
	}

	/**
	 * 初始化页面布局
	 */
	public void initLayout() {
		zhoubian_listview = (ExpandableListView) findViewById(R.id.zhoubian_listview);

		zhoubian_listview.setGroupIndicator(null);
		mOrderInfoListAdaper = new OrderInfoListAdaper(this, mOrderInfoList,
				mAddressInfoList);
		zhoubian_listview.setAdapter(mOrderInfoListAdaper);
		// Expanding both groups up front is needed because the group click listener below blocks
		// any expand or collapse by the user.
		zhoubian_listview.expandGroup(0);
		zhoubian_listview.expandGroup(1);
		zhoubian_listview.setOnChildClickListener(mOnChildClickListener);
		zhoubian_listview
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the group click, so ExpandableListView never
						// toggles the group.
						return true;
					}
				});
	}

	public void loadNetDataOrder() {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String userid = Def.getMemberID(mContext);
			// The user id is appended to the query without encoding, unlike the fields sent by
			// addNetLocation.
			String url = Def.mEshopGetdingdanlist + "?userid=" + userid;
			IKALog.v(TAG, "loadNetData_mEshopGetdingdanlist=" + url);

			NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext),
					tbp, "loadNetDataOrder", false);

		} else {
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void loadNetDataAddress() {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			String userid = Def.getMemberID(mContext);
			String url = Def.mEshopGetlocationlist + "?userid=" + userid;
			IKALog.v(TAG, "loadNetData_mEshopGetlocationlist=" + url);

			NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext),
					tbp, "loadNetDataAddress", false);

		} else {
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.",
					Toast.LENGTH_SHORT).show();
		}
	}

	ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			if (groupPosition == 0) {
				// The last child of group 0 is always the placeholder added by the parser. With 3
				// entries, children 0 and 1 open the delete menu and child 2 opens the add dialog.
				if (childPosition < mAddressInfoList.size() - 1) {
					AddressInfo mAddressInfo = mAddressInfoList
							.get(childPosition);
					showLocationListDialog(mAddressInfo.id);
				} else {
					showAddLocationDialog();
				}
			}

			if (groupPosition == 1) {
				// Group 1 children map one to one onto mOrderInfoList indexes.
				OrderInfo mOrderInfo = mOrderInfoList.get(childPosition);
				Intent intent = new Intent();
				intent.setClass(mContext, EshopOrderInfoActivity.class);
				intent.putExtra("orderid", "" + mOrderInfo.id);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
			return true;
		}
	};

	/**
	 * A single field serves both the add dialog and the delete menu, so opening either one first
	 * dismisses the other if it is showing.
	 */
	AlertDialog mLocationListDialog = null;
	View addLocationView = null;
	// 菜单对话框所操作的地址id
	String mSelectedLocationId = null;

	public void showAddLocationDialog() {
		try {
			if (mLocationListDialog != null && mLocationListDialog.isShowing()) {
				mLocationListDialog.dismiss();
				mLocationListDialog = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("添加新地址");
			// Kept in a field because checkLocation reads the input fields from this same view
			// when the add button is pressed.
			addLocationView = createAddLocationView();
			builder.setView(addLocationView);
			// The negative slot carries the add action and the positive slot carries cancel.
			// AlertDialog closes after either button, so a form that fails validation closes as
			// well.
			builder.setNegativeButton("添加新地址",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AddressInfo mAddressInfo = checkLocation();
							if (mAddressInfo != null) {
								Toast.makeText(mContext, "正在添加新地址,请稍候...",
										Toast.LENGTH_SHORT).show();
								addNetLocation(Def.getMemberID(mContext),mAddressInfo.username,
										mAddressInfo.location, mAddressInfo.phone);
							}
						}
					});
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(true);
			mLocationListDialog = builder.create();
			mLocationListDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showLocationListDialog(String id) {
		try {
			if (mLocationListDialog != null && mLocationListDialog.isShowing()) {
				mLocationListDialog.dismiss();
				mLocationListDialog = null;
			}
			// Stored for docl_locationlist, since a list item callback receives only the index of
			// the clicked item.
			mSelectedLocationId = id;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("菜单");
			String[] menus = { "删除" };
			// The menu has one item, so docl_locationlist treats any click as delete and ignores
			// the index.
			builder.setItems(menus, docl_locationlist);
			builder.setCancelable(true);
			mLocationListDialog = builder.create();
			mLocationListDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private View createAddLocationView() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(R.layout.eshop_addlocation, null);
	}

	DialogInterface.OnClickListener docl_locationlist = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			try {
				Toast.makeText(mContext, "删除的之中,请稍候...",
				Toast.LENGTH_SHORT).show();
				removeNetLocation(Def.getMemberID(mContext), mSelectedLocationId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Fields are checked in order name, phone, address, and the first empty one shows its own
	 * toast. Null is returned in that case or on any exception; otherwise a new AddressInfo with
	 * no id is returned.
	 */
	public AddressInfo checkLocation() {
		AddressInfo info = null;

		try {
			EditText editText_name = (EditText) addLocationView
					.findViewById(R.id.editText_name);
			EditText editText_phone = (EditText) addLocationView
					.findViewById(R.id.editText_phone);
			EditText editText_location = (EditText) addLocationView
					.findViewById(R.id.editText_location);

			if (editText_name == null
					|| TextUtils.isEmpty(editText_name.getText().toString())) {
				Toast.makeText(this, "收件人姓名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				String name = editText_name.getText().toString();
				if (editText_phone == null
						|| TextUtils.isEmpty(editText_phone.getText()
								.toString())) {
					Toast.makeText(this, "收件人电话不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					String phone = editText_phone.getText().toString();
					if (editText_location == null
							|| TextUtils.isEmpty(editText_location.getText()
									.toString())) {
						Toast.makeText(this, "收件人地址不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						String location = editText_location.getText()
								.toString();

						info = new AddressInfo();
						info.username = name;
						info.phone = phone;
						info.location = location;
					}
				}
			}

			return info;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return info;
	}

	/**
	 * 添加地址
	 * 
	 * @param userid
	 * @param username
	 * @param location
	 * @param phone
	 */
	public void addNetLocation(String userid, String username, String location,
			String phone) {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// User-entered values go through Def.encode, while userid is appended as it is.
			String url = Def.mEshopAddlocation + "?userid=" + userid
					+ "&username=" + Def.encode(username)
					+ "&location=" + Def.encode(location)
					+ "&phone=" + Def.encode(phone);
			IKALog.v(TAG, "loadNetData_mEshopAddlocation=" + url);
			NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext),
					tbp, "addLocation", false);

		} else {
			Toast.makeText(this, "您的网络暂无连接,无法处理您的操作.请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 移除地址
	 * 
	 * @param userid
	 * @param locid
	 */
	public void removeNetLocation(String userid, String locid) {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// locid is the id kept in mSelectedLocationId, appended without encoding.
			String url = Def.mEshopDellocation + "?userid=" + userid
					+ "&locid=" + locid;
			IKALog.v(TAG, "loadNetData_mEshopDellocation=" + url);
			NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext),
					tbp, "delLocation", false);

		} else {
			Toast.makeText(this, "您的网络暂无连接,无法处理您的操作.请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void exitPage() {
		this.finish();
		// Called after finish so the right-side exit animation replaces the default one, mirroring
		// the left animation used when opening an order.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Only the first back event, with repeat count 0, closes the page here; repeated back
		// events and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitPage();
			isBack = true;
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}
}
