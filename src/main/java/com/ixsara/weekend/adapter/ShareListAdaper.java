/*
 * Supplies a fixed set of share targets to a list or grid. Each position shows the label from
 * sharelist with the icon at the same index of sharelistRes, in a row inflated from
 * popwindow_sharelist_child or reused when a recycled view is passed in. The count comes from the
 * label array, and each item is its label string.
 */
package com.ixsara.weekend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.weekend.datamodel.CityInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class ShareListAdaper extends BaseAdapter  
{
	public static String[] sharelist = new String[]{"新浪微博","微信","朋友圈","腾讯微博","邮件分享","系统分享"};
	/**
	 * Parallel to sharelist: getView reads both arrays at one position, so they must keep the same
	 * length and order.
	 */
	public static int[] sharelistRes = new int[] {R.drawable.shareicon_0,R.drawable.shareicon_1,R.drawable.shareicon_2
		,R.drawable.shareicon_3,R.drawable.shareicon_4,R.drawable.shareicon_5
	};
	private Context mContext = null;

	Vector<CityInfo> veclist = null;
	
    private LayoutInflater layoutInflater;    
    
    public ShareListAdaper(Context context)
    {
    	mContext = context;
    	layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	@Override
	public int getCount() {
		return sharelist.length;
	}

	@Override
	public Object getItem(int position) {
		return sharelist[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  
		if(convertView == null)
			convertView =layoutInflater.inflate(R.layout.popwindow_sharelist_child, null); 
		

		
		// An exception while filling the row, such as a view id missing from the layout, is
		// printed and the row is returned unfilled or partly filled.
		try {
			TextView popwin_cityname = (TextView)convertView.findViewById(R.id.popwin_cityname);
			ImageView popwin_cityicon = (ImageView)convertView.findViewById(R.id.popwin_cityicon);
			
			popwin_cityname.setText(sharelist[position]);
			popwin_cityicon.setImageResource(sharelistRes[position]);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
        return convertView;
	 }
}
