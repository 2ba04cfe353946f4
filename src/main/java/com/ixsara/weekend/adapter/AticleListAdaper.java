/*
 * Binds a Vector of article items to list rows. getView ignores the row view the list supplies and
 * keeps its own map of at most 20 inflated rows, keyed by position modulo 20. Each cached row's
 * tag records the position it was last fully bound to. A repeat call for that same position only
 * refreshes the title colour; any other position rebinds every field. Images come from the URL
 * cache when present and are otherwise fetched through NetLoader.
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
import com.ixsara.weekend.datamodel.AticleItemInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.HashMap;
import java.util.Vector;

/*
 * 文章列表适配器
 * 
 */
public class AticleListAdaper extends BaseAdapter {
	private Context mContext = null;
	Vector<AticleItemInfo> veclist = null;
	/**
	 * Maps the text of position % 20 to an inflated row, so no more than 20 row views are ever
	 * created.
	 */
	public HashMap<String, View> itemlistViews = new HashMap<String, View>();// 缓存

	private LayoutInflater layoutInflater;

	public AticleListAdaper(Context context, Vector<AticleItemInfo> mveclist) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		veclist = mveclist;
	}
 

	/**
	 * This only calls the base method and leaves row tags in place, so a row redrawn at its old
	 * position refreshes just its title colour.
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
 
		
		// For example, position 23 gives cachepos 3 and shares a row with positions 3, 43 and so
		// on. When position 23 is drawn, the tag "3" does not match "23", so the row is fully
		// rebound and re-tagged as "23".
		int cachepos = position%20;
		convertView = itemlistViews.get(""+cachepos);

		if (convertView==null) {
			convertView = layoutInflater.inflate(
					R.layout.acticlelist_child, null);
			itemlistViews.put(""+cachepos, convertView);
		} 
		
		// A new row has a null tag, which becomes the text "null" and never matches a position, so
		// its first use always takes the full-bind branch.
		String mtag ="" + convertView.getTag();
		if ( mtag.equalsIgnoreCase(""+position)  ) {
			// 同一位置只刷新已读状态颜色
			AticleItemInfo sinfo = veclist.elementAt(position);
			TextView item_titletext;
			item_titletext = (TextView) convertView
					.findViewById(R.id.item_titletext);

			// A click value of 0 selects one text colour and any other value selects the second.
			// The same rule is repeated in the full-bind branch below.
			if (sinfo.click==0) {
				item_titletext.setTextColor(0xff8d8e8e);
			}else{
				item_titletext.setTextColor(0xffdddddd);
			}
			
		}else{

			convertView.setTag( ""+position);
			
		ImageView member_face;
		ImageView item_bigimage;

		TextView item_typetext;
		TextView item_titletext;
		TextView item_count11;
		TextView item_count22;
		TextView textView_zhuanti;
		
		member_face = (ImageView) convertView.findViewById(R.id.member_face);
		item_bigimage = (ImageView) convertView
				.findViewById(R.id.item_bigimage);
		item_typetext = (TextView) convertView
				.findViewById(R.id.item_typetext);
		item_titletext = (TextView) convertView
				.findViewById(R.id.item_titletext);
		item_count11 = (TextView) convertView.findViewById(R.id.item_count11);
		item_count22 = (TextView) convertView.findViewById(R.id.item_count22);
		textView_zhuanti =(TextView) convertView.findViewById(R.id.textView_zhuanti);
		
		AticleItemInfo sinfo = veclist.elementAt(position);

		// A nonzero _aticletype shows the vertical label and hides the type label; 0 does the
		// reverse.
		if (sinfo._aticletype  !=0) {
			
			textView_zhuanti.setVisibility(View.VISIBLE);
			item_typetext.setVisibility(View.INVISIBLE);
			
            String ztinfo = "";
            if (sinfo._from!=null &&sinfo._from.length()>0 ) {
            	ztinfo = "" + sinfo._from;
			}else{
				ztinfo = "专题";
			}
            
            // 竖排显示：每个字符后换行
            StringBuffer sb = new StringBuffer();
            // For example, "AB" becomes "A\nB\n", and the trim() below removes the final newline
            // to give "A\nB".
            for (int i = 0; i < ztinfo.length(); i++) {
				sb.append(ztinfo.charAt(i));
				sb.append("\n");
			}
            textView_zhuanti.setText(sb.toString().trim() );
			
			// Only _titlecolor values 0 to 4 set a background. Any other value leaves whatever
			// background this reused row had before.
			switch (sinfo._titlecolor  ) {		
			case 0:
				textView_zhuanti.setBackgroundColor(0xfff05129);
				break;
			case 1:
				textView_zhuanti.setBackgroundColor(0xff7acbc2);
				break;
			case 2:
				textView_zhuanti.setBackgroundColor(0xfff54667);
				break;
			case 3:
				textView_zhuanti.setBackgroundColor(0xffacce22);
				break;
			case 4:
				textView_zhuanti.setBackgroundColor(0xff976fab);
				break;
			 
			default:
				break;
			}
			
			
			
		}else{
			textView_zhuanti.setVisibility(View.GONE);
			item_typetext.setVisibility(View.VISIBLE);
		}
		
		
		// The type label's text is set even when the label is hidden. Its background covers values
		// 0 to 5, and other values again keep the row's previous background.
		if (sinfo._from !=null && sinfo._from.length()>0 ) {
			item_typetext.setText("" + sinfo._from  );
		}else{
			item_typetext.setText("文章"   );
		}
		switch (sinfo._titlecolor  ) {		
		case 0:
			item_typetext.setBackgroundResource(R.drawable.channellabel0);
			break;
		case 1:
			item_typetext.setBackgroundResource(R.drawable.channellabel1);
			break;
		case 2:
			item_typetext.setBackgroundResource(R.drawable.channellabel2);
			break;
		case 3:
			item_typetext.setBackgroundResource(R.drawable.channellabel3);
			break;
		case 4:
			item_typetext.setBackgroundResource(R.drawable.channellabel4);
			break;
		case 5:
			item_typetext.setBackgroundResource(R.drawable.channellabel5);
			break;
		default:
			break;
		}
		
		
		item_titletext.setText("" + sinfo._title);

		if (sinfo.click==0) {
			item_titletext.setTextColor(0xff8d8e8e);
		}else{
			item_titletext.setTextColor(0xffdddddd);
		}
		
		item_count11.setText("" + sinfo._commentcount);
		item_count22.setText("" + sinfo._goodcount);

		loadImageView(sinfo._introimgurl, item_bigimage);

		// With no author id the face view is only hidden and no image is loaded, so it keeps its
		// previous bitmap while invisible.
		if (sinfo._authorid==null || sinfo._authorid.length() < 1) {
			member_face.setVisibility(View.INVISIBLE);
		}else{

			loadImageView(sinfo._authorfaceurl, member_face);
			member_face.setVisibility(View.VISIBLE);
		}
		
		}

		return convertView;
	}

	/**
	 * A null, empty or "null" URL just clears the image. Otherwise the image is cleared first, so
	 * a reused row never shows another item's picture during a fetch. The full address is
	 * Def.mBaseUrl plus picurl. On a cache hit, the bitmap is decoded from the cached file through
	 * Def.getResizeImage. On a miss, NetLoader fetches the address with a parser bound to this
	 * view. Exceptions are only logged and leave the view empty.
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
