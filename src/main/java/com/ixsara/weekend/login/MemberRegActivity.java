/*
 * Registers a member account, either from the form or automatically when a third-party login puts
 * a password in the launching intent. Both paths build a query URL and pass it to NetLoader. The
 * tbp callback reads the XML reply and posts a message to mHandler, so toasts and navigation run
 * on the handler's thread. On success the handler saves the id and password. If the intent carried
 * an icon URL with a cached file, uploadpic resizes it, uploads it on a worker thread and sends
 * the picture name to the server, then re-enters the handler with arg1 set to 1.
 */
package com.ixsara.weekend.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.BitmapUtils;
import com.ixsara.util.IKALog;
import com.ixsara.util.UploadUtil;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.util.cache.CacheInfo;
import com.ixsara.util.cache.CachedUrlManager;
import com.ixsara.util.loader.ImageViewBaseParser;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.io.File;

public class MemberRegActivity extends Activity {

	public static final String TAG = "MemberRegActivity";

	StyleBarManager sbmanager = null;

	Activity mContext = null;

	/**
	 * Set to 1 only in initData, when the intent carries a password; mHandler uses it to pick the
	 * success and failure wording.
	 */
	int flag = 0;// 0普通注册 1第三方注册登录

	EditText editText_reg_memberid = null;
	EditText editText_reg_nickname = null;
	EditText editText_reg_pw = null;
	EditText editText_reg_pw2 = null;
	Button button_reg = null;

