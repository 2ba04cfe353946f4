/*
 * Binds a Vector of ShopInfo records to list rows. Each row shows a tag label coloured by
 * titlecolor, the shop name, and a logo taken from the URL cache or from the network. Row views
 * are kept in a map of 20 slots, and each view's tag holds the position it shows, so getView skips
 * rebinding when the tag matches. notifyDataSetChanged clears those tags so every kept view is
 * rebound.
 */
package com.ixsara.weekend.adapter;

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
import com.ixsara.weekend.datamodel.ShopInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

public class ShoplistAdaper extends BaseAdapter{

	private Context mContext = null;
	private LayoutInflater layoutInflater;
	
	Vector<ShopInfo>  veclist = null;

	public HashMap<String,View> itemlistViews=new HashMap<String, View>();

	public ShoplistAdaper(Context context,Vector<ShopInfo> mveclist)
	{
		mContext = context;
		layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		
		veclist = mveclist;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Clearing each tag makes the position check in getView fail, so changed data is redrawn
		// rather than served from a kept view.
		for (View v : itemlistViews.values())
			v.setTag(null);
		super.notifyDataSetChanged();
	}
	
	public int getCount() {
		return veclist.size();
	}

	public Object getItem(int position) {
		return veclist.elementAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// item views are cached per slot (position modulo 20) and rebuilt only when the slot's position or the data changes
		int cachepos = position%20;
		View itemView = itemlistViews.get(""+cachepos);

		if(itemView==null)
		{
			itemView = layoutInflater.inflate(R.layout.list_zhoubianchild, null);
			itemlistViews.put(""+cachepos,itemView);
		}

		// A missing tag becomes the text "null", which never equals a position, so a newly
		// inflated view is always bound.
		String mtag = ""+itemView.getTag();
		// Example: positions 3 and 23 share slot "3". Asking for 23 after 3 finds tag "3", so the
		// view is retagged "23" and rebound.
		if(mtag!=null&&mtag.equalsIgnoreCase(""+position))
		{
			return itemView;
		}
		else
			itemView.setTag(""+position);
		
		ImageView list_itemimage = (ImageView) itemView.findViewById(R.id.shopchild_itemimage);
		
		TextView list_item_title = (TextView) itemView.findViewById(R.id.shopchild_title);		
		TextView list_item_intro = (TextView) itemView.findViewById(R.id.shopchild_intro);
	
		ShopInfo sinfo = veclist.elementAt(position);
		
		if(sinfo.tags==null||sinfo.tags.length()<=0)
			list_item_title.setText("店铺");
		else
			list_item_title.setText(""+sinfo.tags);
		
		// Values 0 to 5 pick a label background. Any other value leaves the background the view
		// already had.
		switch(sinfo.titlecolor)
		{
		case 0:
			list_item_title.setBackgroundResource(R.drawable.channellabel0);
			break;
			
		case 1:
			list_item_title.setBackgroundResource(R.drawable.channellabel1);
			break;
			
		case 2:
			list_item_title.setBackgroundResource(R.drawable.channellabel2);
			break;
			
		case 3:
			list_item_title.setBackgroundResource(R.drawable.channellabel3);
			break;
			
		case 4:
			list_item_title.setBackgroundResource(R.drawable.channellabel4);
			break;
			
		case 5:
			list_item_title.setBackgroundResource(R.drawable.channellabel5);
			break;
		}
		
		list_item_intro.setText(sinfo.shopname);

		// The literal text "null" counts as no logo, just like null or empty.
		if(sinfo.logobig!=null&&sinfo.logobig.length()>0&&!sinfo.logobig.equalsIgnoreCase("null"))
		{
			// Clearing the old bitmap first keeps a reused row from showing the previous shop's
			// logo while the new one loads.
			list_itemimage.setTag(null);
			list_itemimage.setImageBitmap(null);

			try{
		    	CacheInfo ci = CachedUrlManager.getDefault(mContext).findUrl(Def.mBaseUrl+sinfo.logobig);
		    	// A cache hit is decoded from the stored file at once. A miss starts a network
		    	// load whose parser is bound to this ImageView.
		    	if(ci!=null)
		    	{
					Bitmap mybit = Def.getResizeImage(ci.mFileName);
					list_itemimage.setImageBitmap(mybit);
		    	}
		    	else{
					OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(list_itemimage);
					NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl+sinfo.logobig, null, null, ivbp, "iconpic",true);
		    	}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
			list_itemimage.setImageBitmap(null);
			
		return itemView;
	}
}
