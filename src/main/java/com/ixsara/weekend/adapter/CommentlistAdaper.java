/*
 * Binds a Vector of comments to list rows, each showing the commenter's nickname, text, time and
 * face image. Rows are kept in a map of at most 20 views keyed by position modulo 20. Each row is
 * tagged with the position it was last bound to, and a call for that same position returns the row
 * unchanged. notifyDataSetChanged clears every tag, so after the data changes each row is fully
 * rebound on its next getView. Face images come from the URL cache or are fetched through
 * NetLoader.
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
import com.ixsara.weekend.datamodel.CommentInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

/*
 * 评论列表适配器
 * 
 */
public class CommentlistAdaper extends BaseAdapter  {
	private Context mContext = null;
	Vector<CommentInfo> veclist = null;
	public HashMap<String, View> itemlistViews = new HashMap<String, View>();// 缓存
	private LayoutInflater layoutInflater ;
	
	public CommentlistAdaper(Context context, Vector<CommentInfo> mveclist) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		veclist = mveclist;
	}



	/**
	 * Clearing the tags makes the next position check fail for every cached row. Without this, a
	 * row still at its old position would keep stale text after the data changes.
	 */
	public void notifyDataSetChanged() {
		for (View v : itemlistViews.values()) {
			v.setTag(null);// 数据变了,每行重新绑定
		}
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
		 
		// For example, positions 7 and 27 share cache slot 7. Drawing 27 after 7 finds the tag
		// "7", so the row is rebound and re-tagged "27".
		int cachepos = position%20;
		convertView = itemlistViews.get(""+cachepos);
		
		if (convertView == null) { 
			convertView =layoutInflater.inflate(R.layout.commentlist_child, null );
			itemlistViews.put(""+cachepos, convertView);
		}    
		
		// A null tag reads as "null", which never equals a position, so both new rows and rows
		// cleared by notifyDataSetChanged take the binding branch.
		String mtag ="" + convertView.getTag();
		if ( !mtag.equalsIgnoreCase(""+position)  ) {
			
			convertView.setTag( ""+position);


		ImageView ImageView_faceimg ;
		TextView TextView_name;
		TextView TextView_intros ;
		TextView TextView_time;
			
			ImageView_faceimg = (ImageView)convertView.findViewById(R.id.ImageView_faceimg);
			TextView_name= (TextView)convertView.findViewById(R.id.TextView_name);
			TextView_intros = (TextView)convertView.findViewById(R.id.TextView_intros);
			TextView_time= (TextView)convertView.findViewById(R.id.TextView_time);
		
		try {
			
			CommentInfo sinfo = veclist.elementAt(position);
			
			 
			 
			TextView_name.setText(sinfo.nick);
			TextView_intros.setText(sinfo.info);
			 
			// 秒转毫秒后格式化
			String time ;
			// The time is stored in seconds, and appending "000" to its text gives milliseconds;
			// for example, 12 becomes "12000". The result is passed to Def.Stringlong2time as a
			// string.
			time = Def.Stringlong2time(""+sinfo.time +"000");
			TextView_time.setText(time);
 
			// This runs inside the try block, so an earlier failure, such as in formatting the
			// time, skips the face image for this row.
			loadImageView(sinfo.faceurl, ImageView_faceimg);
			 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
			
		}
		

		return convertView;
	}
 
	/**
	 * The load rules match the other list adapters. A null, empty or "null" URL clears the image.
	 * Otherwise the view is cleared, the cache is checked for Def.mBaseUrl plus picurl, and a miss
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
