/*
 * Shows one article's detail page: a header read from the locally stored article record, the
 * article body in a WebView, and buttons for comments, sharing, favourites, likes and rewards.
 * onCreate reads the id extras and looks up the stored record, then runs initBar, initLayout and
 * initData in that order. initData needs the views that initLayout binds. With a stored record,
 * initData fills the header and requests the page with tag "page"; tbp stores the reply and passes
 * the parsed XML to webviewhandler, which renders it. Without a record, tbp_reload stores the
 * fetched data and reruns initData through mhandler. Network replies reach the views only through
 * Handlers.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.framework.web.IKAWebChromeClient;
import com.ixsara.framework.web.IKAWebViewClient;
import com.ixsara.share.IKAShareManager;
import com.ixsara.share.ShareInfo;
import com.ixsara.util.IKALog;
import com.ixsara.util.StringUtil;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.OptionsImageViewBaseParser;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.adapter.ShareListAdaper;
import com.ixsara.weekend.datamanager.AticleDataService;
import com.ixsara.weekend.datamanager.CityDataService;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.AticleItemInfo;
import com.ixsara.weekend.datamodel.CityInfo;
import com.ixsara.weekend.login.MemberPageActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class AticleItemActivity extends Activity {
  public final static String TAG = "AticleItemActivity";
  public Context mcontext = null;
  ImageView detail_bigimage = null; 
  TextView detail_titletext = null; 
  TextView detail_time = null; 
  TextView detail_commentcount = null; 
  TextView detail_goodcount = null; 
  WebView detail_webView = null;  
  
  LinearLayout llayoutbutton1 = null;
  LinearLayout llayoutbutton2 = null;
  LinearLayout llayoutbutton3 = null;
  
  LinearLayout author_layout = null;
  ImageView member_face =null;
  TextView member_name =null;
  TextView member_intro =null;
  
  LinearLayout linearlayout_root = null;
    	  
  String article_id = null;    
  String article_lehuoid = null;
  AticleItemInfo mInfo = null;
  
  StyleBarManager sbmanager = null;
  
  IKAWebChromeClient wcc = null;
  IKAWebViewClient wvc = null;
  
  ImageView llayoutbutton3_image = null;
  Button button_dianzan = null;
  Button button_diandashang = null;
  LinearLayout ll_twobuttons = null;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acti_article_detailpage);
        mcontext = this;
        Def.initAppData(mcontext);
        
        // Concatenating with "" turns a missing extra into the text "null", so article_id and
        // article_lehuoid are never null; a missing _lehuoid gives "null", length 4, which later
        // selects the id-based request.
        article_id = "" + this.getIntent().getStringExtra("_id");
        article_lehuoid = "" + this.getIntent().getStringExtra("_lehuoid");
        // The lookup yields null when the article is not stored locally; initData then fetches it
        // instead of filling the header.
        mInfo = AticleDataService.getInstance(this).getRSSItemInfo(article_id);
        IKALog.v(TAG,"article_id=" + article_id + "," + "article_lehuoid=" + article_lehuoid);
        IKALog.v(TAG,"mInfo=" + mInfo);

    	// initLayout must run before initData, because initData writes into the views that
    	// initLayout binds.
    	initBar();
        initLayout();
        initData();
    }
    
    public void initBar()
    {
      sbmanager = new StyleBarManager(this);
      sbmanager.setTitleBarText("文章");
      // The left button is handled by ocl, which matches the clicked view by its tag; the right
      // button is hidden.
      sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, ocl);
      sbmanager.setTitleBarRightButton(0, View.GONE, null); 
    }    
    
    
    /**
     * Used only when no stored record exists: the reply is stored, the id it returns replaces
     * article_id, and mInfo is re-read. If the record is still missing, no message is sent and the
     * page stays empty.
     */
    TextBaseParser tbp_reload = new TextBaseParser()
    {
    	public void parsetTextData(String url,String data,String tag,boolean fromcache){
    		IKALog.v("TextBaseParser","url=" + url + " ,tag=" + tag);
    		IKALog.v("TextBaseParser","data=" + data);
    		if(data != null)
    		{
    		  article_id = DataProviderManager.getInstance(AticleItemActivity.this).explainRSSData(data,"000000",false);
	          mInfo = AticleDataService.getInstance(AticleItemActivity.this).getRSSItemInfo(article_id);
	          // Message 0 reruns initData on mhandler's thread, and this time it takes the
	          // stored-record branch.
	          if(mInfo != null)mhandler.sendEmptyMessage(0);
    		}    		
    	}
    };
    
    /**
     * Created while the activity is constructed, so it runs on that thread's looper. Message
     * codes: 0 reruns initData, 1 shows a new like count, 2 shows a new reward count, 3 reports a
     * failed like.
     */
    Handler mhandler = new Handler(){
    	public void handleMessage(Message msg){
        switch(msg.what){
          case 0:
            initData();
          break;
          case 1:
        	int zancount = msg.arg1; 
        	button_dianzan.setText("" + zancount);
        	// Refetching with tag "cachepage" makes tbp only store the reply, so the WebView is
        	// not reloaded after a like.
        	NetLoader.getDefault(mcontext).loadUrl(Def.mURLGetAarticlepage + "?id=" + article_id, null, new MakeHttpHead(mcontext), tbp,"cachepage",false);
          break;
          case 2:
          	int dashangcount = msg.arg1; 
          	button_diandashang.setText("" + dashangcount);
        	// Same refetch as after a like, again storing the reply without re-rendering.
        	NetLoader.getDefault(mcontext).loadUrl(Def.mURLGetAarticlepage + "?id=" + article_id, null, new MakeHttpHead(mcontext), tbp,"cachepage",false);
        	break;
          case 3:
            Toast.makeText(AticleItemActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
          break;
        }    	 
    	super.handleMessage(msg);
      }
    };  
    
    /**
     * Shared page callback: "page" stores the reply and forwards it for rendering, "cachepage"
     * only stores it, and any other tag or a null reply is ignored.
     */
    TextBaseParser tbp = new TextBaseParser()
    {
      public void parsetTextData(String url,String data,String tag,boolean fromcache){
      	IKALog.v("TextBaseParser","url=" + url + " ,tag=" + tag);
      	IKALog.v("TextBaseParser","data=" + data);
    		if("page".equals(tag) && data != null)
    		{
    		  DataProviderManager.getInstance(AticleItemActivity.this.mcontext).explainRSSDataBySeminar(data,false);
        	  BXmlElement bxml = BXmlDriver.loadXML(data);
              // A new Message has what 0, which selects the rendering case in webviewhandler.
              Message msg = new Message();
              msg.obj = bxml;
              webviewhandler.sendMessage(msg);
    		}
    		if("cachepage".equals(tag) && data != null)
    		{
    		  DataProviderManager.getInstance(AticleItemActivity.this.mcontext).explainRSSDataBySeminar(data,false);
    		}
      }
    };
    
    /**
     * Created lazily in initData; the null check keeps one handler even when initData runs a
     * second time via mhandler.
     */
    Handler webviewhandler = null;
    
    public void initData()
    {
      if(webviewhandler == null)
      {
        // Bound explicitly to the main looper, so messages posted from loader callbacks can touch
        // views.
        webviewhandler = new Handler(this.getMainLooper()){
            public void handleMessage(Message msg){
             switch(msg.what){
               case 0:
            	 if(msg.obj != null)
                 {
                   BXmlElement html_element = (BXmlElement)msg.obj;
                   html_element = html_element.getElement("html");
                   if(html_element != null)
                   {
                	 // Only the contents of the html element are rendered; if that element is
                	 // absent, nothing is loaded and only a log line is written.
                	 String data = html_element.getChildContents();
                	 Log.v(TAG,"html_elementDATA=" + data);
                	 String fulldata = data;
                	 try
                	 {
                		 // The asset page is a template whose "{$html_content}" marker receives
                		 // the article body; if reading the asset throws, fulldata keeps the bare
                		 // body and that is loaded instead.
                		 fulldata = StringUtil.getInputStreamText(getAssets().open("rssitempage_news.html"), "UTF-8").replace("{$html_content}", data);
                	 }
                	 catch(Exception ex){ex.printStackTrace();}
                     // The article page URL serves as base, so relative links and resources in the
                     // body resolve against it.
                     detail_webView.loadDataWithBaseURL(Def.mURLGetAarticlepage + "?id=" + article_id, fulldata, "text/html", "UTF-8", null);
                     // Each render adds one to the stored click count, e.g. a stored click of 4 is
                     // written back as 5.
                     if(mInfo != null)AticleDataService.getInstance(mcontext).clickRSSItem(mInfo._id,mInfo.click + 1);
                     //刷新
                     Message msg2 = new Message();
                     msg2.what = 1;
                     // After two seconds, message 1 re-reads the stored record, shows its like and
                     // reward counts and reveals the two-button row.
                     webviewhandler.sendMessageDelayed(msg2, 2000);
                   }
                   else Log.v(TAG,"html_element is null");
                 }
               break;
               case 1:
            	 // Reads the record again rather than reusing mInfo, so the counts come from what
            	 // is stored at that moment.
            	 mInfo = AticleDataService.getInstance(AticleItemActivity.this).getRSSItemInfo(article_id);
            	 button_dianzan.setText("" + mInfo._goodcount);
                 button_diandashang.setText("" + mInfo._dashangcount);
                 ll_twobuttons.setVisibility(View.VISIBLE);
               break;
             }
             
             super.handleMessage(msg);
          }
        };   	  
      }

      // mInfo decides the branch: a stored record fills the header and loads the body, while a
      // missing one only fetches data and waits for tbp_reload.
      if(mInfo != null)
      {
        OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(detail_bigimage);
        // Image paths in the record are relative; Def.mBaseUrl is prefixed to form the full
        // address.
        NetLoader.getDefault(mcontext).loadUrl(Def.mBaseUrl + "" + mInfo._introimgurl,null, null, ivbp, "iconpic",true);
        detail_titletext.setText(mInfo._title); 
        detail_time.setText(mInfo._pubdate); 
        detail_commentcount.setText("" + mInfo._commentcount); 
        detail_goodcount.setText("" + mInfo._goodcount);
        //作者信息
        if(mInfo._authorid != null && mInfo._authorid.length() >= 2)
        {
          author_layout.setVisibility(View.VISIBLE);
          author_layout.setOnClickListener(ocl_bottombutton);
          member_name.setText(mInfo._authorname);
          member_intro.setText(mInfo._authoridintro);
          
          OptionsImageViewBaseParser ivbp2 = new OptionsImageViewBaseParser(member_face);
          NetLoader.getDefault(mcontext).loadUrl(Def.mBaseUrl + "" + mInfo._authorfaceurl, null, null, ivbp2, "iconpic",true);
        }
        else author_layout.setVisibility(View.GONE);
        
        //收藏判断
        if(mInfo._fav == 1)llayoutbutton3_image.setImageResource(R.drawable.detailpage_icon_favo2);
        else llayoutbutton3_image.setImageResource(R.drawable.detailpage_icon_favo);
        button_dianzan.setText("" + mInfo._goodcount);
        button_diandashang.setText("" + mInfo._dashangcount);
        // The body request uses tag "page", which is the tag tbp forwards for rendering.
        NetLoader.getDefault(mcontext).loadUrl(Def.mURLGetAarticlepage + "?id=" + article_id, null, new MakeHttpHead(mcontext), tbp,"page",true);
      }
      else 
      {
        // A lehuoid longer than five characters is preferred; the text "null" from a missing extra
        // has four, so the id is used.
        if(article_lehuoid.length() > 5)
        {
          NetLoader.getDefault(mcontext).loadUrl(Def.mURLGetAarticlepage + "?lehuoid=" + article_lehuoid, null, new MakeHttpHead(mcontext), tbp_reload,"prepage",true);
        }
        else NetLoader.getDefault(mcontext).loadUrl(Def.mURLGetAarticlepage + "?id=" + article_id, null, new MakeHttpHead(mcontext), tbp_reload,"prepage",true);
      }
    }
     
    
    /**
     * Binds the views, clears every header text and hides the author block until initData decides,
     * so no layout placeholder text shows while loading. One listener, ocl_bottombutton, serves
     * all clickable views.
     */
    public void initLayout(){
      linearlayout_root = (LinearLayout)this.findViewById(R.id.linearlayout_root);
      detail_bigimage = (ImageView)this.findViewById(R.id.detail_bigimage);
      detail_titletext = (TextView)this.findViewById(R.id.detail_titletext);
      detail_time = (TextView)this.findViewById(R.id.detail_time);
      detail_commentcount = (TextView)this.findViewById(R.id.detail_commentcount);
      detail_goodcount = (TextView)this.findViewById(R.id.detail_goodcount);
      detail_webView = (WebView)this.findViewById(R.id.detail_webView);
      
      llayoutbutton1 = (LinearLayout)this.findViewById(R.id.llayoutbutton1);
      llayoutbutton2 = (LinearLayout)this.findViewById(R.id.llayoutbutton2);
      llayoutbutton3 = (LinearLayout)this.findViewById(R.id.llayoutbutton3);
      
      author_layout = (LinearLayout)this.findViewById(R.id.author_layout);
      member_face = (ImageView)this.findViewById(R.id.member_face);
      member_name = (TextView)this.findViewById(R.id.member_name);
      member_intro = (TextView)this.findViewById(R.id.member_intro);
      
      llayoutbutton1.setOnClickListener(ocl_bottombutton);
      llayoutbutton2.setOnClickListener(ocl_bottombutton);
      llayoutbutton3.setOnClickListener(ocl_bottombutton);
      detail_commentcount.setOnClickListener(ocl_bottombutton);
      
      detail_titletext.setText(""); 
      detail_time.setText(""); 
      detail_commentcount.setText(""); 
      detail_goodcount.setText("");
      member_name.setText("");
      member_intro.setText("");
      author_layout.setVisibility(View.GONE);
      
      llayoutbutton3_image = (ImageView)this.findViewById(R.id.llayoutbutton3_image);
      button_dianzan = (Button)this.findViewById(R.id.button_dianzan);
      button_diandashang = (Button)this.findViewById(R.id.button_diandashang);
      ll_twobuttons = (LinearLayout)this.findViewById(R.id.ll_twobuttons);
      
      wcc = new IKAWebChromeClient(this);
      wvc = new IKAWebViewClient(this,true);
      detail_webView.setWebViewClient(wvc);
      detail_webView.setWebChromeClient(wcc);
      // JavaScript and automatic window opening are enabled for the loaded article page.
      detail_webView.getSettings().setJavaScriptEnabled(true);
      detail_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      detail_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      
      button_dianzan.setOnClickListener(ocl_bottombutton);
      button_diandashang.setOnClickListener(ocl_bottombutton);
    }
   
    
    /**
     * Dispatches by the clicked view's identity; each view matches at most one branch. The comment
     * list needs mInfo for the id. Favourite, like and reward first require Def.isMemberLogined.
     * The author block gets this listener only after initData has seen an author id in mInfo.
     */
    View.OnClickListener ocl_bottombutton = new View.OnClickListener(){
        public void onClick(View v) {
        if((v == llayoutbutton1 || v == detail_commentcount) && mInfo != null)
        {
          Intent intent = new Intent();
          intent.setClass(mcontext, AticleCommentListActivity.class);
          intent.putExtra("_id", "" + mInfo._id);
   	      startActivity(intent);
		  overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        if(v == llayoutbutton2){
          showPopupWindow();
        }
        
        if(v == llayoutbutton3){
          String memberid = Def.getMemberID(mcontext);
          if(Def.isMemberLogined(((Activity)mcontext)))
          doFavo(memberid,article_id);
        }
        
        if(v == author_layout)
        {
          Intent intent = new Intent();
   	      intent.setClass(AticleItemActivity.this, MemberPageActivity.class);
   	      intent.putExtra("memberid", "" + mInfo._authorid);
   	      startActivity(intent);
		  overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        
        if(v == button_dianzan)
        {
          if(Def.isMemberLogined(((Activity)mcontext)))
          {
            String memberid = Def.getMemberID(mcontext); 
            // The member id is compared with the author id ignoring case; a match shows a toast
            // and returns before any request is sent.
            if(mInfo != null && mInfo._authorid != null && memberid.equalsIgnoreCase(mInfo._authorid))
            {
              Toast.makeText(AticleItemActivity.this, "不能赞自己的文章", Toast.LENGTH_SHORT).show();
              return;
            }
            // The reply arrives in tbp_buttons under tag "dozan".
            doZan(memberid,article_id);
          }
        }
        if(v == button_diandashang)
        {
          if(Def.isMemberLogined(((Activity)mcontext)))
          {
            String memberid = Def.getMemberID(mcontext); 
            // The same own-article check as for likes, applied before opening the reward screen.
            if(mInfo != null && mInfo._authorid != null && memberid.equalsIgnoreCase(mInfo._authorid))
            {
              Toast.makeText(AticleItemActivity.this, "不能打赏自己的文章", Toast.LENGTH_SHORT).show();
              return;
            }
            Intent intent = new Intent();
	        intent.setClass(AticleItemActivity.this, DashangActivity.class);
	        intent.putExtra("articleid", "" + article_id);
	        // onActivityResult reads the reward total from a result whose result code is 234.
	        startActivityForResult(intent,234);
  		    overridePendingTransition(R.anim.left_in, R.anim.left_out);
          }
        }
      }
    };
    
    /**
     * Handles only "dozan" replies: the count element is parsed as an int and sent to mhandler as
     * message 1, e.g. "15" shows 15 on the like button. A null reply, a missing element or a
     * non-numeric count throws and sends message 3.
     */
    TextBaseParser tbp_buttons = new TextBaseParser(){
      public void parsetTextData(String url,String data,String tag,boolean fromcache){
        try{
        	IKALog.v("TextBaseParser","url=" + url + " ,tag=" + tag);
        	IKALog.v("TextBaseParser","data=" + data);
        	if("dozan".equals(tag))
    	    {
              BXmlElement root = BXmlDriver.loadXML(data);
              String zan_str = root.getElement("count").getChildContents(); 
              int zancount = Integer.parseInt(zan_str);
              Message msg = new Message();
              msg.what = 1;
              msg.arg1 = zancount;
	          mhandler.sendMessage(msg);
    	    }
        }
        catch(Exception ex){ex.printStackTrace();mhandler.sendEmptyMessage(3);}
      }
    };
    
    // button click 
    View.OnClickListener ocl = new View.OnClickListener( ){
    	public void onClick(View v) {
    		// The cast assumes a String tag; views without the title bar tag do nothing here.
    		String tag = (String) v.getTag();
    		if (tag.equals("titlebar_button_left")) {
    			exitPage();
    		}
    	}
	};
	 
	/**
	 * finish comes first, then the reverse slide animation for leaving the page.
	 */
	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed so leaving always goes through exitPage and its animation; other keys
    	// keep the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		exitPage();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    PopupWindow mPopupWindow = null;
    
    /**
     * A new window is built on every call and placed directly under the title bar: a bar whose
     * screen top is 50 with height 48 puts the window's top at 98.
     */
    public void showPopupWindow() {
        mPopupWindow = makePopupWindow(mcontext);
        int[] xy = new int[2];
        RelativeLayout titlebar_layout = (RelativeLayout)this.findViewById(R.id.titlebar_layout);
        titlebar_layout.getLocationOnScreen(xy);
        Log.v(TAG,"x=" + xy[0] + "," + xy[1]);
        mPopupWindow.showAtLocation(linearlayout_root, Gravity.TOP | Gravity.LEFT, xy[0], xy[1] + titlebar_layout.getHeight());
	}
    
    /**
     * Clearing the field after dismissing makes a second call do nothing.
     */
    public void dismissPopupWindow(){
    	if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
    
    /**
     * Builds a full-width, content-high window holding a grid backed by ShareListAdaper, whose
     * item clicks go to oicl_citylist.
     */
    public PopupWindow makePopupWindow(Context cx) {

		PopupWindow window = new PopupWindow(cx);
		LayoutInflater inflater = LayoutInflater.from(cx);
		View contentView = inflater.inflate(R.layout.popwindow_citylist, null);
		
		GridView gridView_citylist = (GridView)contentView.findViewById(R.id.gridView_citylist);
		//City list
		Vector<CityInfo> clist = CityDataService.getInstance(cx).loadCityList();
		ShareListAdaper cla = new ShareListAdaper(cx); 
		gridView_citylist.setAdapter(cla);
		gridView_citylist.setOnItemClickListener(oicl_citylist);
		
		window.setWindowLayoutMode(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(contentView);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.space));
		
		IKALog.v(TAG,"makePopupWindow="+contentView.getWidth()+","+contentView.getHeight() + "=" + clist.size());
		
		// Focusable and outside-touchable, with a background drawable set, so a touch outside the
		// window closes it.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		
		return window;
	}
	
    /**
     * Builds the share data from mInfo and maps the grid position to a share channel number: 0→2,
     * 1→1, 2→0, 3→3, 4→5, 5→6. Other positions share nothing. The window is dismissed in every
     * case, including when mInfo is null.
     */
    AdapterView.OnItemClickListener oicl_citylist = new AdapterView.OnItemClickListener(){  
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			if(mInfo != null)
			{
		          ShareInfo sinfo = new ShareInfo();
		          sinfo.mTitle = "" + mInfo._title;
		          // The shared link puts the record's _id into the lehuoid query parameter.
		          sinfo.mUrl = "" + Def.mSystemUrl + "" + "/getmetrolehuoartcle.php?lehuoid=" + mInfo._id; 
		          sinfo.mDescript = mInfo._title + ",这篇文章不错. @示例账号" + sinfo.mUrl;
		          sinfo.mImageUrl = Def.mBaseUrl + mInfo._introimgurl ;
		          switch(position){
		            case 0:
		              IKAShareManager.getInstance(mcontext).shareInfo(2, sinfo);
		            break;
		            case 1:
		              IKAShareManager.getInstance(mcontext).shareInfo(1, sinfo);
		            break;
		            case 2:
		              IKAShareManager.getInstance(mcontext).shareInfo(0, sinfo);
		            break;
		            case 3:
		              IKAShareManager.getInstance(mcontext).shareInfo(3, sinfo);
		            break;
		            case 4:
		              IKAShareManager.getInstance(mcontext).shareInfo(5, sinfo);
				    break;
		            case 5:
		              IKAShareManager.getInstance(mcontext).shareInfo(6, sinfo);
		            break;
		          }
			}
		  
			dismissPopupWindow();
		}  
      
    };
    
    /**
     * Reads the "retuncode" element: "0" sends success (what 0). Any other code sends failure
     * (what 1) with the msg element's text. A missing code element, or any exception such as a
     * null reply, sends failure with empty text.
     */
    TextBaseParser tbp_favo = new TextBaseParser(){
        public void parsetTextData(String url,String data,String tag,boolean fromcache){
          try{
	      
      	    BXmlElement root = BXmlDriver.loadXML(data);
      	    BXmlElement codebxml = root.getElement("retuncode");
          	if(codebxml != null)
          	{
                // Prefixing "" turns a null child content into "null", so the comparison runs
                // without a null check.
                if((""+codebxml.getChildContents()).equals("0"))
                {
            	  //成功
                  Message msg = new Message();
                  msg.what = 0;
                  mHandler_favo.sendMessage(msg);
                }
                else
                {
                  //失败
                  BXmlElement msgbxml = root.getElement("msg");
                  String msginfo = "" + msgbxml.getChildContents();
                  Message msg = new Message();
                  msg.what = 1;
                  msg.obj = msginfo;
                  mHandler_favo.sendMessage(msg);
                }
          	}
          	else mHandler_favo.sendMessage(mHandler_favo.obtainMessage(1, ""));
          }
          catch(Exception ex){
        	  ex.printStackTrace();
        	  mHandler_favo.sendMessage(mHandler_favo.obtainMessage(1, ""));
          }
        }
      };
      
      /**
       * Runs on the thread that constructed the activity. Success marks the article as favourited
       * in the store and, when mInfo exists, sets its flag and switches the icon to the filled
       * image. Failure shows the server's message.
       */
      Handler mHandler_favo = new Handler(){
    	public void handleMessage(Message msg){
    	  switch(msg.what)
    	  {
            case 0:
              Toast.makeText(AticleItemActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
              //Insert Fav Table
              AticleDataService.getInstance(mcontext).favRSSItem(""+article_id,1);
              if(mInfo != null)
              {
                mInfo._fav = 1;
                // _fav was just set to 1, so this always picks the filled icon.
                if(mInfo._fav == 1)llayoutbutton3_image.setImageResource(R.drawable.detailpage_icon_favo2);
                else llayoutbutton3_image.setImageResource(R.drawable.detailpage_icon_favo);
              }
            break;
            case 1:
              Toast.makeText(AticleItemActivity.this, "收藏失败:" + msg.obj, Toast.LENGTH_SHORT).show();
            break;
    	  }
    	  super.handleMessage(msg);
    	}
      };
    public void doFavo(String memberid,String articleid){
  	  // Member and article ids go into the query string as given.
  	  String url = Def.mURLDofavo + "?type=do&memberid=" + memberid + "&articleid=" +  articleid;
  	  Log.v(TAG,"doFavo=" + url);
  	  // The reply is parsed by tbp_favo, which reports through mHandler_favo.
  	  NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mcontext), tbp_favo,"loadNetData",false);
    } 
    
    public void doZan(String memberid,String articleid){
  	  // Same query layout as doFavo against the like endpoint; the reply goes to tbp_buttons with
  	  // tag "dozan".
  	  String url = Def.mURLMemberDozan + "?type=do&memberid=" + memberid + "&articleid=" +  articleid;
  	  NetLoader.getDefault(mcontext).loadUrl(url, null, new MakeHttpHead(mcontext), tbp_buttons,"dozan",false);
    }  	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if(resultCode == 234)
      {
        if(data != null)
        {
          // A missing extra yields 0, and only positive totals are sent on, so an empty result
          // leaves the reward count unchanged.
          int count = data.getIntExtra("totalscore", 0);
          if(count > 0)
          {
            Message msg = new Message();
            // Message 2 shows the total on the reward button and then refetches the page with tag
            // "cachepage".
            msg.what = 2;
            msg.arg1 = count;
            mhandler.sendMessage(msg);
          }
        }
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
    
}
