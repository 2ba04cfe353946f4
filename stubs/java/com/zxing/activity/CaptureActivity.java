/* Stand-in for the zxing demo module's CaptureActivity (the camera scanner, not on Maven Central): finishes at once,
 * returning the code a test holds up to it (RESULT_OK, extra "result"), or RESULT_CANCELED when none is held. */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	/** The code held up to the camera; null (nothing to scan) by default. */
	public static String sHeldCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = sHeldCode;
		if (code != null) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", code);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
