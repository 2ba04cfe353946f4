package com.ixsara.weekend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;

/**
 * The start (README): runs the app under Robolectric from its launcher activity against the stub server. It does
 * the host's part only: it starts each screen the app asks for, and prints each screen it reaches.
 */
public class AppLauncher extends AppTestBase {
	@Test
	public void run() throws Exception {
		Activity screen = launch(SlashActivity.class, new Intent(Intent.ACTION_MAIN));
		// Follows screens until none starts within waitFor's 10 s; that timeout ends the run
		// rather than failing it.
		while (true) {
			System.out.println("== " + screen.getClass().getSimpleName() + " \"" + title(screen.getWindow().getDecorView())
					+ "\"\n   " + texts(screen));
			final Activity from = screen;
			try {
				waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
			} catch (AssertionError ex) {
				return; // no screen follows by itself
			}
			screen = next(screen);
		}
	}

	/** the text of the title bar that is shown */
	static String title(View v) {
		// Depth-first: the first shown titlebar_text wins; null when none is shown.
		if (v.getId() == R.id.titlebar_text && v.isShown()) {
			return ((TextView) v).getText().toString();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String title = title(((ViewGroup) v).getChildAt(i));
			if (title != null) {
				return title;
			}
		}
		return null;
	}
}
