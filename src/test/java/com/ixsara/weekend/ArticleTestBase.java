package com.ixsara.weekend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.framework.view.pullview.PullToRefreshListView;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** The article area's helpers: open an article, read list rows, press the title bar, count the server's requests. */
public abstract class ArticleTestBase extends AppTestBase {
	/** opens an article by the extra its caller puts (_id or _lehuoid), once its page and buttons show */
	AticleItemActivity open(String extra, String id) throws Exception {
		AticleItemActivity a = launch(AticleItemActivity.class, new Intent().putExtra(extra, id));
		waitFor(() -> page(a) != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return a;
	}

	/** lets a reply that should change nothing arrive: a short pause, then the main looper's messages */
	static void settle() throws Exception {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the html the article's web view was given */
	static String page(Activity a) {
		WebView web = a.findViewById(R.id.detail_webView);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** the list of a screen (the inner list of a pull-to-refresh one) */
	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** a view of the list's row i, as the list draws it */
	static TextView cell(ListView list, int i, int id) {
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
	}

	static String title(ListView list, int i) {
		return cell(list, i, R.id.item_titletext).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** presses the title bar's "left" or "right" button */
	static void bar(Activity a, String side) {
		a.getWindow().getDecorView().findViewWithTag("titlebar_button_" + side).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** the screen the activity started last, by its class name */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** how many requests the server had for a page */
	int requests(String page) {
		int n = 0;
		for (StubServer.Req r : server.mRequests) {
			n += r.page.equals(page) ? 1 : 0;
		}
		return n;
	}

	/** the server's record of table with the given field values, or null */
	StubServer.Rec record(String table, String... kv) {
		for (StubServer.Rec r : server.table(table)) {
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2) {
				all &= r.get(kv[i]).equals(kv[i + 1]);
			}
			if (all) {
				return r;
			}
		}
		return null;
	}
}
