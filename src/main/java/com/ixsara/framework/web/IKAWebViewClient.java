/*
 * Routes link clicks inside a WebView so that custom schemes open the app's own screens and
 * selected links leave the WebView. The lehuo, shop, wenjuan, location and maintask schemes each
 * start a dedicated activity. Mail, geo and tel links, the hosts and file endings listed in
 * WebConfig go to system handlers through ACTION_VIEW. Any other link either opens a new
 * WebViewActivity or loads in place, depending on the flag given to the constructor. The maintask
 * path shares the static task list in TaskDef with the parser callback tbp, which fills that list
 * and then opens the screen.
 */
package com.ixsara.framework.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.AticleItemActivity;
import com.ixsara.weekend.DetailMapActivity;
import com.ixsara.weekend.ShopIntroActivity;
import com.ixsara.weekend.WebViewActivity;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.task.TaskSubListActivity;
import com.ixsara.weekend.task.WenjuanItemActivity;
import com.ixsara.weekend.task.datamanager.TaskDataManager;
import com.ixsara.weekend.task.datamanager.TaskDef;
import com.prilerex.weekend_entertainmentHDzz.R;

/**
 * 自定义的网页加载管理类
 * */
public class IKAWebViewClient extends WebViewClient {
public static final String TAG="IKAWebViewClient";
	
	Activity mContext=null;
	/**
	 * When true, ordinary web links open in a new WebViewActivity instead of loading in this
	 * WebView.
	 */
	boolean isOutopen=false;
	public IKAWebViewClient(Activity context,boolean openout){
		mContext=context;
		isOutopen=openout;
	}

	
	/**
	 * @api 自定义的网页加载管理类
	 * @param view 可引用加载的view对象
	 * @param url  访问的链接
	 * 
	 * */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		IKALog.v(TAG,"url="+url);
		// Starts true, so each handled branch tells the WebView not to load the URL itself; only
		// the final default branch replaces it with the base class result.
		boolean IsStopRun = true;
		// A null URL does nothing and still returns true.
		if(url==null){
			
		}else if(url.startsWith("lehuo://")){
			try{
				String id=url.substring(8,url.length());
				Intent intent=new Intent();
				intent.setClass(mContext, AticleItemActivity.class);
				intent.putExtra("_lehuoid", ""+id);
				mContext.startActivity(intent);
				
				
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else if(url.startsWith("shop://")){
			try{
				String id=url.substring(7,url.length());
				Intent intent=new Intent();
				intent.setClass(mContext, ShopIntroActivity.class);
				intent.putExtra("shopid", ""+id);
				mContext.startActivity(intent);
				
				
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else if(url.startsWith("mailto:")||url.startsWith("geo:")||url.startsWith("tel:")){
			try{
				

				// If no installed app handles ACTION_VIEW for the link, startActivity throws, and
				// the exception is caught and printed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else if(url.startsWith("location://")){
			try{
				String id=url.substring(11,url.length());
				String[] loc=id.split(",");
				Intent intent=new Intent();
				intent.setClass(mContext, DetailMapActivity.class);
				IKALog.v(TAG,loc[0]+","+loc[1]);
				intent.putExtra("location_lat",Double.parseDouble(loc[1]));
				intent.putExtra("location_lon",Double.parseDouble(loc[0]));
				mContext.startActivity(intent);
				
				
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else if(url.startsWith("wenjuan://")){
			try{
				String id=url.substring(10,url.length());
				Intent intent=new Intent();
				intent.setClass(mContext, WenjuanItemActivity.class);
				intent.putExtra("_wenjuanid", ""+id);
				intent.putExtra("_title", "问卷");
				mContext.startActivity(intent);
				
				
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else if(url.startsWith("maintask://")){
			try{
				String id=url.substring(11,url.length());
				
				// The sub-list screen relies on the shared main task list; when that list is empty
				// or null, it is fetched first and the screen is opened later from tbp.
				if(TaskDef.maintaskllist!=null&&TaskDef.maintaskllist.size()>0){
					IKALog.v(TAG,"maintask_maintaskllist>0,open");
					Intent intent=new Intent();
					intent.setClass(mContext, TaskSubListActivity.class);
					intent.putExtra("mainid", ""+id);
					mContext.startActivity(intent);
				}else{
					IKALog.v(TAG,"maintask_maintaskllist=0,load open");
					NetLoader.getDefault(mContext).loadUrl( Def.mTaskGetmainlist, null,new MakeHttpHead(mContext),
						tbp,  ""+id, false);
				}
				
				
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			
			// Links to the listed hosts and links ending in an archive extension are handed to the
			// system rather than rendered here.
			if(WebConfig.isEndWithSpEnd(url)||WebConfig.isInsideSpUrl(url)){
				//淘宝网兼容
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					Uri content_url = Uri.parse(""+url); 
					intent.setData(content_url); 
					mContext.startActivity(intent);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
			}else{
				
				if(isOutopen){
					
					try{
						
						Intent intent=new Intent();
						intent.setClass(mContext, WebViewActivity.class);
						intent.putExtra("_url", ""+url);
						intent.putExtra("_title", "浏览页面");
						mContext.startActivity(intent);
						
						// Has to follow startActivity directly to animate that transition.
						mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
				}else{
					// Subclasses can claim the URL through onCustomLoading; when they do,
					// IsStopRun stays true and the WebView does not load it.
					boolean isCustom=this.onCustomLoading(view, url);
					if(isCustom){
						
					}else{
						IsStopRun = super.shouldOverrideUrlLoading(view, url);
					}

				}
				
			}
			
		}
		
		
		
		return IsStopRun;
	}
	
	
	
	
	
	TextBaseParser tbp=new TextBaseParser(){
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isfromnet) {
			// Stores the parsed list in the shared TaskDef cache, so later maintask links open at
			// once, then opens the sub-list with tag as the main id.
			TaskDef.maintaskllist=TaskDataManager.getInstance(mContext).explainMainTaskListData(data);
			
			Intent intent=new Intent();
			intent.setClass(mContext, TaskSubListActivity.class);
			intent.putExtra("mainid", ""+tag);
			mContext.startActivity(intent);
		}	
	};

	/**
	 * @api 页面加载开始
	 * @param view 可引用加载的view对象
	 * @param url  访问的链接 
	 * 
	 * */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
	
		super.onPageStarted(view, url, favicon);
	}
	
	/**
	 * @api 页面加载结束
	 * @param view 可引用加载的view对象
	 * @param url  访问的链接 
	 * 
	 * */
	public void onPageFinished(WebView view, String url) {
		
		

		super.onPageFinished(view, url);
	}
	
	
	/**
	 * @api是否使用自定义的链接访问
	 * */
    public boolean onCustomLoading(WebView view, String url){
    	
    	// Returns false here, so by default every remaining URL falls through to the base
    	// WebViewClient behaviour.
    	return false;
    }

}
