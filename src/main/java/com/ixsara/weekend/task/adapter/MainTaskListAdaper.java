/*
 * Backs a list of main tasks from a shared Vector of MainTaskInfo, building each row from the
 * taskmain_child layout. getView keeps up to 20 inflated rows in itemlistViews, keyed by the index
 * modulo 20. It rewrites a row's title, price, score and picture only when the row's tag shows a
 * different list index. Pictures go through loadImageView, which shows a cached file when
 * CachedUrlManager has one for the URL and otherwise passes the URL to NetLoader.
 */
package com.ixsara.weekend.task.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.util.cache.CacheInfo;
import com.ixsara.util.cache.CachedUrlManager;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.OptionsImageViewBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.task.datamodel.MainTaskInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

public class MainTaskListAdaper extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Holds the caller's Vector itself rather than a copy, so getCount, getItem and getView see
	 * later edits to it; callers should call notifyDataSetChanged after changing it.
	 */
	Vector<MainTaskInfo> veclist = null;
	
    /**
     * Keys are the decimal string of a slot number from 0 to 19, so the map never holds more than
     * 20 rows.
     */
    public HashMap<String,View> itemlistViews = new HashMap<String,View>();

	private LayoutInflater layoutInflater;
	
	public MainTaskListAdaper(Context context,Vector<MainTaskInfo> mveclist) {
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
		// The id is just the index, so it does not stay with an item if the Vector is reordered.
		return position;
	}
	
	@Override
	public View getView(int nummcount, View convertView, ViewGroup parent) {
		// item views are cached by position modulo 20 and only refilled when the shown position changes
		int position = nummcount%20;
	
		// Example: index 23 maps to slot 3 and reuses the row last filled for index 3; convertView
		// is not consulted.
		View itemView = itemlistViews.get(""+position);
		if (itemView==null)
		{
			itemView = layoutInflater.inflate(R.layout.taskmain_child, null);	
			itemlistViews.put(""+position, itemView);
		}
		
        // A freshly inflated row has a null tag, which concatenates to the text null and never
        // matches an index, so the row is always filled on first use.
        String mtag = ""+itemView.getTag();
        if (!mtag.equalsIgnoreCase(""+nummcount))
        {
        	itemView.setTag(""+nummcount);
        	
        	ImageView  item_bigimage = (ImageView)itemView.findViewById(R.id.item_bigimage);
        	TextView item_titletext= (TextView)itemView.findViewById(R.id.item_titletext);
        	TextView item_peoplecount= (TextView)itemView.findViewById(R.id.item_peoplecount);
        	TextView item_countmoney= (TextView)itemView.findViewById(R.id.item_countmoney);
            TextView item_countscore = (TextView)itemView.findViewById(R.id.item_countscore);
            
            MainTaskInfo sinfo = veclist.elementAt(nummcount);
            item_titletext.setText(sinfo.title);
            item_peoplecount.setText("100人");
            
            // The people count text is set, but the view is hidden for every item.
            item_peoplecount.setVisibility(View.GONE);
            
            if(sinfo.price>0){  
            	  item_countmoney.setVisibility(View.VISIBLE);
            	  // The stored price is divided by 100 for display, so 1250 becomes 12.5 and is
            	  // shown with the unit suffix; zero or negative prices hide the view.
            	  float yuancount = sinfo.price/100.0f;
            	  item_countmoney.setText(""+yuancount+"元");
            }
            else{
            	item_countmoney.setVisibility(View.GONE);
            }
            
            // A positive score is shown as a plus sign, the number and a suffix, so 30 becomes
            // +30; zero or negative scores hide the view.
            if(sinfo.score>0){
                item_countscore.setVisibility(View.VISIBLE);
				item_countscore.setText("+"+sinfo.score+"分");   	
            }else{
            	item_countscore.setVisibility(View.GONE);
            }
            
            String picurl=sinfo.picurl;
            loadImageView(picurl,item_bigimage);       
        }
        return itemView;
	}

	public void loadImageView(String picurl,ImageView imgview) {
		
		// An absent URL, an empty one or the literal text null just clears the picture.
		if (picurl==null||picurl.isEmpty()||picurl.equalsIgnoreCase("null"))
		{
			imgview.setImageBitmap(null);
			return;
		}
		// Clearing the tag and bitmap first keeps a reused row from showing the previous item's
		// picture.
		imgview.setTag(null);
	    imgview.setImageBitmap(null);
	    
		try{
			// The cache lookup and the network load both use the same full URL, which is
			// Def.mBaseUrl followed by picurl.
			CacheInfo ci = CachedUrlManager.getDefault(mContext).findUrl(Def.mBaseUrl+picurl);
        	if (ci!=null)
			{
				Bitmap mybit=Def.getResizeImage(ci.mFileName);
	        	imgview.setImageBitmap(mybit);
			}
			else
			{
	        	// On a cache miss the picture stays cleared here, and the request goes to
	        	// NetLoader with a parser built around this ImageView.
	        	OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(imgview);
	            NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl+picurl, null,null, ivbp,"iconpic",true);
			}
		}catch(Exception ex)
		{
			// A failure in the lookup, the decoding or the load request is printed, and the row is
			// left with an empty picture.
			ex.printStackTrace();
		}
	}
	
}
