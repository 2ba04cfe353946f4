/*
 * Builds the main page as a retained fragment: a title bar with menu, member and city buttons
 * above a vertical column of channel tiles for the current city. initView sets up the bar, finds
 * the tile container and then loads data, in that order, because loading writes the city name into
 * a bar view and fills the container. Each channel tile carries its list index as a string tag,
 * and one shared click listener maps the tag back into channellist and passes the channel to
 * gotoChannel, which opens an activity chosen by the channel type. Picking a city in the popup
 * grid stores the choice and reruns initData to rebuild the tiles.
 */
package com.ixsara.weekend.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.SharedPreferencesManager;
import com.ixsara.util.cache.CacheInfo;
import com.ixsara.util.cache.CachedUrlManager;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.OptionsImageViewBaseParser;
import com.ixsara.weekend.AticleListActivity;
import com.ixsara.weekend.WebViewActivity;
import com.ixsara.weekend.datamanager.ChannelDataService;
import com.ixsara.weekend.datamanager.CityDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamodel.ChannelInfo;
import com.ixsara.weekend.datamodel.CityInfo;
import com.ixsara.weekend.eshop.EshopGoodsListActivity;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.ixsara.weekend.login.MemberMypageActivity;
import com.ixsara.weekend.task.TaskMainListActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Calendar;
import java.util.Vector;

public class MainpageMainView extends Fragment 
{
	public static final String TAG = "MainpageMainView";
	
	StyleBarManager sbmanager = null;
	LinearLayout layout_channellist = null;
	
	/**
	 * Channel list currently on screen; channellistener looks tiles up in it by index, so it must
	 * be the same list that updateChannellistView last built the tiles from.
	 */
	Vector<ChannelInfo> channellist = null;
	
	/**
	 * City used for the last load; null makes initData request channel list id 0 and makes any
	 * pick in the city popup count as a change.
	 */
	CityInfo mCityInfo = null;
	
	/**
	 * Calendar day number for today, where Sunday is 1 and Saturday is 7; the initial 1 is
	 * replaced in initData.
	 */
	int dayIndex = 1;
	/**
	 * True on Friday, Saturday and Sunday; passed to getChannelList to choose which channel set is
	 * loaded.
	 */
	boolean isWeekend = false;
	
	
	LayoutInflater mLayoutInflater = null;
	
	View mainView = null;
	Context context = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
    	context = getActivity();
    	
