/*
 * Settings screen whose six clickable rows clear caches, toggle image downloads off Wi-Fi, show an
 * about dialog, check for an update, share the app, and clear the share login. The Wi-Fi image
 * flag is stored in shared preferences and mirrored in switchOn; initLayout reads it and the
 * second row flips it and writes it back. The update check compares the installed versionCode with
 * the integer stored in the "version_android" config. When that value is higher, a dialog opens
 * whose WebView loads a page keyed by the same config's path. Cache clearing removes stored shop
 * and article data, then deletes the cache directory on a background thread and reports progress
 * through mHandler toasts.
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.framework.web.IKAWebChromeClient;
import com.ixsara.framework.web.IKAWebViewClient;
import com.ixsara.share.AuthLoginManager;
import com.ixsara.util.CommonDef;
import com.ixsara.util.FileUtil;
import com.ixsara.util.IKALog;
import com.ixsara.util.SharedPreferencesManager;
import com.ixsara.util.social.ShareUtil;
import com.ixsara.weekend.datamanager.AticleDataService;
import com.ixsara.weekend.datamanager.ConfigDataService;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.ShopDataService;
import com.ixsara.weekend.datamodel.ConfigInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

public class SettingActivity extends Activity {
	public static final String TAG = "SettingActivity";
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	boolean switchOn = true;

	ImageView imageView_switch = null;
	TextView textView_version = null;
	LinearLayout ll_button_1 = null;
	LinearLayout ll_button_2 = null;
	LinearLayout ll_button_3 = null;
	LinearLayout ll_button_4 = null;
	LinearLayout ll_button_5 = null;
	LinearLayout ll_button_6 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_setting);
		initBar();
		initLayout();
	}

	public void initBar() {
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText("软件设置");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE,
				barlistener);
		sbmanager.setTitleBarRightButton(0, View.GONE, null);
	}

	public void initLayout() {

		imageView_switch = (ImageView) findViewById(R.id.imageView_switch);
		switchOn = getWIFIState();
		if (switchOn)
			imageView_switch.setImageResource(R.drawable.switch_on);
		else
			imageView_switch.setImageResource(R.drawable.switch_off);
		textView_version = (TextView) findViewById(R.id.textView_version);
		textView_version.setText("V" + getVersion());

		ll_button_1 = (LinearLayout) findViewById(R.id.ll_button_1);
		ll_button_2 = (LinearLayout) findViewById(R.id.ll_button_2);
		ll_button_3 = (LinearLayout) findViewById(R.id.ll_button_3);
		ll_button_4 = (LinearLayout) findViewById(R.id.ll_button_4);
		ll_button_5 = (LinearLayout) findViewById(R.id.ll_button_5);
		ll_button_6 = (LinearLayout) findViewById(R.id.ll_button_6);
		ll_button_1.setOnClickListener(oclick);
		ll_button_2.setOnClickListener(oclick);
		ll_button_3.setOnClickListener(oclick);
		ll_button_4.setOnClickListener(oclick);
		ll_button_5.setOnClickListener(oclick);
		ll_button_6.setOnClickListener(oclick);
	}

	/**
	 * Lets the cache-clearing thread show toasts, which must be made on the main thread; msg.what
	 * is ignored and msg.obj is shown as text.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null != msg) {
				Toast.makeText(SettingActivity.this, msg.obj + "",
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	View.OnClickListener oclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ll_button_1) {
				// The two data-service removals run synchronously on the click thread; only the
				// directory deletion runs in the background thread.
				ShopDataService.getInstance(mContext).removeAll();
				AticleDataService.getInstance(mContext).removeAll();
				Thread th = new Thread() {
					public void run() {
						try {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "清理中.请稍候......";
							mHandler.sendMessage(msg);
							// The start message is sent before the deletion and the done message
							// after it, so an exception while deleting shows only the first toast.
							FileUtil.deleteDirs(CommonDef.PATH_CACHE);
							msg = new Message();
							msg.what = 0;
							msg.obj = "缓存已经删除完毕.";
							mHandler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				th.start();
			}
			if (v == ll_button_2) {
				// Each tap flips the flag, updates the switch image, shows a toast and saves the
				// new value, so the display and the stored preference stay in step.
				if (!switchOn) {
					switchOn = true;
					imageView_switch.setImageResource(R.drawable.switch_on);
					Toast.makeText(SettingActivity.this, "设置为非WIFI时下载图片",
							Toast.LENGTH_SHORT).show();
					setWIFIState(switchOn);
				} else {
					switchOn = false;
					imageView_switch.setImageResource(R.drawable.switch_off);
					Toast.makeText(SettingActivity.this, "设置为非WIFI时不下载图片",
							Toast.LENGTH_SHORT).show();
					setWIFIState(switchOn);
				}
			}
			if (v == ll_button_3) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SettingActivity.this);
					builder.setTitle("关于");
					// Shows the app name and the version string from getVersion.
					builder.setMessage(getString(R.string.app_name) + "\r\n版本号:"
							+ getVersion()
							+ "\r\n软件由某某工作室开发运营."
							+ "商务合作请联系邮箱 business@mail.example");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setCancelable(true);
					AlertDialog about_dialog = builder.create();
					about_dialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (v == ll_button_4) {
				// The dialog opens only when checkAppUp finds a newer versionCode; otherwise a
				// toast says the version is current.
				boolean isup = checkAppUp();
				if (isup) {
					showUpDialog("升级啦");
				} else {
					Toast.makeText(SettingActivity.this, "您的版本已为最新",
							Toast.LENGTH_SHORT).show();
				}
			}
			if (v == ll_button_5) {
				String mShareInfo = "我正在使用app #周末乐活#,很不错,推荐给你们使用.  http://www.weekend.example/";
				ShareUtil.shareTextMessage(SettingActivity.this, "分享内容",
						mShareInfo);
			}
			if (v == ll_button_6) {
				// Only clears the share login state and confirms with a toast.
				AuthLoginManager.clearAuthLogin(mContext);
				Toast.makeText(SettingActivity.this, "您已注销分享绑定功能.",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void setWIFIState(boolean isenable) {
		SharedPreferencesManager.getInstance(mContext).saveData("WEEKEND3",
				"wifipic", isenable);
	}

	public boolean getWIFIState() {
		// Defaults to true when the flag has never been saved, so images download off Wi-Fi until
		// the user turns it off.
		return SharedPreferencesManager.getInstance(mContext).readData(
				"WEEKEND3", "wifipic", true);
	}

	View.OnClickListener barlistener = new View.OnClickListener() {
		public void onClick(View v) {
			String viewtag = (String) v.getTag();
			// The right button is hidden in initBar, and its branch does nothing.
			if (viewtag.equals("titlebar_button_left")) {
				exitPage();
			} else if (viewtag.equals("titlebar_button_right")) {

			}
		}
	};

	public void exitPage() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getVersion() {
		// Fallback returned if the package lookup fails; on success, versionName "2.1" with
		// versionCode 5 gives "2.1 (5)".
		String version = "1.0.0(1)";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
			version = pinfo.versionName + " (" + pinfo.versionCode + ")";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns true only when the config exists and its value parses to an integer above the
	 * installed versionCode; installed 12 with "15" gives true, while a non-numeric value leaves
	 * new_version at 0 and gives false.
	 */
	public boolean checkAppUp() {
		boolean isup = false;
		try {
			ConfigDataService cds = ConfigDataService.getInstance(this);
			ConfigInfo info_appup = cds.loadConfig("version_android");
			if (info_appup != null) {
				int old_version = 0;
				int new_version = 0;
				try {
					PackageManager pm = getPackageManager();
					PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
					old_version = pinfo.versionCode;
					new_version = Integer.parseInt(info_appup._value);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				IKALog.v("MainChannelActivity", "checkAppUp_new_version="
						+ new_version + ",old_version=" + old_version);
				if (new_version > old_version) {
					isup = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isup;
	}

	public void showUpDialog(String title) {
		try {
			// If the config is missing the exception is caught and printed, and no dialog appears.
			ConfigInfo info_adv = ConfigDataService.getInstance(this)
					.loadConfig("version_android");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SettingActivity.this);
			builder.setTitle(title + "");
			WebView wb = new WebView(SettingActivity.this);
			IKAWebChromeClient wcc = new IKAWebChromeClient(mContext);
			IKAWebViewClient wvc = new IKAWebViewClient(mContext, true);
			wb.setWebViewClient(wvc);
			wb.setWebChromeClient(wcc);
			builder.setView(wb);
			String str = Def.mSystemUrl
					+ "/showadvpage.php?lehuoid=" + info_adv._path;
			wb.loadUrl(str);
			IKALog.v("showADVDialog", "showADVDialog_url=" + str);
			// The only button just dismisses the dialog; the dialog can also be cancelled with
			// Back.
			builder.setPositiveButton("下次再说",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(true);
			AlertDialog advdialog = builder.create();
			advdialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
