/*
 * Shows a Vector of cities as single-line list rows, reusing the row view the list passes in and
 * setting only each city's _name.
 */
package com.ixsara.weekend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.weekend.datamodel.CityInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

/*
 * 城市列表适配器  
 * 
 */
public class CityListAdaper extends BaseAdapter  {
	private Context mContext = null;
	Vector<CityInfo> veclist = null;
	private LayoutInflater layoutInflater ;

	public CityListAdaper(Context context, Vector<CityInfo> mveclist) {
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
 
		if (convertView == null) {
			// A new row is inflated only when the list has none to recycle; a recycled row is
			// simply given the new name.
			convertView =layoutInflater.inflate(R.layout.popwindow_citylist_child, null );
		}  
			
		try {
			
			TextView popwin_cityname ;
			
			popwin_cityname= (TextView)convertView.findViewById(R.id.popwin_cityname);
			
			CityInfo sinfo = veclist.elementAt(position); 
			
			popwin_cityname.setText(sinfo._name);
 

		} catch (Exception ex) {
			// Any failure, such as a position outside the Vector, is only logged, and the row is
			// returned as it was.
			ex.printStackTrace();
		}

		return convertView;
	}

}
