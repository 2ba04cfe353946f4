/*
 * Adds the app's standard request headers to an Apache HttpClient request. These are a
 * gzip/deflate Accept-Encoding, a per-install user id kept in Def, an optional URL-encoded member
 * id, and a user-agent string. The user-agent is built once from package, screen and device data
 * and cached in a static field.
 */
package com.ixsara.weekend.datamanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.IMakeHttpHead;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

public class MakeHttpHead   extends IMakeHttpHead{
	public static final String TAG = "MakeHttpHead";
	Context mContext = null;
	public MakeHttpHead(Context con){
		mContext =con;
	}

	public Map<String,String> getHeaders(boolean isgzip){
		return null;
	}
	
	public void makeHttpHead(HttpRequestBase hr,boolean isgzip){
		// 告诉服务器可以接收gzip格式
		hr.addHeader("Accept-Encoding", "gzip,deflate");
		// Falls back to a random id from NetworkUtil when Def holds none, and stores it back in
		// Def so later requests send the same value.
		if(Def.mAppuserid==null||Def.mAppuserid.length()==0){
			Def.mAppuserid = NetworkUtil.getRandomIMEIorIMSI();
		}	
		hr.addHeader("APPUSERID", ""+Def.mAppuserid);
		try{
			String memberid = Def.getMemberID(mContext);
			if(memberid!=null&&memberid.length()>0){
				// Encoding as UTF-8 keeps a non-ASCII member id usable in a header; any exception
				// here is only printed, and the header is left off.
				hr.addHeader("MEMBERID", ""+URLEncoder.encode(memberid,"UTF-8"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		hr.addHeader("PUA", getUA(mContext));
		
	}
	
	public static String mUA = null;
	public static String getUA(Context con){
		// The string is built only on first use and later calls return the cache, e.g.
		// "pkg/1.2/720x1280/" followed by model, build id, release and incremental, all
		// slash-separated.
		if(TextUtils.isEmpty(mUA)){
			if(con!=null){
				try{
					PackageInfo pi = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
					String vname = pi.versionName;
				 
					DisplayMetrics dm = new DisplayMetrics();
					dm = con.getApplicationContext().getResources().getDisplayMetrics();
					mUA = con.getPackageName()+"/"+vname+"/"+dm.widthPixels+"x"+dm.heightPixels+"/";
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}

			mUA += Build.MODEL+"/"+Build.ID+"/"+Build.VERSION.RELEASE+"/"+Build.VERSION.INCREMENTAL;
			
		}
		return mUA;
	}
	
}
