/*
 * Runs the guide: up to four full-screen pages switched by horizontal swipes. initLayout binds the
 * four page layouts and their images. initData loads image URLs from the guide config and limits
 * the last page index to the number of images. A GestureDetector fed by otl moves currentPage and
 * calls initPageData to animate between pages. Swiping left past the last page marks the guide as
 * used in the config store and opens MainChannelActivity. Back and search keys are swallowed, so
 * that swipe is the only way forward.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsara.util.IKALog;
import com.ixsara.util.loader.ImageViewBaseParser;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.weekend.datamanager.ConfigDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.ConfigInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

/**
 * 导航页面
 */
public class GuideActivity extends Activity{
	public static final String TAG = "GuideActivity";
	
	Context mContext = null;
	
	LinearLayout[] guidell = null;
	ImageView[] guidell_imgview = null;
	
	/**
	 * Index of the last guide page; a left swipe beyond it leaves the guide. It is reset from the
	 * array length and then from the configured image count.
	 */
	int gotomainIndex = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.acti_guide);
        mContext = this;
        
        this.initLayout();
        this.initData();
	}
	
	public void initLayout(){
		guidell = new LinearLayout[4];
		guidell_imgview = new ImageView[4];
		guidell[0] = (LinearLayout)findViewById(R.id.guide1);
		guidell[1] = (LinearLayout)findViewById(R.id.guide2);
		guidell[2] = (LinearLayout)findViewById(R.id.guide3);
		guidell[3] = (LinearLayout)findViewById(R.id.guide4);
		
		guidell_imgview[0] = (ImageView)findViewById(R.id.guide1_img);
		guidell_imgview[1] = (ImageView)findViewById(R.id.guide2_img);
		guidell_imgview[2] = (ImageView)findViewById(R.id.guide3_img);
		guidell_imgview[3] = (ImageView)findViewById(R.id.guide4_img);
		
		guidell[0].setOnTouchListener(otl);
		guidell[1].setOnTouchListener(otl);
		guidell[2].setOnTouchListener(otl);
		guidell[3].setOnTouchListener(otl);
		
		gotomainIndex = guidell_imgview.length - 1;
	}
	
	public void initData(){
		try{
			ConfigInfo info_guide = ConfigDataService.getInstance(mContext).loadConfig("guide");
			if(info_guide != null){
				IKALog.v(TAG, "updateGuide="+info_guide._path);
				MakeHttpHead mhh = new MakeHttpHead(mContext);
				// _path holds #-separated image paths, and each is made absolute by
				// Def.getFullUrl. Paths beyond the number of image views are not loaded.
				String[] str_urls = info_guide._path.split("#");
				
				for(int i=0 ;i<str_urls.length ;i++){
					String uurl = Def.getFullUrl(str_urls[i]);
					if(i<guidell_imgview.length){
						ImageViewBaseParser ivbp = new ImageViewBaseParser(guidell_imgview[i]);
						NetLoader.getDefault(this).loadUrl(uurl, null, mhh, ivbp,"gardimageurl", true);
					}
				}
				// With the paths a#b, the last index is min(2,4)-1 = 1, so the first left swipe
				// shows page 1 and the second opens the main screen.
				gotomainIndex = Math.min(str_urls.length, guidell_imgview.length) - 1;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	View.OnTouchListener otl = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			// Each guide page forwards its touches to the detector and consumes them, so the whole
			// gesture, including the down event, reaches onFling.
			boolean isTouch = false;
			if(v == guidell[0]){
				detector.onTouchEvent(event);
				isTouch = true;
			}else if(v == guidell[1]){
				detector.onTouchEvent(event);
				isTouch = true;
			}else if(v == guidell[2]){
				detector.onTouchEvent(event);
				isTouch = true;
			}else if(v == guidell[3]){
				detector.onTouchEvent(event);
				isTouch = true;
			}
			return isTouch;
		}
	};
	int currentPage = 0;
	
	GestureDetector detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Horizontal travel of more than 30 pixels selects a direction; shorter flings leave
			// the page unchanged.
			if (e1.getX() - e2.getX() < -30.0F) {
		        IKALog.v(TAG, "LEFT--->RIGHT");
		        currentPage --;
		        if(currentPage <= 0){
		        	currentPage = 0;
		        }
		        //刷新数据
		        initPageData(currentPage);
		    } else if (e1.getX() - e2.getX() > 30.0F) {
		        IKALog.v(TAG, "RIGHT--->LEFT");
		        currentPage ++;
		        if(currentPage > gotomainIndex){
		        	//隐藏  跳转
		        	gotoMainActivity();
		        	// Clamped back after starting the main screen so that initPageData never
		        	// indexes past the last page.
		        	currentPage = gotomainIndex;
		        }
		        //刷新数据
		        initPageData(currentPage);
		    }
			return true;
		}
	 });
	
	int bufpage = 0;
	public void initPageData(int pageid){
		// bufpage is the page currently shown. Comparing it with pageid picks the slide direction,
		// and equal values leave the views as they are.
		if(bufpage < pageid){
			//翻到下一页
			try{
				guidell[bufpage].setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
				guidell[bufpage].setVisibility(View.GONE);
				guidell[pageid].setVisibility(View.VISIBLE);
				guidell[pageid].setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			bufpage = pageid;
		}
		if(bufpage > pageid){
			//翻到上一页
			try{
				guidell[bufpage].setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
				guidell[bufpage].setVisibility(View.GONE);
				guidell[pageid].setVisibility(View.VISIBLE);
				guidell[pageid].setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			bufpage = pageid;
		}
	}
	
	public void gotoMainActivity(){
		try{
			ConfigInfo info_guide = ConfigDataService.getInstance(mContext).loadConfig("guide");
			if(info_guide!=null){
				// Marks the guide as seen in the stored config before leaving.
				info_guide._used = "1";
				//修改到数据库
				ConfigDataService.getInstance(mContext).updateConfig(info_guide);
			}
			//跳转
			Intent intent = new Intent(GuideActivity.this,MainChannelActivity.class);
			startActivity(intent);
			finish();
			//添加动画
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	

    public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 屏蔽搜索键和返回键
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) { 
			return true; 
		}
    	
        return super.onKeyDown(keyCode, event);
    }
}
