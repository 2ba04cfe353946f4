/*
 * Shows a Vector of push-message records as list rows. It reuses the row view that the list passes
 * in. Each row shows the record's _value as the title and _value2 as the body. It also shows a
 * date built from the first eight characters of _path. Any failure while filling a row is logged
 * and the row is still returned.
 */
package com.ixsara.weekend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.weekend.datamodel.ConfigInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

/*
 * 推送消息列表
 * 
 */
public class BoardcastAdaper extends BaseAdapter  {
	private Context mContext = null;
	Vector<ConfigInfo> veclist = null;
	private LayoutInflater layoutInflater ;

	public BoardcastAdaper(Context context, Vector<ConfigInfo> mveclist) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		veclist = mveclist;
	}



	@Override
	public int getCount() {
		return veclist.size();
	}

	@Override
	public Object getItem(int position) {
		return veclist.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled by the ListView itself, so a recycled row already holds another
		// record's text until the setText calls below replace it.
		if (convertView == null) { 
			convertView =layoutInflater.inflate(R.layout.list_pushmessagechild, null );
		}  

		try {
			
			TextView list_item_title;
			TextView list_item_shortdesc;
			TextView list_item_desc;
			
			list_item_title = (TextView)convertView.findViewById(R.id.list_item_title);
			list_item_shortdesc = (TextView)convertView.findViewById(R.id.list_item_shortdesc);
			list_item_desc = (TextView)convertView.findViewById(R.id.list_item_desc);

			ConfigInfo sinfo = veclist.elementAt(position);
			
			list_item_title.setText(sinfo. _value);
			list_item_desc.setText(sinfo._value2);
			// _path 以 yyyyMMdd 开头
			String year=sinfo. _path.substring(0,4);
			String month=sinfo. _path.substring(4,6);
			String day=sinfo. _path.substring(6,8);
			list_item_shortdesc.setText(""+year+"年"+month+"月"+day+"日");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

}
