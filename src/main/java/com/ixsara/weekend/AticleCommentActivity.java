/*
 * Lets a member write a comment on one article and send it to the server. onCreate reads the
 * article id from the intent and builds a title bar. The bar's right button calls postComment with
 * the trimmed text and the stored member id. The server reply reaches the parser tbp, which turns
 * it into message 0 or 1 for mHandler. On 0 the page shows a success toast and closes; on 1 it
 * shows a failure toast and stays open.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AticleCommentActivity extends Activity {

	public static final String TAG = "AticleCommentActivity";
	StyleBarManager sbmanager = null;

	Activity mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_comment);
		Def.initAppData(mContext);

		// Concatenating with "" turns a missing extra into the text "null" rather than a null
		// reference, so articleid is never null after this.
		articleid = "" + this.getIntent().getStringExtra("articleid");

		initBar();
		initLayout();
	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText("发表评论");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
		sbmanager.setTitleBarRightButton(R.drawable.button_comment_post, View.VISIBLE, barlistener);
	}

	EditText editText_comment = null;

	public void initLayout() {
		editText_comment = (EditText) findViewById(R.id.editText_comment);
	}

	View.OnClickListener barlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String viewtag = (String) v.getTag();
			if (viewtag.equals("titlebar_button_left")) {
				exitPage();
			}

			// Blank or whitespace-only text is rejected here with a prompt, so postComment only
			// runs with at least one non-space character; the member id is passed on as Def
			// returns it.
			if (viewtag.equals("titlebar_button_right")) {
				String data = editText_comment.getText().toString().trim();
				String memberid = Def.getMemberID(mContext);
				if (data.length() > 0) {
					Toast.makeText(mContext, "评论中...", Toast.LENGTH_SHORT).show();
					postComment(articleid, data, memberid);
				} else {
					Toast.makeText(mContext, "请填写评论内容", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	String articleid = null;

	public void postComment(String pageid, String info, String memberid) {
		// Each query value goes through encodeParam, so spaces, '&' and non-ASCII comment text
		// cannot break the query string.
		String url = Def.mURLGetAarticlepcomment + "?pageid=" + encodeParam(pageid) + "&from=" + encodeParam(memberid) + "&description=" + encodeParam(info);

		Log.v("loadNetData", "loadNetData=" + url);
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "loadNetData", false);
	}

	/**
	 * String.valueOf turns null into "null" before encoding; Java always supports UTF-8, so the
	 * unencoded fallback is not expected to run.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	TextBaseParser tbp = new TextBaseParser() {
		public void parsetTextData(String url, String data, String tag, boolean fromCache) {
			IKALog.v("TextBaseParser", url + "data=" + data);
			// Success means a "0" found at index 1 or later. A null reply, a reply without "0", or
			// one whose only "0" is its first character all count as failure.
			if (data != null && data.indexOf("0") > 0) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
	};

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
				exitPage();
				break;
			case 1:
				Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);// 动画效果
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press event exits with the slide animation and is consumed; other
		// keys and repeated Back events go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			exitPage();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
