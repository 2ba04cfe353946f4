/*
 * Shows a list of fans, one row per FanInfo in a vector that the caller passes in, with nickname,
 * fan count, article count and a face picture. The adapter keeps the caller's vector by reference,
 * so changes made to it appear after notifyDataSetChanged. getView reuses or inflates a row, fills
 * in the text, and then calls loadImageView. loadImageView draws the picture straight from a
 * cached file when one is found, and otherwise starts a network load that fills the ImageView
 * later.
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
import com.ixsara.weekend.datamodel.FanInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class FanslistAdaper extends BaseAdapter
{
	private LayoutInflater layoutInflater;
	private Context mContext=null;
	/**
	 * getCount and getItem read this vector directly, so a null vector makes getCount throw a
	 * NullPointerException.
	 */
	Vector<FanInfo> veclist=null;
	public FanslistAdaper(Context context,Vector<FanInfo> mveclist)
	{
		mContext=context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		veclist=mveclist;
		
		
	}
	@Override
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled one, so a recycled row keeps its
		// old text until the steps below overwrite it.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.member_child_fan,
					null);
		}
		// The tag is the position as a string, so row 3 gets the tag "3".
		convertView.setTag(position+"");
		ImageView ImageView_faceimg=(ImageView) convertView.findViewById(R.id.ImageView_faceimg); 
		TextView TextView_articlecount=(TextView) convertView.findViewById(R.id.TextView_articlecount); 
		TextView TextView_fanscount=(TextView) convertView.findViewById(R.id.TextView_fanscount); 
		TextView TextView_name=(TextView) convertView.findViewById(R.id.TextView_name); 
		ImageView ImageView_menubutton=(ImageView)convertView.findViewById(R.id.ImageView_menubutton);
		FanInfo sinfo;
		// If elementAt is out of range or any binding step fails, the error is printed and the row
		// is returned partly filled.
		try{
			sinfo=veclist.elementAt(position);
			
			TextView_name.setText(sinfo.nick);
			TextView_fanscount.setText("粉丝 "+sinfo.fans);
			TextView_articlecount.setText("文章 "+sinfo.aticlecount);
			loadImageView(sinfo.faceurl,ImageView_faceimg);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return convertView;
	}
	public void loadImageView(String picurl,ImageView imgview){
		// Empty URLs, null URLs and the literal text "null" in any case all skip loading and clear
		// the picture.
		if(picurl!=null&&picurl.length()>0&&!picurl.equalsIgnoreCase("null")){
			// The bitmap is cleared first so a recycled row does not show the previous fan's face
			// while this one loads.
			imgview.setTag(null);
			imgview.setImageBitmap(null);
			try{
				// The cache key is the base URL joined to the relative path, so a picurl of
				// "a.jpg" looks up Def.mBaseUrl + "a.jpg". A cache hit decodes the file right here
				// on the calling thread.
				CacheInfo ci=CachedUrlManager.getDefault(mContext).findUrl(Def.mBaseUrl+picurl);
				
				if(ci!=null)
				{
					
					Bitmap mybit=Def.getResizeImage(ci.mFileName);
					imgview.setImageBitmap(mybit);
				}else{
					// On a cache miss, the parser is given the image view as the target for the
					// downloaded picture.
					OptionsImageViewBaseParser ivbp=new OptionsImageViewBaseParser(imgview);
					NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl+picurl,null,null,ivbp,"iconpic",true);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			imgview.setImageBitmap(null);
		}
	}
	
}
