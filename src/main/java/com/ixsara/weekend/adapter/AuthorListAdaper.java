/*
 * Binds a Vector of author entries to list rows. It uses the same scheme as the article adapter:
 * at most 20 inflated rows, cached by position modulo 20 and tagged with the position they were
 * last bound to. A call for the position already on a row does nothing. Any other position fills
 * the name, tags, intro, latest article title, counts and both images again.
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
import com.ixsara.weekend.datamodel.AuthorInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

/*
 * 作者列表适配器
 * 
 */
public class AuthorListAdaper extends BaseAdapter {
	private Context mContext = null;
	Vector<AuthorInfo> veclist = null;
	public HashMap<String, View> itemlistViews = new HashMap<String, View>();// 缓存

	private LayoutInflater layoutInflater;

	public AuthorListAdaper(Context context, Vector<AuthorInfo> mveclist) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		veclist = mveclist;
	}
 

	/**
	 * Row tags are not cleared here, so a row whose position has not changed keeps its old
	 * contents after the data changes.
	 */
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
 
		
		// For example, position 25 uses cache slot 5. If that row is still tagged "5", it is
		// rebound for position 25 and re-tagged.
		int cachepos = position%20;
		convertView = itemlistViews.get(""+cachepos);

		if (convertView==null) {
			convertView = layoutInflater.inflate(
					R.layout.authorlist_child, null);
			itemlistViews.put(""+cachepos, convertView);
		} 
		
		String mtag ="" + convertView.getTag();
		// The tag is compared as text, and a fresh row's null tag reads "null", so a newly
		// inflated row is always bound.
		if ( !mtag.equalsIgnoreCase(""+position)  ) {

			convertView.setTag( ""+position);
			
		ImageView member_face;
		ImageView item_bigimage;

		TextView member_name;
		TextView member_tags;
		TextView member_intro;
		
		TextView item_titletext;
		TextView item_count11;
		TextView item_count22; 
		
		
		member_face = (ImageView) convertView.findViewById(R.id.member_face);
		item_bigimage = (ImageView) convertView
				.findViewById(R.id.item_bigimage);
		member_name = (TextView) convertView
				.findViewById(R.id.member_name);
		member_tags = (TextView) convertView
				.findViewById(R.id.member_tags);
		member_intro = (TextView) convertView
				.findViewById(R.id.member_intro);
		 
		item_titletext = (TextView) convertView
				.findViewById(R.id.item_titletext);
		item_count11 = (TextView) convertView.findViewById(R.id.item_count11);
		item_count22 = (TextView) convertView.findViewById(R.id.item_count22); 
		
		AuthorInfo sinfo = veclist.elementAt(position);
		  
		
		member_name.setText(   sinfo.nickname);
		member_tags.setText(   sinfo.tags);
		member_intro.setText(   sinfo.intro);

		item_titletext.setText(   sinfo.articletitle);
		// The article and fan counts are shown with a fixed text prefix in front of each number.
		item_count11.setText("文章"+sinfo.articlecount);
		item_count22.setText("粉丝"+sinfo.fanscount); 
		
		loadImageView(  sinfo.articlepicurl, item_bigimage);

		loadImageView(   sinfo.faceurl, member_face);
		// The face view is always made visible, even when loadImageView returned early because
		// there was no face URL.
		member_face.setVisibility(View.VISIBLE); 
		
		}

		return convertView;
	}

	/**
	 * The URL handling and cache-or-network load are the same as in the article adapter. An empty
	 * or "null" URL clears the image, a cache hit is decoded from the cached file, and a miss
	 * starts a NetLoader fetch. Exceptions are only logged.
	 */
	public void loadImageView(String picurl, ImageView imgview) {

		if (picurl == null || picurl.length() == 0 || picurl.equalsIgnoreCase("null")) {
			imgview.setImageBitmap(null);
			return;
		}

		imgview.setTag(null);
		imgview.setImageBitmap(null);

		try {

			CacheInfo ci;

			ci = CachedUrlManager.getDefault(mContext).findUrl(
					Def.mBaseUrl + picurl);

			if (ci != null) {
				Bitmap mybit = Def.getResizeImage(ci.mFileName);

				imgview.setImageBitmap(mybit);
			} else {

				OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(
						imgview);

				NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl + picurl, null,
						null, ivbp, "iconpic", true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
