/*
 * Checks a remote text file for a different app version and walks the user through upgrading.
 * checkVersion fetches the file on a background thread and explainData parses it. When the version
 * differs, a message with arg1 1 to handler shows a dialog on the thread that created this object.
 * The download button either opens the APK link in a browser or fetches it with downFile, which
 * reports success (2) or failure (3) through handler; on success the installer starts. The fields
 * acti, pBar and the newapk strings are shared across these steps.
 */
package com.ixsara.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixsara.util.IKALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 软件更新管理类，需要在服务器上实时更新版本的升级描述文件，
 * 并且apk修改版本号之后，需要使用手机区安装apk文件
 * 
 * 
 * */
public class Update {

	Dialog dialog=null;
	Activity acti=null;

	
	//软件升级的版本文件描述url
	public String updateUrl="http://updates.example/weekend/soft/upinfo_weekendhd.txt";
	//下载存放地址
	public String installpath=(Environment.getExternalStorageDirectory()+"/weekendlife_new.apk");
	/**
	 * Set from checkVersion's iswebdown; true makes the download button open the link in a browser
	 * instead of fetching the file here.
	 */
	boolean isSystemWebDownload=true;

	/**
	 * 检查软件更新信息，并返回处理结构到相应的方法中 
	 * @param acti ，触发更新功能的界面
	 * @param updateurl ,需要获取软件版本更新描述信息的url,可以为空
	 * @param iswebdown ，是否需要通过网页浏览器来下载最新的开发包
	 * 
	 * */
	public void checkVersion(Activity acti,final String updateurl,final boolean iswebdown){
		this.acti=acti;

		Thread t=new Thread(){
			public void run(){
				try{
					HttpClient client = new DefaultHttpClient();

			  		isSystemWebDownload=iswebdown;
			  		// A null or empty updateurl keeps the current updateUrl; a supplied one
			  		// replaces it for later calls too.
			  		if(updateurl!=null&&updateurl.length()>0){
			  			updateUrl=updateurl;
			  		}
			  		HttpGet get = new HttpGet(updateUrl);
			  		HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					
					// getInputStreamText returns null for an empty body, which explainData reports
					// through actionErrorToast.
					String text=getInputStreamText(entity.getContent(),"UTF-8");

					
					explainData(text);
				}catch(Exception ex){
					actionErrorToast();
					ex.printStackTrace();
				}
			}
		};
		t.start();
		
	}
	
	
	private void explainData(String data){
		try{
			if(data==null){
				actionErrorToast();
			}else{
				// The text must split on "<ika>" into exactly 5 parts, and only parts 1 to 3 are
				// used: "x<ika>2.1<ika>notes<ika>host/app.apk<ika>" followed by the newline the
				// reader appends gives version "2.1", info "notes" and URL "host/app.apk".
				String[] datas=data.split("<ika>");
				if(datas==null){
					IKALog.v("check update error:",""+data+"===null");
					actionErrorToast();
				}else{
					IKALog.v("check update info1:",""+data+"==="+datas.length);
					if(datas.length==5){
						newapkversion=datas[1];
						newapkinfo=datas[2];
						newapkurl=datas[3];

						IKALog.v("newapkversion:",""+newapkversion);
						IKALog.v("newapkinfo:",""+newapkinfo);
						IKALog.v("newapkurl:",""+newapkurl);
						
						
						PackageManager pm = acti.getPackageManager();
						PackageInfo pix = pm.getPackageInfo(acti.getPackageName(),0);
						String thisversion=pix.versionName; 
						
						
						if(newapkversion!=null&&newapkinfo!=null&&newapkurl!=null){
							
							IKALog.v("new_and_thisversion",newapkversion+","+thisversion);
							
							// Any difference from the installed versionName, older or newer,
							// counts as an update; the dialog is requested through handler because
							// this runs on the worker thread.
							if(!newapkversion.equals(thisversion)){
								IKALog.v("update","need upg");
								Message msg=new Message();
								msg.arg1=1;
								handler.sendMessage(msg);
							}else{
								IKALog.v("update","not need upg");
								actionCancelDialog();
							}
			
						
							
							
						}
					}else{
						IKALog.v("check update error2:","datas.length is not 4");
					}

				}
				
			}
		}catch(Exception ex){
			actionErrorToast();
			ex.printStackTrace();
		}
	}
	
	public void updateVersion(){
		
		try{
			// Each backslash followed by n in the info text becomes a real line break in the
			// dialog.
			String infodata="新版本 "+newapkversion+"\n"+newapkinfo.replaceAll("\\\\n", "\n")+",\n你希望升级吗?";
			IKALog.v("update","infodata="+infodata);
			
			AlertDialog.Builder builder=new AlertDialog.Builder(acti);
			builder.setTitle("需要升级");
			builder.setMessage(infodata);
			builder.setPositiveButton("下载", dock);
			builder.setNegativeButton("取消", dock);
			dialog=builder.create();
			IKALog.v("update","show updateVersion dialog");
			dialog.show();

		}catch(Exception ex){
			actionErrorToast();
			ex.printStackTrace();
		}
		
		
	}
	