    	// Keeps this fragment instance, and so its fields, across activity recreation;
    	// onCreateView still runs again, so the views are rebuilt there.
    	setRetainInstance(true); //重要   
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		mLayoutInflater = inflater;
		context = getActivity(); // a retained fragment gets a new activity on rotation
		mainView = inflater.inflate(R.layout.mainpage_main, null);
		initView();
		return mainView;
	}

	/**
	 * The order matters: initBar sets titlebar_button_location_text, which initData writes the
	 * city name into, and initLayout finds layout_channellist, which updateChannellistView clears
	 * and fills; running initData first would throw a NullPointerException.
	 */
	public void initView()
	{
		initBar();
		initLayout();
		initData();
	}
	
	public void initLayout()
	{
		layout_channellist = (LinearLayout)mainView.findViewById(R.id.layout_channellist);
		
	}
	public void initData()
	{
		
		// Reads the current city afresh on each call, which is how a city picked in the popup
		// takes effect when initData reruns.
		mCityInfo = CityDataService.getInstance(context).getCurrentCityInfo();

		Calendar cal=Calendar.getInstance();  
	    dayIndex=cal.get(Calendar.DAY_OF_WEEK);  
	    
	    // Friday counts as weekend here. Example: on a Friday DAY_OF_WEEK is 6 (Calendar.FRIDAY),
	    // so isWeekend becomes true; on a Thursday it is 5 and isWeekend becomes false.
	    if(dayIndex == Calendar.FRIDAY || dayIndex == Calendar.SATURDAY || dayIndex == Calendar.SUNDAY )
	    {
	    	isWeekend = true;
	    }
	    else
	    {
	    	isWeekend = false;
	    }
	    	
		// Without a current city the location text keeps what it showed before and the list is
		// requested for city id 0.
		if(mCityInfo != null)
		{
			titlebar_button_location_text.setText(""+mCityInfo._name);
	    	channellist = ChannelDataService.getInstance(context).getChannelList(mCityInfo._id,isWeekend);
		}
		else
			channellist = ChannelDataService.getInstance(context).getChannelList(0,isWeekend);
		

		// The list is stored in the field before the views are built, so tile indexes and click
		// lookups refer to the same vector.
		updateChannellistView(channellist);
		
		
	}
	/**
	 * Lays out the first channel as one wide tile and the rest in rows of two. Example with 5
	 * channels: index 0 is wide, otherchannel is 4, the loop adds rows (1,2) and (3,4), and no
	 * remainder row follows; with 4 channels the loop adds (1,2) and the odd remainder puts index
	 * 3 alone in a last row. Removing the old views first keeps a reload from stacking tiles, and
	 * a null or empty list leaves the container empty.
	 */
	public void updateChannellistView(Vector<ChannelInfo> mlist)
	{
		layout_channellist.removeAllViews();
		if(mlist == null || mlist.size() == 0)
			return;
		
		View channelview = null;
		IKALog.v(TAG,"mlist="+mlist.size());
		
		
		if(mlist.size() >= 1 )
		{
			ChannelInfo cif = mlist.elementAt(0);
			channelview = getChannelLong(cif,0);
			  
			layout_channellist.addView(channelview);
		}

		if(mlist.size() >= 2)
		{	
			int otherchannel = (mlist.size()-1);
			for(int i=0;i<otherchannel/2;i++)
			{
				int startindex = i*2+1;
				ChannelInfo cifn = mlist.elementAt(startindex);
				ChannelInfo cifn1 = mlist.elementAt(startindex+1);
			
				channelview = getChannel2Box(cifn,startindex,cifn1,startindex+1);
				layout_channellist.addView(channelview);
			}
			
			// An odd count of remaining channels leaves the last one unpaired; its row gets a
			// hidden second box because cinfo2 is passed as null.
			if(otherchannel%2 == 1)
			{
				int startindex = mlist.size()-1;
				ChannelInfo cifn = mlist.elementAt(startindex);
				channelview = getChannel2Box(cifn,startindex,null,startindex+1);
				layout_channellist.addView(channelview);
			}
		}
		
	}
	
	/**
	 * Inflates a wide tile for one channel, tags it with its list index for channellistener, sets
	 * its label and starts loading its image. An exception while filling it is printed and the
	 * tile is still returned, possibly partly filled; a null channel returns a bare tile with no
	 * click listener.
	 */
	public View getChannelLong(ChannelInfo cinfo,int index)
	{
		IKALog.v(TAG,"getChannelLongView="+index);
		RelativeLayout rlayout = (RelativeLayout)mLayoutInflater.inflate(R.layout.channelchild_long,null);
		try {

			if(cinfo !=null)
			{
				ImageView channel_itemimage = (ImageView)rlayout.findViewById(R.id.channel_itemimage);
				rlayout.setTag(""+index);
				rlayout.setOnClickListener(channellistener);
				
				
				TextView channel_itemtext = (TextView)rlayout.findViewById(R.id.channel_itemtext);
				
				// _titlecolor picks one of six label backgrounds; a value outside 0 to 5 leaves
				// the background from the layout.
				switch(cinfo._titlecolor)
				{
					case 0:
						channel_itemtext.setBackgroundResource(R.drawable.channellabel0);
						break;
					case 1:
						channel_itemtext.setBackgroundResource(R.drawable.channellabel1);
						break;
					case 2:
						channel_itemtext.setBackgroundResource(R.drawable.channellabel2);
						break;
					case 3:
						channel_itemtext.setBackgroundResource(R.drawable.channellabel3);
						break;
					case 4:
						channel_itemtext.setBackgroundResource(R.drawable.channellabel4);
						break;
					case 5:
						channel_itemtext.setBackgroundResource(R.drawable.channellabel5);
						break;
				}
				
				
				channel_itemtext.setText(cinfo._name);
				
				
				
		    	// The image is keyed by the full URL, base plus relative path. A cache hit decodes
		    	// the stored file at once through Def.getResizeImage; a miss hands the URL to
		    	// NetLoader with a parser bound to this ImageView, so the image shows once the
		    	// load finishes.
		    	CacheInfo ci = CachedUrlManager.getDefault(context).findUrl(Def.mBaseUrl+cinfo._introimgurl);
		    	if(ci != null)
		    	{
					Bitmap mybit = Def.getResizeImage(ci.mFileName);
					channel_itemimage.setImageBitmap(mybit);
		    	}
		    	else
		    	{
					OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(channel_itemimage);
					NetLoader.getDefault(context).loadUrl(Def.mBaseUrl+cinfo._introimgurl, null, null,
								ivbp, "channelpic",true);
		    	}
			
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return rlayout;
		
	}
	/**
	 * Builds one row of two channel boxes, each filled like the wide tile and tagged with its own
	 * index. Each box has its own try block, so a failure while filling the first does not stop
	 * the second.
	 */
	public View getChannel2Box(ChannelInfo cinfo1,int index1,ChannelInfo cinfo2,int index2)
	{
		
		IKALog.v(TAG,"getChannel2BoxView="+index1+","+index2);
		LinearLayout rlayout = (LinearLayout)mLayoutInflater.inflate(R.layout.channelchild_2box,null);
		
	
		
		if(cinfo1 !=null)
		{
			try {
				
				RelativeLayout layout_channelbox1 = (RelativeLayout)rlayout.findViewById(R.id.layout_channelbox1);
				ImageView channel_itemimage1 = (ImageView)rlayout.findViewById(R.id.channel_itemimage1);
				layout_channelbox1.setTag(""+index1);
				
				layout_channelbox1.setOnClickListener(channellistener);
			
				
				TextView channel_itemtext1 = (TextView)rlayout.findViewById(R.id.channel_itemtext1);
				switch(cinfo1._titlecolor)
				{
					case 0:
						channel_itemtext1.setBackgroundResource(R.drawable.channellabel0);
						break;
					case 1:
						channel_itemtext1.setBackgroundResource(R.drawable.channellabel1);
						break;
					case 2:
						channel_itemtext1.setBackgroundResource(R.drawable.channellabel2);
						break;
					case 3:
						channel_itemtext1.setBackgroundResource(R.drawable.channellabel3);
						break;
					case 4:
						channel_itemtext1.setBackgroundResource(R.drawable.channellabel4);
						break;
					case 5:
						channel_itemtext1.setBackgroundResource(R.drawable.channellabel5);
						break;
				}
				channel_itemtext1.setText(cinfo1._name);
				
				CacheInfo ci1 = CachedUrlManager.getDefault(context).findUrl(Def.mBaseUrl+cinfo1._introimgurl);
		    	if(ci1 != null)
		    	{
					Bitmap mybit = Def.getResizeImage(ci1.mFileName);
					channel_itemimage1.setImageBitmap(mybit);

		    	}
		    	else
		    	{
					OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(channel_itemimage1);
					NetLoader.getDefault(context).loadUrl(Def.mBaseUrl+cinfo1._introimgurl, null, null,
								ivbp, "channelpic",true);
		    	}
			
				
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		// A null second channel hides its box with INVISIBLE rather than GONE, so the box still
		// takes its space in the row and the first box keeps its size; index2 is then unused.
		if(cinfo2 !=null)
		{
			try
			{
				ImageView channel_itemimage2 = (ImageView)rlayout.findViewById(R.id.channel_itemimage2);
				
				TextView channel_itemtext2 = (TextView)rlayout.findViewById(R.id.channel_itemtext2);
				RelativeLayout layout_channelbox2 = (RelativeLayout)rlayout.findViewById(R.id.layout_channelbox2);
				layout_channelbox2.setTag(""+index2);
				

				layout_channelbox2.setOnClickListener(channellistener);

				channel_itemtext2.setText(cinfo2._name);
				

				switch(cinfo2._titlecolor)
				{
					case 0:
						channel_itemtext2.setBackgroundResource(R.drawable.channellabel0);
						break;
					case 1:
						channel_itemtext2.setBackgroundResource(R.drawable.channellabel1);
						break;
					case 2:
						channel_itemtext2.setBackgroundResource(R.drawable.channellabel2);
						break;
					case 3:
						channel_itemtext2.setBackgroundResource(R.drawable.channellabel3);
						break;
					case 4:
						channel_itemtext2.setBackgroundResource(R.drawable.channellabel4);
						break;
					case 5:
						channel_itemtext2.setBackgroundResource(R.drawable.channellabel5);
						break;
				}
				
				CacheInfo ci2 = CachedUrlManager.getDefault(context).findUrl(Def.mBaseUrl+cinfo2._introimgurl);
		    	if(ci2 != null)
		    	{
					Bitmap mybit = Def.getResizeImage(ci2.mFileName);
					channel_itemimage2.setImageBitmap(mybit);
		    	}
		    	else
		    	{
					OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(channel_itemimage2);
					NetLoader.getDefault(context).loadUrl(Def.mBaseUrl+cinfo2._introimgurl, null, null,
								ivbp, "channelpic",true);
		    	}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			RelativeLayout layout_channelbox2 = (RelativeLayout)rlayout.findViewById(R.id.layout_channelbox2);
			layout_channelbox2.setVisibility(View.INVISIBLE);
		}
		
		return rlayout;
		
	}
	
	View.OnClickListener citybuttonlistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			showPopupWindow();
		}
	};
	/**
	 * Maps a tapped tile back to its channel through the string tag set on it. A tag that fails to
	 * parse leaves index at 0 and opens the first channel; an index past the end of the list
	 * throws inside the second try and is only printed.
	 */
	View.OnClickListener channellistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		
		    String tag = (String) v.getTag();  
		    Integer index = 0;
		    try{
		    	index = Integer.parseInt(tag);
		    }catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }   
		    try {
				ChannelInfo cinfo = channellist.elementAt(index);
				gotoChannel(cinfo);
		    }catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }  
			
		}
	};
	/**
	 * Chooses the action by the tag string on the tapped bar view.
	 */
	View.OnClickListener barlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getTag().equals("titlebar_button_left")) {
				 // The cast requires the host activity to be a SlidingFragmentActivity; toggle
				 // opens or closes its side menu.
				 SlidingFragmentActivity sfactivity = (SlidingFragmentActivity) getActivity();     
				  sfactivity.toggle();
				  
					checkGuideLeftPage();
			}

			if (v.getTag().equals("titlebar_button_right")) {

				// A non-empty stored member id opens the member page; a null or empty one opens
				// the login screen instead.
				String memberid = Def.getMemberID(context);
				if(memberid != null && memberid.length() > 0 )
				{
					Intent intent = new Intent();
					intent.setClass(context, MemberMypageActivity.class);
					((Activity) context).startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.left_in,R.anim.left_out);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(context, MemberLoginActivity.class);
					((Activity) context).startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.left_in,R.anim.left_out);
					}
			}
		}		
	};

	/**
	 * Must run before initData, which writes into titlebar_button_location_text. The location text
	 * and the location icon both open the city popup.
	 */
	public void initBar()
	{
		sbmanager = new StyleBarManager((Activity)context,mainView);
		sbmanager.setTitleBarText("周末乐活");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_menu, View.VISIBLE,barlistener);
		sbmanager.setTitleBarRightButton(R.drawable.buttonicon_member, View.VISIBLE,barlistener);		
		
		titlebar_button_location_text = (TextView)mainView.findViewById(R.id.titlebar_button_location_text);
		titlebar_button_location = (ImageView)mainView.findViewById(R.id.titlebar_button_location);		
		
		titlebar_button_location_text.setOnClickListener(citybuttonlistener);
		titlebar_button_location.setOnClickListener(citybuttonlistener);
	}
	/**
	 * Opens a screen chosen by channel type: 0 to 2 go to the article list with the channel id as
	 * a string extra, 3 to the shop list, 4 to the task list and 5 to the in-app web view, each of
	 * these three with the URL and title; 6 hands the URL to any app that can view it, without the
	 * slide animation. Other types and a null channel do nothing.
	 */
	public void gotoChannel(ChannelInfo cinfo)
	{
		if(cinfo != null)
		{
			switch(cinfo._type)
			{
				case 0:
				case 1:
				case 2:
					{
						Intent mintent = new Intent();
						mintent.setClass(context, AticleListActivity.class);
						mintent.putExtra("_id",""+cinfo._id);
						context.startActivity(mintent);
						((Activity) context).overridePendingTransition(R.anim.left_in,R.anim.left_out);
					}
					break;
				case 3:
					Intent intentEshop = new Intent();
					intentEshop.setClass(context, EshopGoodsListActivity.class);
					intentEshop.putExtra("_url",""+cinfo._url);//将要打开的网址
					intentEshop.putExtra("_title",""+cinfo._name);//抬头
					context.startActivity(intentEshop);
					((Activity) context).overridePendingTransition(R.anim.left_in,R.anim.left_out);
					break;
				case 4:
					Intent intentTask = new Intent();
					intentTask.setClass(context, TaskMainListActivity.class);
					intentTask.putExtra("_url",""+cinfo._url);//将要打开的网址
					intentTask.putExtra("_title",""+cinfo._name);//抬头
					context.startActivity(intentTask);
					((Activity) context).overridePendingTransition(R.anim.left_in,R.anim.left_out);
					break;
				case 5:
					Intent intent = new Intent();
					intent.setClass(context, WebViewActivity.class);
					
					intent.putExtra("_url",""+cinfo._url);//将要打开的网址
					intent.putExtra("_title",""+cinfo._name);//抬头
				
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.left_in,R.anim.left_out);
					break;
				case 6:
					Intent intent2 = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(""+cinfo._url);
					intent2.setData(content_url);
					
					context.startActivity(intent2);  					
					break;
			}
		}
			
	}
	/**
	 * Shows the guide page only while the stored counter is 0, that is on the first menu open, and
	 * increments the counter on every call, so later opens skip the guide.
	 */
	public void checkGuideLeftPage()
	{
			int runtimes = SharedPreferencesManager.getInstance(getActivity()).readData("WEEKEND3", "key_leftpagetimes", 0);
			
			if(runtimes == 0)
			{
			
				new GuildPage(getActivity()).createGuildPage(R.drawable.gilde_shop);
			}
			SharedPreferencesManager.getInstance(getActivity()).saveData("WEEKEND3", "key_leftpagetimes",runtimes+1);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	//--------------------------------城市列表
	TextView titlebar_button_location_text = null;
	ImageView titlebar_button_location = null;
	
	
	PopupWindow mPopupWindow = null;
	
	/**
	 * Builds a fresh popup on every call and places it at the title bar's screen x, just below the
	 * bar. Example: a bar at screen position (0, 50) that is 96 pixels high puts the popup at (0,
	 * 146).
	 */
	public void showPopupWindow()
	{
		mPopupWindow = makePopupWindow(context);
		
		int xy[] = new int[2];
		
		RelativeLayout titlebar_layout = (RelativeLayout)mainView.findViewById(R.id.titlebar_layout);
		titlebar_layout.getLocationOnScreen(xy);
		Log.v(TAG, "x="+xy[0]+","+xy[1]);	
		mPopupWindow.showAtLocation(titlebar_button_location_text, Gravity.LEFT|Gravity.TOP, xy[0], xy[1]+titlebar_layout.getHeight());
	}
	/**
	 * Clearing the field after dismissing makes a second call do nothing.
	 */
	public void dismissPopupWindow()
	{
		if(mPopupWindow != null)
		{
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		
	}
	
	/**
	 * Fills a grid with the city list; the item listener relies on positions matching this list's
	 * order. The popup spans the screen width and wraps its height, and being focusable and
	 * outside-touchable with a background set lets a touch outside close it.
	 */
	public PopupWindow makePopupWindow(Context cx) {  
		   
        PopupWindow window = new PopupWindow(cx);    
        
	    View contentView = LayoutInflater.from(cx).inflate(R.layout.popwindow_citylist, null);
	    
        GridView gridView_citylist = (GridView)contentView.findViewById(R.id.gridView_citylist);
        Vector<CityInfo> clist = CityDataService.getInstance(cx).loadCityList();
        CityListAdaper cla = new CityListAdaper(cx,clist);
        gridView_citylist.setAdapter(cla);
        gridView_citylist.setOnItemClickListener(oicl_citylist);
        
        window.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        window.setContentView(contentView);  
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.space));          
        
        IKALog.v(TAG,"makePopupWindow="+contentView.getWidth()+","+contentView.getHeight()+"="+clist.size());
        window.setFocusable(true);  
        window.setTouchable(true);
        window.setOutsideTouchable(true);

        return window;  
	}  
	
	
	/**
	 * Reloads the city list and takes the tapped position from it, which relies on loadCityList
	 * returning the same order the grid adapter got. The label always shows the picked name; only
	 * a different city, or a pick when none was current, is stored through CityDataService and
	 * followed by initData, which rebuilds the tiles. The popup closes in both cases unless an
	 * exception is thrown before dismissPopupWindow.
	 */
	AdapterView.OnItemClickListener oicl_citylist = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			try {
				Vector<CityInfo> clist =CityDataService.getInstance(context).loadCityList();
				CityInfo selectedCityinfo = clist.get(position);
				IKALog.v(TAG,"selectedCityinfo="+selectedCityinfo._id+","+(mCityInfo == null ? 0 : mCityInfo._id));
				
				titlebar_button_location_text.setText(""+selectedCityinfo._name);
				if(mCityInfo == null || selectedCityinfo._id != mCityInfo._id)
				{
					CityDataService.getInstance(context).updateAllCityState();
					
					CityDataService.getInstance(context).updateCity(selectedCityinfo._id, 1);
					initData();
				}
				dismissPopupWindow();
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
	};
	
}
