/*
 * Backs a list of in-progress sub tasks held as SubTaskDoingInfo, with each row built from the
 * tasksub_child layout. Like the main task adapter, it caches up to 20 rows by index modulo 20 and
 * refills a row only when the row's tag differs from the requested index. In this list the intro
 * line combines price and score. The right-hand label shows a member state name looked up in
 * TaskDef.membertaskstate.
 */
package com.ixsara.weekend.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.weekend.task.datamanager.TaskDef;
import com.ixsara.weekend.task.datamodel.SubTaskDoingInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

public class SubTaskDoingListAdaper extends BaseAdapter {
	private Context mContext = null;
	/**
	 * The caller's Vector is shared, not copied, so edits to it show here once
	 * notifyDataSetChanged is called.
	 */
	Vector<SubTaskDoingInfo> veclist = null;
	
    public HashMap<String,View> itemlistViews = new HashMap<String,View>();

	private LayoutInflater layoutInflater;
	
	public SubTaskDoingListAdaper(Context context,Vector<SubTaskDoingInfo> mveclist) {
		mContext = context;
        layoutInflater = (LayoutInflater)mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        veclist = mveclist;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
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
	public View getView(int nummcount, View convertView, ViewGroup parent) {
		// item views are cached by position modulo 20 and only refilled when the shown position changes
		int position = nummcount%20;		
		// Example: index 41 uses slot 1, sharing one row with indexes 1 and 21.
		View itemView = itemlistViews.get(""+position);
		if (itemView==null)
		{
			itemView = layoutInflater.inflate(R.layout.tasksub_child, null);	
			itemlistViews.put(""+position, itemView);
		}
		
        String mtag = ""+itemView.getTag();
        // The tag starts as null, which concatenates to the text null and never matches an index,
        // so the first use of a row always fills it.
        if (!mtag.equalsIgnoreCase(""+nummcount))
        {
        	itemView.setTag(""+nummcount);
        	
        	TextView item_title= (TextView)itemView.findViewById(R.id.item_title);
        	TextView item_intro= (TextView)itemView.findViewById(R.id.item_intro);
        	TextView item_countmoney= (TextView)itemView.findViewById(R.id.item_countmoney);
            TextView item_countscore = (TextView)itemView.findViewById(R.id.item_countscore);
            
            SubTaskDoingInfo sinfo = veclist.elementAt(nummcount);
            // The money view in the layout stays hidden; the price appears in the intro text
            // instead.
            item_countmoney.setVisibility(View.GONE);
            
            item_title.setText(sinfo.title);
            
            // Example: price 500 and score 20 give 5.0, a space, 20 and the points suffix; when
            // both are zero the intro is empty.
            String strtmp="";
            if(sinfo.price>0)
            	strtmp+=sinfo.price/100.0f;
            if(sinfo.score>0)
            	strtmp+=" "+sinfo.score+"积分";
            item_intro.setText(strtmp);

			// memberstate is used directly as an array index, so it must lie within the bounds of
			// TaskDef.membertaskstate.
			item_countscore.setText(TaskDef.membertaskstate[sinfo.memberstate]);
           
        }
        return itemView;
	}
}
