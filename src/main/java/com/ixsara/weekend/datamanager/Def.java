/*
 * Holds the app's global state in static fields. These are the server urls derived from one root,
 * the logged-in member kept in the WEEKEND3 preferences, the shop categories and the station list,
 * along with helpers for paths, pictures and times. initIP computes the urls when the class loads,
 * and it must be called again after mServerRoot changes. initAppData fills the station list once
 * from the stations.xml asset, and createLoginUrl builds the start-up query from the saved member.
 */
package com.ixsara.weekend.datamanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.baidu.mapapi.map.LocationData;
import com.ixsara.util.IKALog;
import com.ixsara.util.StringUtil;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.util.bxml.BxmlUtil;
import com.ixsara.weekend.datamodel.StationInfo;
import com.ixsara.weekend.eshop.datamodel.OrderInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class Def {
	public static final String TAG = "Def";
	/**
	 * Name of the preferences file that every member and run-count accessor below reads and
	 * writes.
	 */
	public static final String PREFS = "WEEKEND3";

	// the backend server; every url below is built from it (initIP)
	public static String mServerRoot = System.getProperty("weekend.server", "http://127.0.0.1:8080");
	/**
	 * mBaseUrl ends in "/" for getFullUrl; mSystemUrl has no trailing slash, and page adds one.
	 */
	public static String mBaseUrl, mSystemUrl;

	public static String mUrlReglogin, mURLGetAarticlelist, mURLGetAarticleSeminarlist, mURLGetArticlelistAuthorList,
			mURLGetAarticlepage, mURLGetAarticlepcomment, mURLGetAarticlepcommentlist, mURLGetMemberlistbyChannel,
			mURLSearch, mURLMemberDozan, mURLMemberDodashang, mURLDofavo, mUrlGetshoplistlonlat, mUrlGetShopliststyle,
			mUrlGetsingleshop, mURLDofavoshop, mUrlGetpushmessage, mURLMemberLogin, mURLMemberReg, mURLMemberGetinfo,
			mURLMemberGetcommentlist, mURLMemberGetfanslist, mURLMemberGetforfanslist, mURLMemberGetfavoshoplist,
			mURLMemberGetfavoarticlelist, mURLDofan, mURLDoauther, mURLDomembersetting, mURLUploadpic, mURLUpdatepicinfo,
			mMemberGetextrasetting, mMemberDoextrasetting, mURLSmscheckphone, mURLSmscheckpw, mTaskDogetmoney,
			mEshopGetgoodslist, mEshopGetgoodsinfo, mEshopAddtomart, mEshopGetmartlist, mEshopDelmart,
			mEshopGetlocationlist, mEshopAddlocation, mEshopDellocation, mEshopDodingdan, mEshopGetdingdanlist,
			mEshopGetdingdaninfo, mEshopDoorderstate, mTaskGetmainlist, mTaskGetsublist, mTaskGetdoinglist, mTaskDostart,
			mTaskGetchashilist, mTaskUploadpic, mTaskDoover, mTaskShare;

	static {
		// This works only because mServerRoot's initializer sits above this block; moved below it,
		// every url would be built from null.
		initIP();
	}

	/**
	 * Starts empty, and createLoginUrl sends it as appuserid even when it is empty.
	 */
	public static String mAppuserid = "";
	public static LocationData mLocData = null;
	public static OrderInfo mWeixinOrderInfo = null;
	/**
	 * A Vector, so each add and read is synchronized per call; initAppData fills it once.
	 */
	public static Vector<StationInfo> mStationList = new Vector<StationInfo>();

	// shop categories of the left menu; [1] is "nearby"
	public static String[] mZhoubianTypeNames = { "美食", "附近", "咖啡", "酒吧", "电影", "KTV", "购物", "丽人", "健身", "亲子",
			"酒店", "景点", "展览", "演出", "运动", "其他" };
	/**
	 * Parallel to the names and icons: index i in all three arrays is the same category, with 16
	 * entries in each.
	 */
	public static String[] mZhoubianTypeIDs = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
			"14", "15" };
	public static int[] mZhoubianTypeIcons = { R.drawable.zhoubian_type00, R.drawable.zhoubian_type01,
			R.drawable.zhoubian_type02, R.drawable.zhoubian_type03, R.drawable.zhoubian_type04,
			R.drawable.zhoubian_type05, R.drawable.zhoubian_type06, R.drawable.zhoubian_type07,
			R.drawable.zhoubian_type08, R.drawable.zhoubian_type09, R.drawable.zhoubian_type10,
			R.drawable.zhoubian_type11, R.drawable.zhoubian_type12, R.drawable.zhoubian_type13,
			R.drawable.zhoubian_type14, R.drawable.zhoubian_type15 };

	/**
	 * Example: with root R, mUrlReglogin becomes R/weekend/reglogin.php. Every field is rebuilt
	 * from the current mServerRoot, which is why AppTestBase calls this after pointing the root at
	 * its server.
	 */
	public static void initIP() {
		mBaseUrl = mServerRoot + "/";
		mSystemUrl = mServerRoot + "/weekend";
		mUrlReglogin = page("reglogin");
		mURLGetAarticlelist = page("getarticlelist");
		mURLGetAarticleSeminarlist = page("getarticleseminarlist");
		mURLGetArticlelistAuthorList = page("getarticlelistauthor");
		mURLGetAarticlepage = page("getarticlepage");
		mURLGetAarticlepcomment = page("getarticlecomment");
		mURLGetAarticlepcommentlist = page("getarticlecommentlist");
		mURLGetMemberlistbyChannel = page("getmemberlistbychannel");
		mURLSearch = page("search");
		mURLMemberDozan = page("member_dozan");
		mURLMemberDodashang = page("member_dodashang");
		mURLDofavo = page("dofavo");
		mUrlGetshoplistlonlat = page("getshoplistlonlat");
		mUrlGetShopliststyle = page("getshopliststyle");
		mUrlGetsingleshop = page("getsingleshop");
		mURLDofavoshop = page("dofavoshop");
		mUrlGetpushmessage = page("getpushmessage");
		mURLMemberLogin = page("member_login");
		mURLMemberReg = page("member_reg");
		mURLMemberGetinfo = page("member_getinfo");
		mURLMemberGetcommentlist = page("member_getcommentlist");
		mURLMemberGetfanslist = page("member_getfanslist");
		mURLMemberGetforfanslist = page("member_getforfanslist");
		mURLMemberGetfavoshoplist = page("member_getfavoshoplist");
		mURLMemberGetfavoarticlelist = page("member_getfavoarticlelist");
		mURLDofan = page("dofan");
		mURLDoauther = page("doauther");
		mURLDomembersetting = page("domembersetting");
		mURLUploadpic = page("uploadpic");
		mURLUpdatepicinfo = page("updatepicinfo");
		mMemberGetextrasetting = page("member_getextrasetting");
		mMemberDoextrasetting = page("member_doextrasetting");
		mURLSmscheckphone = page("smscheckphone");
		mURLSmscheckpw = page("smscheckpw");
		mTaskDogetmoney = page("task_dogetmoney");
		mEshopGetgoodslist = page("eshop_getgoodslist");
		mEshopGetgoodsinfo = page("eshop_getgoodsinfo");
		mEshopAddtomart = page("eshop_addtomart");
		mEshopGetmartlist = page("eshop_getmartlist");
		mEshopDelmart = page("eshop_delmart");
		mEshopGetlocationlist = page("eshop_getlocationlist");
		mEshopAddlocation = page("eshop_addlocation");
		mEshopDellocation = page("eshop_dellocation");
		mEshopDodingdan = page("eshop_dodingdan");
		mEshopGetdingdanlist = page("eshop_getdingdanlist");
		mEshopGetdingdaninfo = page("eshop_getdingdaninfo");
		mEshopDoorderstate = page("eshop_doorderstate");
		mTaskGetmainlist = page("task_getmainlist");
		mTaskGetsublist = page("task_getsublist");
		mTaskGetdoinglist = page("task_getdoinglist");
		mTaskDostart = page("task_dostart");
		mTaskGetchashilist = page("task_getchashilist");
		mTaskUploadpic = page("task_uploadpic");
		mTaskDoover = page("task_doover");
		mTaskShare = page("task_sharewenjuan");
	}

	static String page(String name) {
		return mSystemUrl + "/" + name + ".php";
	}

	// fills what the app needs after a start: the folders and the metro stations
	public static synchronized void initAppData(Context context) {
		// Creates the push and task folders up front; their return values are not needed here.
		getPushDir();
		getTaskDir();
		// Loads only while the list is empty, so later calls keep the first result; synchronized
		// stops two callers from loading at the same time.
		if (mStationList.isEmpty()) {
			try {
				String xml = StringUtil.getInputStreamText(context.getAssets().open("stations.xml"), "UTF-8");
				BXmlElement stations = BXmlDriver.loadXML(xml);
				for (int i = 0; i < stations.getChildren().size(); i++) {
					BXmlElement item = stations.getChildrenElement(i);
					StationInfo si = new StationInfo();
					// The id is the child's position in the file, not a value read from it.
					si.mID = i;
					si.mName = item.getElementChildContentsClearNull("name");
					// mMapX holds the longitude and mMapY the latitude.
					si.mMapX = BxmlUtil.getDouble(item.getElementChildContentsClearNull("lon"));
					si.mMapY = BxmlUtil.getDouble(item.getElementChildContentsClearNull("lat"));
					mStationList.add(si);
				}
			} catch (Exception ex) {
				// A missing or bad asset is only logged, and any stations added before the failure
				// stay in the list.
				IKALog.v(TAG, "stations " + ex.getMessage());
			}
		}
	}

	// the query of the start-up request: device, app version and the logged-in member
	public static String createLoginUrl(Context context) {
		// Example with a saved member: appuserid=&platform=android&version=12&memberid=5&pw=...;
		// with no member the last two parts are left off.
		String url = "appuserid=" + encode(mAppuserid) + "&platform=android";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			url += "&version=" + pi.versionCode;
		} catch (Exception ex) {
			// A failed package lookup only drops the version part.
			ex.printStackTrace();
		}
		String memberid = getMemberID(context);
		if (memberid.length() > 0) {
			url += "&memberid=" + encode(memberid) + "&pw=" + encode(prefs(context).getString("memberpw", ""));
		}
		return url;
	}

	/**
	 * URLEncoder form encoding: "a b&c" becomes "a+b%26c". Any exception, including one from a
	 * null input, returns the input unchanged.
	 */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception ex) {
			return s;
		}
	}

	/**
	 * A MODE_PRIVATE file named by PREFS, shared by every member and runtime accessor here.
	 */
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// "" when no member is logged in
	public static String getMemberID(Context context) {
		return prefs(context).getString("memberid", "");
	}

	public static void saveMemberID(Context context, String memberid, String memberpw) {
		// commit writes synchronously, so getMemberID sees the new id right away; the id and
		// password are always stored together.
		prefs(context).edit().putString("memberid", memberid).putString("memberpw", memberpw).commit();
	}

	public static void removeMemberID(Context context) {
		// Removes both keys at once, after which getMemberID returns "".
		prefs(context).edit().remove("memberid").remove("memberpw").commit();
	}

	// when no member is logged in, sends the user to the login screen
	public static boolean isMemberLogined(Activity activity) {
		// When this returns false the login screen has already been started with a slide
		// animation, so callers only need to stop.
		if (getMemberID(activity).length() > 0) {
			return true;
		}
		Intent intent = new Intent();
		// The class is named by a string, so the login activity must keep exactly this package and
		// name.
		intent.setClassName(activity, "com.ixsara.weekend.login.MemberLoginActivity");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
		return false;
	}

	public static int getAppRuntimes(Context context) {
		// Returns 0 on first run, before saveAppRuntimes has ever been called.
		return prefs(context).getInt("key_appruntimes", 0);
	}

	public static void saveAppRuntimes(Context context, int times) {
		prefs(context).edit().putInt("key_appruntimes", times).commit();
	}

	// a cached picture, decoded down-sampled for lists; null on failure
	public static Bitmap getResizeImage(String filePath) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// This bounds-only pass fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(filePath, opts);
			opts.inSampleSize = 1;
			// Same halving as OptionsImageViewBaseParser: a 1200-pixel side gives a sample size of
			// 4, because 1200/2 = 600 is still above 480 and 1200/4 = 300 is not.
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 480) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(filePath, opts);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}

	// a server path made absolute; full urls stay as they are
	public static String getFullUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// Example: "/upload/a.jpg" becomes mBaseUrl + "upload/a.jpg", so no double slash appears
		// after the root.
		return mBaseUrl + (path.startsWith("/") ? path.substring(1) : path);
	}

	static File getDir(String name) {
		// Every folder lives under ixsara/weekend3 on external storage. The result of mkdirs is
		// ignored, so a folder that already exists is simply returned.
		File dir = new File(Environment.getExternalStorageDirectory(), "ixsara/weekend3/" + name);
		dir.mkdirs();
		return dir;
	}

	public static File getPushDir() {
		return getDir("push");
	}

	public static File getTaskDir() {
		return getDir("task");
	}

	// epoch milliseconds as text -> "yyyy-MM-dd HH:mm"; "" when it is no number
	public static String Stringlong2time(String millis) {
		try {
			// Formats in the device's default time zone and locale. Spaces around the number are
			// trimmed, and any text that is not a number ends in the catch.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis.trim())));
		} catch (Exception ex) {
			return "";
		}
	}
}
