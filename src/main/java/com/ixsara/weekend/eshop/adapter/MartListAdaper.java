/*
 * Adapts a Vector of MartGoodsInfo to cart rows showing name, quantity, unit price, a computed
 * line total and a picture, with a delete button per row. Rows come from a modulo-20 cache of
 * inflated views and rebind only when their tag differs from the requested position;
 * notifyDataSetChanged clears the tags to force rebinding. Each delete button carries its row
 * position as a tag. One shared click listener maps that tag back to the item and asks
 * EshopMartListActivity to delete it by id.
 */
package com.ixsara.weekend.eshop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.util.cache.CacheInfo;
import com.ixsara.util.cache.CachedUrlManager;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.OptionsImageViewBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.eshop.EshopMartListActivity;
import com.ixsara.weekend.eshop.datamodel.MartGoodsInfo;
import com.ixsara.weekend.utils.NumberUtil;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

public class MartListAdaper extends BaseAdapter {
	
	private EshopMartListActivity mContext = null;
	private LayoutInflater layoutInflater;
	Vector<MartGoodsInfo> veclist = null;
	
	public MartListAdaper(EshopMartListActivity context,Vector<MartGoodsInfo> mveclist) {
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
	 * Keys are position % 20 as strings, so at most 20 row views exist.
	 */
	public HashMap<String,View> itemlistViews = new HashMap<String, View>(); 
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Item views are cached per position modulo 20; the tag holds the position currently bound,
		// and notifyDataSetChanged clears it so that each row binds again
		int cachepos = position % 20;
		View itemView  = itemlistViews.get(""+cachepos);
		if(null == itemView){
			itemView = layoutInflater.inflate(R.layout.eshop_mart_child, null);
			itemlistViews.put(""+cachepos, itemView);
		}

		// A null tag becomes "null" and never equals a position, so fresh or cleared rows always
		// bind.
		String mtag = ""+itemView.getTag();
		if(!mtag.equalsIgnoreCase(""+position)){
			itemView.setTag(""+position);
			MartGoodsInfo ginfo = this.veclist.get(position);
			ImageView goods_image = (ImageView)itemView.findViewById(R.id.goods_image);
			TextView goods_name = (TextView)itemView.findViewById(R.id.goods_name);
			TextView goods_count = (TextView)itemView.findViewById(R.id.goods_count);
			TextView goods_price = (TextView)itemView.findViewById(R.id.goods_price);
			ImageButton imageButton_del = (ImageButton)itemView.findViewById(R.id.imageButton_del);
			
			goods_name.setText(""+ginfo.goodsname+" "+ginfo.pricedes);
			goods_count.setText("数量 : "+ginfo.goodscount+" 单价 : "+ginfo.pricexml+" 元");
			// The total is computed from the string fields; example: goodscount "2" and pricexml
			// "3.5" give 2 * 3.5f, shown as "7.0 元".
			int goodscount = NumberUtil.getInt(ginfo.goodscount);
			float price = NumberUtil.getFloat(ginfo.pricexml);
			goods_price.setText((goodscount*price)+" 元");
			
			loadImageView(ginfo.picurl,goods_image);
			
			// The tag is rewritten on every rebind, so a button in a reused view points at the
			// position it currently shows.
			imageButton_del.setTag(""+position);
			imageButton_del.setOnClickListener(mOnClickListener);
		}
		
		return itemView;
	}
	
	/**
	 * One listener instance serves every delete button and depends on each button's tag being the
	 * decimal position string.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try{
				String indexstr = (String) v.getTag();
				int index = Integer.parseInt(indexstr);
				// The index is resolved at click time, so it refers to whatever item now sits at
				// that position in veclist.
				MartGoodsInfo ginfo = veclist.get(index);
				Toast.makeText(mContext, "删除"+ginfo.goodsname+" "+ginfo.pricedes+"中,请稍候...", Toast.LENGTH_SHORT).show();
				// Only the item id is handed to the activity; this listener does not change
				// veclist itself.
				mContext.deleteMartOne(ginfo.id);
			}catch(Exception ex){
				// A missing or non-numeric tag or an out-of-range index is printed and ignored,
				// and no deletion is requested.
				ex.printStackTrace();
			}
		}
	};

	
	public void loadImageView(String picurl, ImageView imgview) {
		// Same rule as the goods list: empty, null or literal "null" URLs clear the image, a cache
		// hit decodes the cached file, and a miss starts a NetLoader request bound to this view.
		if ((null != picurl && !picurl.equals("")) && !picurl.equalsIgnoreCase("null")) {
			// Tag and bitmap are reset before loading so a reused view does not keep the previous
			// picture.
			imgview.setTag(null);
			imgview.setImageBitmap(null);

			try {

				CacheInfo ci = CachedUrlManager.getDefault(mContext).findUrl(Def.mBaseUrl + picurl);
				if (ci != null) {
					Bitmap mybit = Def.getResizeImage(ci.mFileName);
					imgview.setImageBitmap(mybit);
				} else {
					OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(imgview);
					NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl + picurl, null,
							null, ivbp, "iconpic",true);
				}
			} catch (Exception ex) {
				// Failures are printed and leave the image cleared.
				ex.printStackTrace();
			}
		}
		else {
			imgview.setImageBitmap(null);
		}
	}
}