	DialogInterface.OnClickListener dock=new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case Dialog.BUTTON_POSITIVE:
				// pBar has to be built here before downFile, which shows it and later has handler
				// dismiss it.
				if(!isSystemWebDownload){
					pBar=new ProgressDialog(acti);
			          pBar.setTitle("下载中");
			          pBar.setMessage("请稍候...");
			          pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			          pBar.setCancelable(true);
			          pBar.setOnCancelListener(occl);


					if(newapkurl.indexOf("://")>=0){
						downFile(newapkurl);
						
					}else{
						downFile("http://"+newapkurl);
					}

				}else{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = null; 
					if(newapkurl.indexOf("://")>=0){
						content_url = Uri.parse(""+newapkurl); 
					}else{
						content_url = Uri.parse("http://"+newapkurl); 
					}
					
					intent.setData(content_url); 
					acti.startActivity(intent);
				}
				
				break;
			case Dialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				actionCancelDialog();
				break;
				
			}
			
		}
		
	};
	
	/**
	 * Empty here; subclasses can override these hooks to react when no update is needed or the
	 * user cancels, and when checking or downloading fails.
	 */
	public void actionCancelDialog(){
		
	}
	public void actionErrorToast(){
		
	}

	
	DialogInterface.OnCancelListener occl=new DialogInterface.OnCancelListener(){

		@Override
		public void onCancel(DialogInterface dialog) {
			actionCancelDialog();
		}
		
	};
	ProgressDialog pBar=null;

	void downFile(final String url){
		 IKALog.v("downFile","url="+url+",installpath="+installpath);
		 // Runs on the dialog's thread, so the progress dialog appears before the worker starts.
		 pBar.show();
		
		Thread t=new Thread(){
			public void run(){
				
				try{
					HttpClient client = new DefaultHttpClient();
			  		HttpGet get = new HttpGet(url);
			  		HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;

					if (is != null) {

						File file = new File(installpath);
						//每次都要删除
						file.delete();
						Thread.sleep(500);
						
		                file.createNewFile(); 

						
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Copies the body in 1024-byte chunks; count is only logged.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							IKALog.v("UPDATE",""+count);
						} 
					}

					fileOutputStream.flush();

					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					
					
					  Message msg=new Message();
	                   msg.arg1=2;
	                   handler.sendMessage(msg);
					
					
				}catch(Exception ex){
					ex.printStackTrace();
					
					 Message msg=new Message();
                    msg.arg1=3;
                    handler.sendMessage(msg);
				}
				
			}
		};
		t.start();
		
	}
	
	
	 /**
	  * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	  * Update: arg1 1 shows the upgrade dialog, 2 installs the finished download and 3 reports a
	  * failed download.
	  */
	 Handler handler=new Handler(){
     	public void handleMessage(Message msg){
     		try{
     			int updateid=msg.arg1;
     			
     			switch(updateid){
     			
     			case 1:
     				updateVersion();
     				break;
     			case 2:
     				pBar.dismiss();
     				update();
     				break;
     			case 3:
     				pBar.dismiss();
     				Toast.makeText(acti, "下载出错,请下次启动时再尝试下载...", Toast.LENGTH_SHORT).show();
     				actionErrorToast();
     				break;
     			}
     			
     		}catch(Exception ex){
     			ex.printStackTrace();
     			actionErrorToast();
     		}
     		super.handleMessage(msg);
     	}
     };
     
     void update(){
    	try{
  		  Intent  i = new  Intent(Intent.ACTION_VIEW);   
          i.setDataAndType(Uri.fromFile(new  File(installpath)),   
                            "application/vnd.android.package-archive");   
          // Opens the system package installer for the downloaded file with request code 101, so
          // the activity can receive the result.
          acti.startActivityForResult(i,101);  
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}

  	}
     
     String newapkversion="";
     String newapkurl="";
     String newapkinfo="";

     
    /**
     * Reads the whole stream as text in the given encoding, adding a newline after every line
     * including the last. It closes the reader and returns null when nothing was read, whether the
     * stream was empty or reading failed at once.
     */
    public static String getInputStreamText (InputStream in,String encode){
    	StringBuffer contentBuf=null;
		BufferedReader reader=null;
		try{
			
			contentBuf=new StringBuffer();
				
			reader=new BufferedReader(new InputStreamReader(in,encode));
				
			while(true){
				String tempstr=null;
				tempstr=reader.readLine();
				if(tempstr==null){
					break;
				}
				contentBuf.append(tempstr).append("\n");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(reader!=null){
		
				try {
					reader.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		
		
		if(contentBuf==null||contentBuf.length()<=0){
			return null;
		}
		
		return contentBuf.toString();
	}
    
    
    
    
	
}
