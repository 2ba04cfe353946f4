/*
 * Shows a grid of shop goods loaded from the network, optionally filtered by a tag. onCreate sets
 * up the title bar and grid, then asks for the unfiltered list. The parser callback stores an
 * accepted result in mMainInfo and sends a message to mHandler, which then builds the grid
 * adapter. Tapping the title opens a popup of tag names plus an "all goods" entry, and choosing
 * one reloads the list and retitles the bar. mMainInfo is shared state read by the popup, its
 * selection listener, the handler and the grid click listener.
 */
package com.ixsara.weekend.eshop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.eshop.adapter.GoodsListAdaper;
import com.ixsara.weekend.eshop.datamanager.EshopDataManager;
import com.ixsara.weekend.eshop.datamanager.PopWindowBuilder;
import com.ixsara.weekend.eshop.datamodel.GoodsInfo;
import com.ixsara.weekend.eshop.datamodel.MainListDataInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

public class EshopGoodsListActivity extends Activity {
	public final static String TAG = "EshopGoodsListActivity";
	
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	
	GridView zhoubian_listview = null;
	/**
	 * Replaced only when a parsed response has both goods and tags; on any other response the
	 * previous data stays on screen.
	 */
	MainListDataInfo mMainInfo = null;
	 String mainid = null;
	 PopWindowBuilder mPopWindowBuilder = null;
	 TextView titlebar_text = null;
	 ImageButton titlebar_button_member = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.acti_eshopmainlist);
		 Def.initAppData(mContext);
		initBar();
		initLayout();
		
		initData();
	}
	
	public void initBar(){
		sbmanager = new StyleBarManager(this);
		titlebar_text = (TextView) this.findViewById(R.id.titlebar_text);
		 titlebar_text.setOnClickListener(bottonslistener);
		 
		 ((TextView) this.findViewById(R.id.titlebar_button_location_text)).setVisibility(View.GONE);
		 titlebar_button_member = (ImageButton) this.findViewById(R.id.titlebar_button_location);
		 titlebar_button_member.setImageResource(R.drawable.buttonicon_member);
		 titlebar_button_member.setOnClickListener(bottonslistener);
		 
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back,View.VISIBLE,barlistener);
		sbmanager.setTitleBarRightButton(R.drawable.buttonicon_cart,View.VISIBLE,barlistener);

		sbmanager.setTitleBarText("全部商品");
	}
	public void initLayout(){
		zhoubian_listview =(GridView) this.findViewById(R.id.zhoubian_listview);
		zhoubian_listview.setOnItemClickListener(oicl);
	}
	 
	public void initData(){
		loadNetData(null);
	}
	
	View.OnClickListener barlistener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The two bar buttons are told apart by their String tag rather than by view
        	// reference.
        	final String viewtag = (String) v.getTag();
			if(viewtag.equals("titlebar_button_left")){
				exitPage();
			}
			if(viewtag.equals("titlebar_button_right")){
				boolean islogin = Def.isMemberLogined(mContext);
				// When no member is logged in, the cart tap does nothing.
				if(islogin){
					final Intent intent = new Intent();
					intent.setClass(mContext, EshopMartListActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
			}
        }
    };
    View.OnClickListener bottonslistener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Member and title taps arrive here and are told apart by view reference.
            if (v == titlebar_button_member) {
            	boolean islogin = Def.isMemberLogined(mContext);
            	if(islogin){
            		final Intent intent = new Intent();
    				intent.setClass(mContext, EshopPersonActivity.class);
    				startActivity(intent);
    				overridePendingTransition(R.anim.left_in, R.anim.left_out);
    				}
            	}
        
            if (v == titlebar_text) {
            	if(mPopWindowBuilder==null){
            		mPopWindowBuilder = new PopWindowBuilder(EshopGoodsListActivity.this);
            }
            if(mMainInfo!=null){
            	if(mMainInfo.mTagInfoList.size()>0){
            	// One slot per tag plus a final "all goods" slot, so 3 tags give an array of 4:
            	// indices 0 to 2 hold tag names and index 3 holds "all goods". docl relies on this
            	// index layout.
            	String[] menus = new String[mMainInfo.mTagInfoList.size()+1];
            	for(int i =0;i<menus.length-1;i++){
            		menus[i]=mMainInfo.mTagInfoList.get(i).info;
            	}
            	
            	menus[mMainInfo.mTagInfoList.size()]= "全部商品";
          				// The horizontal offset is -popWinWidth/2 + title width/2, meant to centre
          				// the popup under the title; for example, a popup 300 wide over a title
          				// 200 wide gives -150 + 100 = -50.
          				mPopWindowBuilder.showPopupWindow(titlebar_text,
                    			-mPopWindowBuilder.popWinWidth/2 + titlebar_text.getWidth()/2,
                    			0,menus , docl);
            		}
            	}
            }
        }
       
    };
   
     DialogInterface.OnClickListener docl = new DialogInterface.OnClickListener() {
    	
    	 @Override
    	 public void onClick(DialogInterface dialog, int which) {
    		 if(mMainInfo!=null){
    			 if(mMainInfo.mTagInfoList.size()>0){
    				 // Indices below the tag count select a tag. The last index, which equals the
    				 // count, is the "all goods" entry and reloads without a filter.
    				 if(which<mMainInfo.mTagInfoList.size()){
    					 final String tagid =mMainInfo.mTagInfoList.get(which).id;
    					 loadNetData(tagid);
    					 sbmanager.setTitleBarText(""+mMainInfo.mTagInfoList.get(which).info);
    				 }else{
    					 loadNetData(null);
    					 sbmanager.setTitleBarText("全部商品");
    				 }
    			 }
    		 }
    	 
    	 }
	};

	public void loadNetData(String tagid){
			if(NetworkUtil.isNetworkAvailable(mContext)){
				String url=null;
				// A tag id adds a tagid query parameter to the list URL, while null requests the
				// full list.
				if(tagid!=null){
					url= Def.mEshopGetgoodslist+"?tagid="+tagid;
				}else{
					url= Def.mEshopGetgoodslist;
				}
				IKALog.v(TAG, "loadNetData_mEshopGetgoodslist="+url);
				// The response is delivered to tbp, with "Getgoodslist" passed along as the
				// request tag.
				NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "Getgoodslist",false);
			}else{
				Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
			}
		
	}
	TextBaseParser tbp = new TextBaseParser(){
		@Override
		public void parsetTextData(String url, String data, String tag,boolean isLoadCache) {
			MainListDataInfo tmpMainInfo = EshopDataManager.getInstance(mContext).explainGoodsInfoListData(data);
			// A result is accepted only if it is non-null and has at least one goods item and at
			// least one tag; otherwise message 1 shows a "no data" toast.
			if(tmpMainInfo!=null&&tmpMainInfo.mGoodsInfoList.size()>0&&tmpMainInfo.mTagInfoList.size()>0){
				mMainInfo = tmpMainInfo;
				// The grid is not touched here; the handler message does that work instead.
				mHandler.sendEmptyMessage(0);
			}else{
				mHandler.sendEmptyMessage(1);
			}
		}
	};
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(mMainInfo!=null){
					 // A new adapter is built over the current goods list on each successful load.
					 GoodsListAdaper sadaper = new GoodsListAdaper(mContext,mMainInfo.mGoodsInfoList);
					 zhoubian_listview.setAdapter(sadaper);
					 zhoubian_listview.setOnItemClickListener(oicl);
				}
				break;
			case 1:Toast.makeText(mContext, "无数据,请稍候尝试", Toast.LENGTH_SHORT).show();
				break;
				}
			super.handleMessage(msg);
		}
	};
	AdapterView.OnItemClickListener oicl=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// position indexes mGoodsInfoList, which is the same list that backs the adapter.
				// Any exception raised while opening the detail screen is caught and printed.
				if(parent==zhoubian_listview){
				if(mMainInfo!=null){
					GoodsInfo mGoodsInfo= mMainInfo.mGoodsInfoList.get(position);
					final Intent intent = new Intent();
					intent.setClass(mContext, EshopGoodsIntroActivity.class);
					// The goods id is passed as a String extra under "goodsid".
					intent.putExtra("goodsid",""+mGoodsInfo.id);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	public void exitPage(){
		this.finish();
 	    // Uses the right-side animation pair, the counterpart of the left pair used when opening
 	    // screens.
 	    overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first event of a back press (repeat count 0) closes the page; repeats from
			// a held key go to the default handling.
			if (event.getRepeatCount() == 0) {
				exitPage();
				b = true;
			} else {
				b = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
