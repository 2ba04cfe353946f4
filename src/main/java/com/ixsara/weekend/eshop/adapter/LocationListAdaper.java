/*
 * Adapts a Vector of AddressInfo to address rows for EshopMartListActivity, using the same
 * modulo-20 row cache and tag check as the goods list. An entry with a non-null id shows name,
 * phone and address. An entry with a null id becomes a single prompt row for adding a new address,
 * with the phone and address lines hidden. notifyDataSetChanged clears row tags so every row
 * rebinds after the list changes.
 */
package com.ixsara.weekend.eshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.weekend.eshop.EshopMartListActivity;
import com.ixsara.weekend.eshop.datamodel.AddressInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

public class LocationListAdaper extends BaseAdapter {
	
	private EshopMartListActivity mContext = null;
	private LayoutInflater layoutInflater;
	Vector<AddressInfo> veclist = null;
	
	public LocationListAdaper(EshopMartListActivity context,Vector<AddressInfo> mveclist) {
		mContext = context;
		layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.veclist = mveclist;
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		for (View v : itemlistViews.values()) {
			v.setTag(null);
		}
		super.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return this.veclist.size();
	}
	
	public Object getItem(int position) {
		return this.veclist.elementAt(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * At most 20 rows are inflated, keyed by the string form of position % 20.
	 */
	public HashMap<String,View> itemlistViews = new HashMap<String, View>(); 
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Item views are cached per position modulo 20; the tag holds the position currently bound,
		// and notifyDataSetChanged clears it so that each row binds again
		int cachepos = position % 20;
		View itemView  = itemlistViews.get(""+cachepos);
		if(null == itemView){
			itemView = layoutInflater.inflate(R.layout.eshop_location_child, null);
			itemlistViews.put(""+cachepos, itemView);
		}

		// Rebinding happens only when the tag differs from the position; example: positions 5 and
		// 25 share key "5", so showing 25 after 5 rebinds the view.
		String mtag = ""+itemView.getTag();
		if(!mtag.equalsIgnoreCase(""+position)){
			itemView.setTag(""+position);
			AddressInfo ginfo = this.veclist.get(position);
			TextView location_name = (TextView)itemView.findViewById(R.id.location_name);
			TextView location_phone = (TextView)itemView.findViewById(R.id.location_phone);
			TextView location_info = (TextView)itemView.findViewById(R.id.location_info);
			
			// A null id marks the placeholder entry; visibility is set in both branches because a
			// cached view may have last shown the other kind of row.
			if(null != ginfo.id ){
				location_name.setVisibility(View.VISIBLE);
				location_phone.setVisibility(View.VISIBLE);
				location_info.setVisibility(View.VISIBLE);
				// Concatenating with an empty string turns a null field into the text "null"
				// instead of throwing.
				location_name.setText(""+ginfo.username);
				location_phone.setText(""+ginfo.phone);
				location_info.setText(""+ginfo.location);
			} else {
				location_name.setVisibility(View.VISIBLE);
				location_phone.setVisibility(View.GONE);
				location_info.setVisibility(View.GONE);
				location_name.setText("+ 点击添加新地址");
			}
		}
		
		return itemView;
	}
	
}
