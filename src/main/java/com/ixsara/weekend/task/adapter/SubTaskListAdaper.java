/*
 * Backs a list of sub tasks held as SubTaskInfo, with each row built from the tasksub_child
 * layout. getView caches up to 20 rows by index modulo 20 and refills a row only when the row's
 * tag differs from the requested index. A filled row shows the title and intro text. It also shows
 * price and score labels, each only when that value is positive.
 */
package com.ixsara.weekend.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.weekend.task.datamodel.SubTaskInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

public class SubTaskListAdaper extends BaseAdapter {
	private Context mContext = null;
	/**
	 * The caller's Vector is shared, not copied, so edits to it reach the list after
	 * notifyDataSetChanged.
	 */
	Vector<SubTaskInfo> veclist = null;
	
    public HashMap<String,View> itemlistViews = new HashMap<String,View>();

	private LayoutInflater layoutInflater;
	
	public SubTaskListAdaper(Context context,Vector<SubTaskInfo> mveclist) {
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
		// Example: index 27 uses slot 7, so it shares one row with indexes 7 and 47.
		View itemView = itemlistViews.get(""+position);
		if (itemView==null)
		{
			itemView = layoutInflater.inflate(R.layout.tasksub_child, null);	
			itemlistViews.put(""+position, itemView);
		}
		
        // A new row's null tag concatenates to the text null, so it never matches an index and the
        // row is always filled the first time it is used.
        String mtag = ""+itemView.getTag();
        if (!mtag.equalsIgnoreCase(""+nummcount))
        {
        	itemView.setTag(""+nummcount);
        	
        	TextView item_title= (TextView)itemView.findViewById(R.id.item_title);
        	TextView item_intro= (TextView)itemView.findViewById(R.id.item_intro);
        	TextView item_countmoney= (TextView)itemView.findViewById(R.id.item_countmoney);
            TextView item_countscore = (TextView)itemView.findViewById(R.id.item_countscore);
            
            SubTaskInfo sinfo = veclist.elementAt(nummcount);
            item_title.setText(sinfo.title);
            item_intro.setText(sinfo.intro);
            
            if(sinfo.price>0){  
          	  item_countmoney.setVisibility(View.VISIBLE);
          	  // The stored price is divided by 100, so 799 becomes 7.99 and is shown with the unit
          	  // suffix.
          	  float yuancount = sinfo.price/100.0f;
          	  item_countmoney.setText(""+yuancount+"元");
          }
          else{
          	item_countmoney.setVisibility(View.GONE);
          }
          
          // A positive score shows as a plus sign and the number with a suffix, so 15 becomes +15;
          // any other value hides the label.
          if(sinfo.score>0){
              item_countscore.setVisibility(View.VISIBLE);
				item_countscore.setText("+"+sinfo.score+"分");   	
          }else{
          	item_countscore.setVisibility(View.GONE);
          }
           
        }
        return itemView;
	}
}
