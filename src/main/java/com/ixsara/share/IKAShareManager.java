/*
 * Sends a ShareInfo to one target chosen by an int code. WeChat targets go through a WeChat SDK
 * request, and the two weibo targets open a web share page with the content in the query string.
 * Email and the system share sheet use intents. One shared instance holds the Context most
 * recently passed to getInstance, and every share goes out through it. Null fields become empty
 * strings before use, and an unknown target or a null ShareInfo only logs or returns.
 */
package com.ixsara.share;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixsara.util.IKALog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 	分享管理
 * 	目标: 0-微信朋友圈, 1-微信好友, 2-新浪微博, 3-腾讯微博, 5-邮件, 6-系统分享
 */
public class IKAShareManager {
	static final String TAG = "IKAShareManager";

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	public static final int SHARE_WX_TIMELINE = 0;
	public static final int SHARE_WX_SESSION = 1;
	public static final int SHARE_SINA = 2;
	public static final int SHARE_TENCENT = 3;
	public static final int SHARE_EMAIL = 5;
	public static final int SHARE_SYSTEM = 6;

	static final String SINA_SHARE_URL = "http://service.weibo.com/share/share.php";
	static final String TENCENT_SHARE_URL = "http://share.v.t.qq.com/index.php?c=share&a=index";

	static IKAShareManager mInstance = null;
	/**
	 * Replaced on every getInstance call; startIntent adds NEW_TASK when it is not an Activity.
	 */
	Context mContext = null;

	private IKAShareManager() {
	}

	/** 每次调用都更新当前的Context */
	public static synchronized IKAShareManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new IKAShareManager();
		}
		// Set even when the instance already exists, so the most recent caller's context wins.
		mInstance.mContext = context;
		return mInstance;
	}

	/** 向微信注册本应用 */
	public static void regtoWX(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		api.registerApp(WX_APP_ID);
	}

	public void shareInfo(int target, ShareInfo info) {
		// Also returns when getInstance was never given a context.
		if (info == null || mContext == null) {
			return;
		}
		IKALog.v(TAG, "shareInfo=" + target + "," + info.mUrl);
		switch (target) {
		case SHARE_WX_TIMELINE:
		case SHARE_WX_SESSION:
			shareToWX(target == SHARE_WX_TIMELINE, info);
			break;
		case SHARE_SINA:
			// The Sina url has no query yet, so its parameters start with "?"; the Tencent url
			// already has one, so they are joined with "&".
			startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SINA_SHARE_URL + "?"
					+ webShareQuery(info))));
			break;
		case SHARE_TENCENT:
			startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(TENCENT_SHARE_URL + "&"
					+ webShareQuery(info))));
			break;
		case SHARE_EMAIL: {
			// A mailto with no address lets the user pick the recipient in the mail app.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, nz(info.mTitle));
			intent.putExtra(Intent.EXTRA_TEXT, descriptWithUrl(info));
			startIntent(intent);
			break;
		}
		case SHARE_SYSTEM: {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, nz(info.mTitle));
			intent.putExtra(Intent.EXTRA_TEXT, descriptWithUrl(info));
			// The chooser always asks for the target app instead of using a default.
			startIntent(Intent.createChooser(intent, "分享到"));
			break;
		}
		default:
			IKALog.v(TAG, "shareInfo unknown target=" + target);
			break;
		}
	}

	void shareToWX(boolean timeline, ShareInfo info) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = nz(info.mUrl);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = nz(info.mTitle);
		msg.description = nz(info.mDescript);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// Each share creates and registers a fresh api object before sending.
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		api.sendReq(req);
	}

	/** title, url, pic(有则带上) */
	static String webShareQuery(ShareInfo info) {
		String q = "title=" + encode(info.mTitle) + "&url=" + encode(info.mUrl);
		if (info.mImageUrl != null && info.mImageUrl.length() > 0) {
			q += "&pic=" + encode(info.mImageUrl);
		}
		return q;
	}

	/** 描述+链接(描述中已含链接时不再重复) */
	static String descriptWithUrl(ShareInfo info) {
		String d = nz(info.mDescript);
		String u = nz(info.mUrl);
		if (u.length() == 0 || d.contains(u)) {
			return d;
		}
		return d + " " + u;
	}

	void startIntent(Intent intent) {
		if (!(mContext instanceof Activity)) {
			// Starting an activity from a non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(nz(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is supported on every Java platform, so this branch is not reached in
			// practice.
			return "";
		}
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}
}
