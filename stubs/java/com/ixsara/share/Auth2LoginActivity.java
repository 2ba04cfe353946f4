/* Stand-in for the maker's Weibo/Tencent Weibo OAuth sign-in page com.ixsara.share.Auth2LoginActivity
 * (a sign-in service). It finishes at once in onCreate: by default "not signed in"
 * (RESULT_CANCELED, no data). A test may hand it a profile through sProfileJson; then it answers
 * RESULT_OK with "sendweibo" = the "from" extra (1 Sina, 2 Tencent) and "resultinfo" = that JSON,
 * and records the binding in AuthLoginManager's prefs file. No layout. */
package com.ixsara.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixsara.util.IKALog;

public class Auth2LoginActivity extends Activity {
	static final String TAG = "Auth2LoginActivity";

	/** Test hook: the profile JSON the next sign-in answers with; null (default) = not signed in. */
	public static String sProfileJson = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int from = getIntent().getIntExtra("from", 0);
		IKALog.v(TAG, "onCreate from=" + from);
		if (sProfileJson != null && (from == AuthLoginManager.FROM_SINA
				|| from == AuthLoginManager.FROM_TENCENT)) {
			AuthLoginManager.saveAuthLogin(this, from, sProfileJson);
			Intent data = new Intent();
			data.putExtra("sendweibo", from);
			data.putExtra("resultinfo", sProfileJson);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
