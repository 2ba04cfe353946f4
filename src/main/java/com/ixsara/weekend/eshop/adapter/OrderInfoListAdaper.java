/*
 * Drives an expandable list with exactly two groups: group 0 lists AddressInfo entries and group 1
 * lists OrderInfo entries, both held by reference from the caller. Counts, items and views all
 * branch on the group index. In getChild, getChildrenCount and getGroup, any index other than 0
 * falls through to the order list. Views are inflated fresh on each call without reusing
 * convertView, so no tag state needs resetting; ids are a constant 0 and hasStableIds is false.
 */
package com.ixsara.weekend.eshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixsara.weekend.eshop.EshopPersonActivity;
import com.ixsara.weekend.eshop.datamanager.EshopDef;
import com.ixsara.weekend.eshop.datamodel.AddressInfo;
import com.ixsara.weekend.eshop.datamodel.OrderInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class OrderInfoListAdaper extends BaseExpandableListAdapter {

	private EshopPersonActivity mContext = null;
	private LayoutInflater layoutInflater;
	/**
	 * Both initial Vectors are replaced by the constructor's arguments.
	 */
	Vector<OrderInfo> mOrderInfoList = new Vector<OrderInfo>();
	Vector<AddressInfo> mAddressInfoList = new Vector<AddressInfo>();
	
	public OrderInfoListAdaper(EshopPersonActivity context, Vector<OrderInfo> mveclist,Vector<AddressInfo> mveclist2) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mOrderInfoList = mveclist;
		this.mAddressInfoList = mveclist2;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group 0 is addresses; any other group index reads the order list.
		if(groupPosition ==0){
			return this.mAddressInfoList.get(childPosition );
		}else{
			return this.mOrderInfoList.get(childPosition );
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// All children share id 0, matching hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		View itemView  ;
		if(groupPosition ==0){
			// A new view is inflated on every call, ignoring convertView, so nothing from an
			// earlier binding carries over.
			itemView = layoutInflater.inflate(R.layout.eshop_location_child, null);
			AddressInfo ginfo = this.mAddressInfoList.get(childPosition);
			TextView location_name = (TextView)itemView.findViewById(R.id.location_name);
			TextView location_phone = (TextView)itemView.findViewById(R.id.location_phone);
			TextView location_info = (TextView)itemView.findViewById(R.id.location_info);
			
			// As in the address list, a null id marks the placeholder row, which hides phone and
			// address and shows the add-address prompt.
			if(null != ginfo.id ){
				location_name.setVisibility(View.VISIBLE);
				location_phone.setVisibility(View.VISIBLE);
				location_info.setVisibility(View.VISIBLE);
				location_name.setText(""+ginfo.username);
				location_phone.setText(""+ginfo.phone);
				location_info.setText(""+ginfo.location);
			} else {
				location_name.setVisibility(View.VISIBLE);
				location_phone.setVisibility(View.GONE);
				location_info.setVisibility(View.GONE);
				location_name.setText("+ 点击添加新地址");
			}
			
		}else if(groupPosition ==1){
			itemView = layoutInflater.inflate(R.layout.eshop_order_child, null);
			OrderInfo mOrderInfo = this.mOrderInfoList.get(childPosition);
			TextView goods_name = (TextView)itemView.findViewById(R.id.goods_name);
			TextView goods_count = (TextView)itemView.findViewById(R.id.goods_count);
			TextView goods_price = (TextView)itemView.findViewById(R.id.goods_price);

			goods_name.setText(""+mOrderInfo.des);
			// paystate indexes EshopDef.payStateText directly, so it must lie within that array or
			// this throws ArrayIndexOutOfBoundsException.
			goods_count.setText("订单状态 : "+EshopDef.payStateText[mOrderInfo.paystate]);
			goods_price.setText(mOrderInfo.totalprice +"元");

		}else{
			// Reached only for a group index other than 0 or 1, which getGroupCount never reports;
			// an empty TextView is returned.
			itemView = new TextView(mContext);
		}
		return itemView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition ==0){
			return this.mAddressInfoList.size();
		}else{
			return this.mOrderInfoList.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the whole Vector for the group, not a single item.
		if(groupPosition ==0){
			return this.mAddressInfoList;
		}else{
			return this.mOrderInfoList;
		}
	}

	@Override
	public int getGroupCount() {
		// Fixed at two, the address group and the order group, even when either list is empty.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The header text is chosen by index: group 0 gets the address heading, every other group
		// the order heading.
		View groupView  =layoutInflater.inflate(R.layout.eshop_center_group, null);
		TextView mTextView = (TextView)groupView.findViewById (R.id.groupitem_name);
		if(groupPosition ==0 ){
			mTextView.setText("收货地址");
		}else{
			mTextView.setText("订单信息");
		}
		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
}