	ImageView imageView_memberface = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_memberreg);
		Def.initAppData(mContext);

		initBar();
		initLayout();
		initData();

	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText("会员注册");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
	}

	public void initLayout() {
		imageView_memberface = (ImageView) findViewById(R.id.imageView_memberface);
		editText_reg_memberid = (EditText) findViewById(R.id.editText_reg_memberid);
		editText_reg_nickname = (EditText) findViewById(R.id.editText_reg_nickname);
		editText_reg_pw = (EditText) findViewById(R.id.editText_reg_pw);
		editText_reg_pw2 = (EditText) findViewById(R.id.editText_reg_pw2);
		button_reg = (Button) findViewById(R.id.button_reg);
		button_reg.setOnClickListener(buttons_listener);
	}

	/**
	 * Each extra is applied only when it is non-null and non-empty. A password extra starts
	 * registration at once with the intent values, so checkReg's length and match checks are not
	 * run on that path.
	 */
	public void initData() {
		try {
			// 第三方登录传过来的用户数据
			if (getIntent() != null) {
				String userName = getIntent().getStringExtra("userName");
				String nickName = getIntent().getStringExtra("nickName");
				String userIcon = getIntent().getStringExtra("userIcon");
				String userPw = getIntent().getStringExtra("pw");

				if (userName != null && userName.length() > 0) {
					editText_reg_memberid.setText(userName);
				}

				if (nickName != null && nickName.length() > 0) {
					editText_reg_nickname.setText(nickName);
				}
				if (userIcon != null && userIcon.length() > 0) {
					imageView_memberface.setVisibility(View.VISIBLE);
					ImageViewBaseParser ivbp = new ImageViewBaseParser(
							imageView_memberface);
					// Loading the icon through NetLoader also fills the URL cache that mHandler
					// later searches for the file to upload.
					NetLoader.getDefault(mContext).loadUrl(userIcon,
							null, null,
							ivbp, "faceurl", true);
				}

				if (userPw != null && userPw.length() > 0) {
					flag = 1;
					editText_reg_pw.setText(userPw);
					editText_reg_pw2.setText(userPw);

					Toast.makeText(this, "首次登陆配置,请稍候....", Toast.LENGTH_SHORT).show();
					regging(userName, nickName, userPw);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	View.OnClickListener barlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String str = (String) v.getTag();
			if (str.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};

	View.OnClickListener buttons_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == button_reg) {
				checkReg();
			}

		}
	};

	/**
	 * Checks run in order on trimmed text, and only the first failure is shown. The password must
	 * be 3 to 16 characters: "ab" (2) is rejected, "abc" (3) and a 16-character password pass, and
	 * 17 is rejected. A 21-character nickname is rejected.
	 */
	public void checkReg() {

		String memberid = editText_reg_memberid.getText().toString().trim();
		String nickname = editText_reg_nickname.getText().toString().trim();
		String pw = editText_reg_pw.getText().toString().trim();
		String pw2 = editText_reg_pw2.getText().toString().trim();

		if (memberid.length() == 0) {
			Toast.makeText(mContext, "用户帐号不能为空", Toast.LENGTH_SHORT).show();
		} else if (nickname.length() == 0) {
			Toast.makeText(mContext, "用户昵称不能为空,长度也不能超过20个字符", Toast.LENGTH_SHORT).show();
		} else if (nickname.length() > 20) {
			Toast.makeText(mContext, "用户昵称不能为空,长度也不能超过20个字符", Toast.LENGTH_SHORT).show();
		} else if (pw.length() > 2 && pw.length() <= 16) {
			if (!pw.equals(pw2)) {
				Toast.makeText(mContext, "两次输入的密码必须一致", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "注册中...", Toast.LENGTH_SHORT).show();
				regging(memberid, nickname, pw);
			}
		} else {
			Toast.makeText(mContext, "密码长度必须大于2小于16", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Each field goes through Def.encode before it is joined into the query. The reply is handled
	 * by tbp under the tag "loadNetData".
	 */
	public void regging(String memberid, String nick, String pw) {
		String url = Def.mURLMemberReg + "?memberid=" + Def.encode(memberid) + "&nickname="
				+ Def.encode(nick) + "&pw=" + Def.encode(pw);

		// 日志中不输出密码
		Log.v(TAG, "loadNetData=" + Def.mURLMemberReg + "?memberid="
				+ memberid + "&nickname=" + nick);
		NetLoader.getDefault(this).loadUrl(url, null,
				new MakeHttpHead(mContext),
				tbp, "loadNetData", false);
	}

	TextBaseParser tbp = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isAppend) {

			try {

				BXmlElement root = BXmlDriver.loadXML(data);

				// <?xml version="1.0" encoding="UTF-8" ?>
				// <retuncode>1</retuncode> <msg>已经有同名的用户</msg>
				// 查看返回数据
				BXmlElement codebxml = root.getElement("retuncode");
				// If the reply has no retuncode element, no message is posted and the screen stays
				// as it is.
				if (codebxml != null) {
					// 获取值
					String codevalue = "" + codebxml.getChildContents();
					// Only the text "0" counts as success. The new Message keeps arg1 at 0, which
					// lets the handler try the avatar upload once.
					if (codevalue.equals("0")) {
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						BXmlElement msgbxml = root.getElement("msg");
						String msginfo = "" + msgbxml.getChildContents();

						Message msg = new Message();
						msg.what = 1;
						msg.obj = msginfo;
						mHandler.sendMessage(msg);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				// Any parse failure is reported as a failed registration with a fixed message.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "注册返回数据异常";
				mHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Created while the activity is constructed, so it runs on the main thread. tbp, tbp2 and the
	 * upload thread all post here instead of touching views themselves.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Id and password are read back from the fields. On the automatic path initData
				// filled them, so both paths save what was sent.
				String memberid = editText_reg_memberid.getText().toString()
						.trim();
				String memberpw = editText_reg_pw.getText().toString().trim();
				Def.saveMemberID(MemberRegActivity.this, memberid, memberpw);
				String userIcon = getIntent().getStringExtra("userIcon");
				
				// arg1 is 0 only for the first success reported by tbp. Messages from tbp2 or a
				// failed upload carry arg1 = 1, which takes the else branch and stops the upload
				// from repeating.
				if (userIcon != null && userIcon.length() > 0 && msg.arg1 == 0) {
					Toast.makeText(MemberRegActivity.this, "更新头像请稍候...", Toast.LENGTH_SHORT).show();
					// If the icon load from initData has not finished or was not cached, there is
					// no file, so the user is told and taken to the member page without an upload.
					CacheInfo ci = CachedUrlManager.getDefault(mContext)
							.findUrl("" + userIcon);
					boolean isUpload = false;
					if (ci != null) {
						File file = new File(ci.mFileName);
						if (file.exists()) {
							isUpload = true;
							uploadpic("" + ci.mFileName);
						}
					}
					if (!isUpload) {
						Toast.makeText(MemberRegActivity.this,
								"头像未正常读取..请稍后更新", Toast.LENGTH_SHORT).show();
						startMemberMyPage();
					}
				} else {
					// flag 0 means the user registered from the form; flag 1 means the automatic
					// third-party registration succeeded.
					if (flag == 0) {
						Toast.makeText(MemberRegActivity.this, "注册成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(MemberRegActivity.this, "自动登录成功", Toast.LENGTH_SHORT)
								.show();
					}

					startMemberMyPage();
				}

				break;

			case 1:
				if (flag == 0) {
					Toast.makeText(MemberRegActivity.this,
							"注册失败:" + msg.obj, Toast.LENGTH_SHORT).show();
				} else {
					// On the third-party path, the server message is followed by advice to change
					// the user name and use normal login.
					Toast.makeText(
							MemberRegActivity.this,
							"自动登录失败:"
									+ msg.obj
									+ ",您的第三方账户名已有同名账户,请修改用户名后再注册.以后登录请使用普通登录",
							Toast.LENGTH_SHORT).show();
				}
				break;

			}

			super.handleMessage(msg);
		}
	};

	public void startMemberMyPage() {
		Intent intent = new Intent();
		intent.setClass(MemberRegActivity.this, MemberMypageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		// Finishing after starting the member page keeps back navigation from returning to this
		// form.
		MemberRegActivity.this.finish();
	}

	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press closes the page and consumes the event. Repeats
		// from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Decoding, scaling and saving to a timestamped JPEG run on the calling thread; only the
	 * upload and the follow-up request run on a new thread. If decodeFile returns null, getWidth
	 * throws, and the catch shows a toast and opens the member page.
	 */
	public void uploadpic(final String path) {

		try {

			Bitmap bitmap = BitmapFactory.decodeFile(path);

			IKALog.v(TAG, bitmap.getWidth() + "," + bitmap.getHeight());
			Bitmap newbitmap = small(bitmap);
			IKALog.v(TAG, newbitmap.getWidth() + "," + newbitmap.getHeight());

			final String filename = Environment.getExternalStorageDirectory()
					+ "/tmpface_" + System.currentTimeMillis() + ".jpg";

			BitmapUtils.saveBitmapFileType(newbitmap, filename, true);

			Thread t = new Thread() {
				public void run() {
					String result = UploadUtil.uploadFile("facepic", new File(
							filename), Def.mURLUploadpic);

					String picurl = DataProviderManager.getInstance(mContext)
							.explainFacepicUrl(result);
					Log.v(TAG, "picurl = " + picurl);
					// A picture name longer than 5 characters counts as a successful upload.
					// Otherwise the message (what 0, arg1 1) makes the handler skip the upload
					// branch and open the member page.
					if (picurl.length() > 5) {
						// The member id is read from Def, where mHandler saved it before calling
						// uploadpic.
						String memberid = Def.getMemberID(mContext);
						String updateurl = Def.mURLUpdatepicinfo
								+ "?memberid=" + Def.encode(memberid) + "&facepicname="
								+ picurl;

						NetLoader.getDefault(MemberRegActivity.this).loadUrl(
								updateurl, null,
								new MakeHttpHead(mContext),
								tbp2, "loadNetData", false);
					} else {
						// 头像上传失败,照常进入我的页面
						mHandler.sendMessage(mHandler.obtainMessage(0, 1, 0));
					}

				};
			};
			t.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(MemberRegActivity.this, "头像未正常读取..请稍后更新", Toast.LENGTH_SHORT).show();
			startMemberMyPage();
		}

	}

	/**
	 * The parsed name is only logged. When parsing does not throw, a success message with arg1 = 1
	 * is always posted, so the handler opens the member page.
	 */
	TextBaseParser tbp2 = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isAppend) {

			try {
				String picurl = DataProviderManager.getInstance(mContext)
						.explainFacepicUrl(data);
				Log.v("TextBaseParser", "facenet_picurl = " + picurl);

				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = 1;
				mHandler.sendMessage(msg);

			} catch (Exception ex) {
				ex.printStackTrace();

			}

		}
	};

	/**
	 * Scales to exactly 180x180 with filtering, so a 360x240 image becomes square and its aspect
	 * ratio is not kept.
	 */
	private static Bitmap small(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, 180, 180, true);
	}

}
