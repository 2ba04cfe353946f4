/*
 * Shows a signed-in member's favourite shops and favourite articles as two tabbed lists, fetched
 * from the server per member id. A tab button swaps which ListView is visible and reloads that
 * list. The reload goes through NetLoader into a TextBaseParser, which replaces the shared static
 * vector and posts a code to mHandler; the handler then rebuilds the adapter. A tap opens the
 * item's detail screen. A long press records the item in mSelectedType and mSelectedIndex, then
 * shows a menu whose choices open the item or remove it from favourites.
 */
package com.ixsara.weekend.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.AticleItemActivity;
import com.ixsara.weekend.ShopIntroActivity;
import com.ixsara.weekend.adapter.AticleListAdaper;
import com.ixsara.weekend.adapter.ShoplistAdaper;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.AticleItemInfo;
import com.ixsara.weekend.datamodel.ShopInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class MemberFavoriteActivity extends Activity {
	public final static String TAG="MemberFavoriteActivity";
	/**
	 * Static, so both vectors outlive this activity and are shared with any other instance;
	 * initLayout empties them so a new screen never shows a previous member's items.
	 */
	public static Vector<ShopInfo> mShoplistveclist=new Vector<ShopInfo>();
	public static Vector<AticleItemInfo> mAticlelistveclist=new Vector<AticleItemInfo>();//帖子列表
	StyleBarManager sbmanager=null;
	Activity mContext=null;
	Button button_favoshop=null;
	Button button_favoarticle=null;
	ListView zhoubian_favo1=null;
	ListView zhoubian_favo2=null;
	ShoplistAdaper mShoplistadaper=null;
	AticleListAdaper mAticlelistdaper=null;
	public String mMemberid=null;
	View.OnClickListener barlistener=new  View.OnClickListener(){
		@Override
		public void onClick(View view) {
			if(((String)view.getTag()).equals("titlebar_button_left")){
				exitPage();
			}
		}	
	};
	/**
	 * Each tap on a tab reloads page 0 of that list from the server, even if it was already
	 * loaded.
	 */
	View.OnClickListener buttonslistener= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v==button_favoshop){
				zhoubian_favo1.setVisibility(View.VISIBLE);
				zhoubian_favo2.setVisibility(View.GONE);
				updateButtonStyle(0);
				loadNetData(0,0);
			}
			if(v==button_favoarticle){
				zhoubian_favo1.setVisibility(View.GONE);
				zhoubian_favo2.setVisibility(View.VISIBLE);
				updateButtonStyle(1);
				loadNetData(1,0);
			}
		}
	};
	
	/**
	 * Returning false for any other list leaves the long press unconsumed, so normal handling
	 * continues.
	 */
	AdapterView.OnItemLongClickListener olcl=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adpv, View view,int pos, long id) {
			boolean ret=true;
			if(adpv==zhoubian_favo1){
				mSelectedType=0;
				mSelectedIndex=pos;
				showMenuDialog();
			}else if(adpv==zhoubian_favo2){
				mSelectedType=1;
				mSelectedIndex=pos;
				showMenuDialog();
			}else{
				ret=false;
			}
			return ret;
		}
	};

	/**
	 * Set only by the long-click listener and read later by the dialog callback, so they must stay
	 * valid between the press and the menu choice.
	 */
	int mSelectedType=0;
	int mSelectedIndex=0;
	/**
	 * Menu index 0 opens the selected item and 1 removes it from favourites; index 2, the third
	 * entry, matches no case and only closes the dialog. An index that no longer fits the vector
	 * makes elementAt throw, which is caught and printed.
	 */
	DialogInterface.OnClickListener docl=new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int item) {
			switch(item){
				case 0:
					if(mSelectedType==0){
						try {
							ShopInfo sif = mShoplistveclist.elementAt(mSelectedIndex);
							Intent intent = new Intent();
							intent.setClass(mContext,ShopIntroActivity.class);
							intent.putExtra("shopid", "" + sif.id);
							startActivity(intent);
							MemberFavoriteActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					if(mSelectedType==1){
						try {
							AticleItemInfo sif = mAticlelistveclist.elementAt(mSelectedIndex);
							Intent intent = new Intent();
							intent.setClass(mContext,AticleItemActivity.class);
							intent.putExtra("_id", "" + sif._id);
							startActivity(intent);
							MemberFavoriteActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
				case 1:
					dounfavo(mSelectedType,mSelectedIndex);
					break;
			}
		}
	};

	/**
	 * The removal response is only logged, and dounfavo has already dropped the item locally, so
	 * the list does not reflect a server-side failure.
	 */
	TextBaseParser tbp_undo= new TextBaseParser(){
		@Override
		public void parsetTextData(String surl, String sresult, String tag,boolean isfrompost) {
			IKALog.v("TextBaseParser", "url="+surl+",tag="+tag);
			IKALog.v("TextBaseParser", "data="+sresult);
		}
	};
	
	/**
	 * The parser assigns a new vector rather than filling the old one, so the adapter must be
	 * rebuilt. Handler code 0 does this for a non-empty result and code 2 for an empty one. Only
	 * non-empty results are saved to the database.
	 */
	TextBaseParser tbp_shoplist= new TextBaseParser(){
		@Override
		public void parsetTextData(String surl, String sresult, String tag,boolean isfrompost) {
			mShoplistveclist=DataProviderManager.getInstance(MemberFavoriteActivity.this).getShopList(sresult);
			if(mShoplistveclist.size()>0){
				mHandler.sendEmptyMessage(0);
				DataProviderManager.getInstance(MemberFavoriteActivity.this).saveShopInfoList2DB(mShoplistveclist);
			}else{
				mHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Mirrors the shop parser for articles, posting code 1 when items were found or code 3 when
	 * none were, and saving only non-empty lists.
	 */
	TextBaseParser tbp_articlelist= new TextBaseParser(){
		@Override
		public void parsetTextData(String surl, String sresult, String tag,boolean isfrompost) {
			mAticlelistveclist=DataProviderManager.getInstance(MemberFavoriteActivity.this).explainSearchRSSData(sresult);
			if(mAticlelistveclist.size()>0){
				mHandler.sendEmptyMessage(1);
				DataProviderManager.getInstance(MemberFavoriteActivity.this).saveRSSItemList2DB(mAticlelistveclist);
			}else{
				mHandler.sendEmptyMessage(3);
			}
		}
	};
	
	/**
	 * Adapters and toasts are created here, on the thread the handler was built on, and not in the
	 * parser callbacks. Codes 0 and 1 rebuild a list with items. Codes 2 and 3 rebuild it empty
	 * and show a toast that nothing has been saved.
	 */
	Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					mShoplistadaper=new ShoplistAdaper(MemberFavoriteActivity.this,mShoplistveclist);
					zhoubian_favo1.setAdapter(mShoplistadaper);
					zhoubian_favo1.setOnItemClickListener(oicl);
					break;
				case 1:
					mAticlelistdaper=new AticleListAdaper(MemberFavoriteActivity.this,mAticlelistveclist);
					zhoubian_favo2.setAdapter(mAticlelistdaper);
					zhoubian_favo2.setOnItemClickListener(oicl);
					break;
				case 2:
					mShoplistadaper=new ShoplistAdaper(MemberFavoriteActivity.this,mShoplistveclist);
					zhoubian_favo1.setAdapter(mShoplistadaper);
					Toast.makeText(MemberFavoriteActivity.this, "你没有收藏的店铺", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					mAticlelistdaper=new AticleListAdaper(MemberFavoriteActivity.this,mAticlelistveclist);
					zhoubian_favo2.setAdapter(mAticlelistdaper);
					Toast.makeText(MemberFavoriteActivity.this, "你没有收藏的文章", Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

    /**
     * The same listener serves both lists and tells them apart by the AdapterView passed in.
     * Position indexes straight into the matching static vector, which must still match the
     * adapter's contents.
     */
    AdapterView.OnItemClickListener oicl=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adpv, View view,int position, long id) {
			if(adpv==zhoubian_favo1){
				try{
					ShopInfo sif=mShoplistveclist.elementAt(position);
					Intent intent=new Intent();
					intent.setClass(mContext,ShopIntroActivity.class);
					intent.putExtra("shopid", ""+sif.id);
					startActivity(intent);
					MemberFavoriteActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);					
				}catch(Exception ex){ex.printStackTrace();}
			}
			if(adpv==zhoubian_favo2){
				try{
					AticleItemInfo sif=mAticlelistveclist.elementAt(position);
					Intent intent=new Intent();
					intent.setClass(mContext,AticleItemActivity.class);
					intent.putExtra("_id", ""+sif._id);
					startActivity(intent);
					MemberFavoriteActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);					
				}catch(Exception ex){ex.printStackTrace();}

			}
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext=this;
    	// The window feature has to be requested before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acti_favolist);
		Def.initAppData(mContext);//初始化数据
		
		// String concatenation turns a missing extra into the text "null", so mMemberid is never a
		// null reference.
		mMemberid=""+getIntent().getStringExtra("memberid");
		// Order matters: initLayout must bind the views before initData starts a load whose
		// results the handler writes into them.
		initBar();
		initLayout();
		initData();
    }
    
    public void  initBar(){
		sbmanager=new StyleBarManager(this);
		sbmanager.setTitleBarText("我的收藏");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back,View.VISIBLE,barlistener);
    }
    
    public void  initLayout(){
    	button_favoshop=(Button)findViewById(R.id.button_favoshop);
    	button_favoarticle=(Button)findViewById(R.id.button_favoarticle);
    	zhoubian_favo1=(ListView)findViewById(R.id.zhoubian_favo1);
    	zhoubian_favo2=(ListView)findViewById(R.id.zhoubian_favo2);
    	
    	button_favoshop.setOnClickListener(buttonslistener);
    	button_favoarticle.setOnClickListener(buttonslistener);
    	
    	// Clearing comes before the adapter is built, so the lists start empty until the first
    	// response arrives.
    	mShoplistveclist.removeAllElements();
    	mShoplistadaper=new ShoplistAdaper(this,mShoplistveclist);
    	zhoubian_favo1.setAdapter(mShoplistadaper);
    	zhoubian_favo1.setOnItemClickListener(oicl);
    	zhoubian_favo1.setOnItemLongClickListener(olcl);
    	
    	mAticlelistveclist.removeAllElements();
    	mAticlelistdaper=new AticleListAdaper(this,mAticlelistveclist);
    	zhoubian_favo2.setAdapter(mAticlelistdaper);
    	zhoubian_favo2.setOnItemClickListener(oicl);
    	zhoubian_favo2.setOnItemLongClickListener(olcl);
    	
    	// Marks the shop tab as selected, matching the first load started by initData.
    	updateButtonStyle(0);
    }

	/**
	 * The chosen tab gets opaque white (0xffffffff) and the other gets light grey (0xffeaeded).
	 * Only button_favoshop is null-checked, so both buttons are assumed to be bound together.
	 */
	public void updateButtonStyle(int tabindex){
		switch(tabindex){
			case 0:
				if(button_favoshop!=null){
					button_favoshop.setBackgroundColor(0xffffffff);
					button_favoarticle.setBackgroundColor(0xffeaeded);
				}
				break;
			case 1:
				if(button_favoshop!=null){
					button_favoshop.setBackgroundColor(0xffeaeded);
					button_favoarticle.setBackgroundColor(0xffffffff);
				}
				break;
		}
	}

	public void showMenuDialog(){
		try{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);//创建对话框
			builder.setTitle("收藏菜单");
			builder.setCancelable(true);//设置是否可以直接取消
			// The item order here defines the indexes that docl switches on, so reordering this
			// array changes what each choice does.
			String menustr[] = {"打开","取消收藏","返回"};
			builder.setItems(menustr, docl);
			AlertDialog ad=builder.create();
			ad.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
    
    public void  initData(){
    	loadNetData(0, 0);
    }
    
	/**
	 * Type 0 requests favourite shops and type 1 favourite articles; any other value sends
	 * nothing. Without a network connection only a toast is shown and the current lists stay as
	 * they are. The member id is encoded before being put in the query string.
	 */
	public void loadNetData(int type,int pageid){
		if (NetworkUtil.isNetworkAvailable(mContext)==false){
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}else{
			String shoplisturl="",articlelistlisturl="";
			switch(type){
				case 0:
					shoplisturl=Def.mURLMemberGetfavoshoplist+"?memberid="+Def.encode(mMemberid)+"&page="+pageid;
					Log.v("loadNetData", "shoplisturl="+shoplisturl);
		    		NetLoader.getDefault(this).loadUrl(shoplisturl,null,new MakeHttpHead(mContext),tbp_shoplist,"loadNetData",false);
					break;
				case 1:
					articlelistlisturl=Def.mURLMemberGetfavoarticlelist+"?memberid="+Def.encode(mMemberid)+"&page="+pageid;
					Log.v("loadNetData", "articlelistlisturl="+articlelistlisturl);
		    		NetLoader.getDefault(this).loadUrl(articlelistlisturl,null,new MakeHttpHead(mContext),tbp_articlelist,"loadNetData",false);
					break;			
			}
		}
	}
    
	/**
	 * The removal request goes out asynchronously, and the entry is then removed from the local
	 * vector at once, without waiting for the response. For example, removing index 2 from five
	 * shops leaves four, and every later item's index drops by one. The adapter is rebuilt so the
	 * ListView's positions match the vector again.
	 */
	public void dounfavo(int type,int index){
		try{
			if (NetworkUtil.isNetworkAvailable(mContext)==false){
				Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
			}else{
				String dounfavoshopurl="",dounfavourl="";
				switch (type) {
				case 0:
					// The id is read before the element is removed, and the request URL is built
					// from that id.
					dounfavoshopurl=Def.mURLDofavoshop+"?type=undo&memberid="+Def.encode(mMemberid)+"&shopid="+mShoplistveclist.elementAt(index).id;
					Log.v("loadNetData", "dounfavoshop="+dounfavoshopurl);
		    		NetLoader.getDefault(this).loadUrl(dounfavoshopurl,null,new MakeHttpHead(mContext),tbp_undo,"undoshop",false);
					mShoplistveclist.remove(index);
		    		mShoplistadaper=new ShoplistAdaper(this,mShoplistveclist);
		    		zhoubian_favo1.setAdapter(mShoplistadaper);
					break;
				case 1:	
					dounfavourl=Def.mURLDofavo+"?type=undo&memberid="+Def.encode(mMemberid)+"&articleid="+mAticlelistveclist.elementAt(index)._id;
					Log.v("loadNetData", "dounfavo="+dounfavourl);
		    		NetLoader.getDefault(this).loadUrl(dounfavourl,null,new MakeHttpHead(mContext),tbp_undo,"undoaticle",false);
					mAticlelistveclist.remove(index);
		    		mAticlelistdaper=new AticleListAdaper(this,mAticlelistveclist);
		    		zhoubian_favo2.setAdapter(mAticlelistdaper);
					break;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
    
    /**
     * finish comes first, and the slide-out transition then applies to leaving this screen.
     */
    public void exitPage(){
		this.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);    	
    }

    /**
     * Only the first Back press event exits with the custom animation. Auto-repeat events and all
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        boolean bret=false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
    		exitPage();
    		bret=true;
        }else{
        	bret=super.onKeyDown(keyCode, event);
        }
        return bret;
    }
    
}
