/*
 * Adapts a Vector of GoodsInfo to list rows that show each item's name, price text and picture.
 * getView keeps its own cache of inflated rows keyed by position modulo 20 instead of using
 * convertView. It skips rebinding when a row's tag already names the requested position, and
 * notifyDataSetChanged clears those tags so the next pass rebinds every row. Pictures come from
 * the URL cache when present, otherwise from a NetLoader request.
 */
package com.ixsara.weekend.eshop.adapter;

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
import com.ixsara.weekend.eshop.datamodel.GoodsInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

public class GoodsListAdaper extends BaseAdapter {
	
	private Context mContext = null;
	private LayoutInflater layoutInflater;
	/**
	 * Backing list held by reference from the caller; getCount, getItem and getView all read it
	 * directly, so rows already bound only pick up changes after notifyDataSetChanged.
	 */
	Vector<GoodsInfo> veclist = null;
	
	public GoodsListAdaper(Context context,Vector<GoodsInfo> mveclist) {
		mContext = context;
		layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.veclist = mveclist;
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		// Without clearing the tags, rows still tagged with the same position would keep stale
		// text and images after the data changed.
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
	 * Keys are the decimal string of position % 20, so at most 20 row views are ever inflated;
	 * notifyDataSetChanged walks this map to reset tags.
	 */
	public HashMap<String,View> itemlistViews = new HashMap<String, View>(); 
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Item views are cached per position modulo 20; the tag holds the position currently bound,
		// and notifyDataSetChanged clears it so that each row binds again
		int cachepos = position % 20;
		View itemView  = itemlistViews.get(""+cachepos);
		if(null == itemView){
			itemView = layoutInflater.inflate(R.layout.eshop_goods_child, null);
			itemlistViews.put(""+cachepos, itemView);
		}

		// A null tag concatenates to "null", which never matches a position, so new or cleared
		// rows always bind. Example: position 23 reuses the view under key "3"; if that view is
		// tagged "3", the mismatch forces a rebind to item 23.
		String mtag = ""+itemView.getTag();
		if(!mtag.equalsIgnoreCase(""+position)){
			itemView.setTag(""+position);
			GoodsInfo ginfo = this.veclist.get(position);
			ImageView item_image = (ImageView)itemView.findViewById(R.id.item_image);
			TextView item_title = (TextView)itemView.findViewById(R.id.item_title);
			TextView item_intro = (TextView)itemView.findViewById(R.id.item_intro);
			
			item_intro.setText(ginfo.pricexml);
			item_title.setText(ginfo.name);
			loadImageView(ginfo.picurl,item_image);
		}
		
		return itemView;
	}
	
	
	public void loadImageView(String picurl, ImageView imgview) {
		// Empty, null or literal "null" URLs in any case leave the image cleared.
		if ((null != picurl && !picurl.equals("")) && !picurl.equalsIgnoreCase("null") ) {
			// Clearing first keeps a reused view from showing the previous row's picture while the
			// new one loads.
			imgview.setTag(null);
			imgview.setImageBitmap(null);

			try {

				CacheInfo ci = CachedUrlManager.getDefault(mContext).findUrl(Def.mBaseUrl + picurl);
				// On a cache hit the stored file is decoded through Def.getResizeImage; on a miss
				// the full URL, Def.mBaseUrl plus picurl, goes to NetLoader with a parser wrapping
				// this ImageView.
				if (ci != null) {
					Bitmap mybit = Def.getResizeImage(ci.mFileName);
					imgview.setImageBitmap(mybit);
				} else {
					OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(imgview);
					NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl + picurl, null,
							null, ivbp, "iconpic", true);
				}
			} catch (Exception ex) {
				// Any failure is printed and swallowed, leaving the image blank.
				ex.printStackTrace();
			}
		} else {
			imgview.setImageBitmap(null);
		}

	}
	
}
