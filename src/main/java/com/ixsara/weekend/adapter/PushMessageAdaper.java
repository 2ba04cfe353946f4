/*
 * Adapts a vector of push messages to list rows showing a title, a short description and the full
 * text. Rows are inflated from list_pushmessagechild or reused when a recycled view is passed in.
 * Positions index straight into the vector, and each position also serves as the item id.
 */
package com.ixsara.weekend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.weekend.datamodel.PushMessageInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class PushMessageAdaper extends BaseAdapter  
{
	private Context mContext = null;

	Vector<PushMessageInfo> veclist = null;
	
    private LayoutInflater layoutInflater;    
    
    /**
     * Stores the vector reference without copying; getCount and getView read it on every call, so
     * it must not be null.
     */
    public PushMessageAdaper(Context context,Vector<PushMessageInfo> mveclist)
    {
    	mContext = context;
    	layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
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
	  
		// A row is inflated only when no recycled view is passed in; a reused row keeps its old
		// texts if its entry is null, because the fill below is skipped.
		if(convertView == null)
			convertView =layoutInflater.inflate(R.layout.list_pushmessagechild, null); 

	        TextView list_item_title = (TextView)convertView.findViewById(R.id.list_item_title);
	        TextView list_item_shortdesc = (TextView)convertView.findViewById(R.id.list_item_shortdesc);
	        TextView list_item_desc = (TextView)convertView.findViewById(R.id.list_item_desc);

        PushMessageInfo sinfo = veclist.elementAt(position);
        if(sinfo != null)
        {
        	list_item_title.setText(sinfo._title);
        	if(sinfo._shortdesc != null && sinfo._shortdesc.length() > 0)
        	{
        		list_item_shortdesc.setText(sinfo._shortdesc);
        		list_item_shortdesc.setVisibility(View.VISIBLE); 
        	}
        	else
        	{
        		list_item_shortdesc.setText(sinfo._shortdesc);
        		list_item_shortdesc.setVisibility(View.GONE);        		
        	}
    		list_item_shortdesc.setVisibility(View.GONE);        		
        	list_item_desc.setText(sinfo._desc);
     
        		
        }
        
        return convertView;
	 }
}
