package com.ixsara.weekend.eshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixsara.weekend.AppTestBase;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The e-shop screens: finding and clicking what the user sees, the latest toast and dialog. */
abstract class EshopTestBase extends AppTestBase {
	/** the first view under root that is shown with the given text */
	static View view(View root, String text) {
		// Views that are not shown are skipped, so text in a hidden or gone layout never matches.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
			return root;
		}
		// Depth first, children in order: the first shown match wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = view(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	static void click(Activity activity, String text) {
		// Throws NullPointerException when no shown view carries the text.
		view(activity.getWindow().getDecorView(), text).performClick();
	}

	static void waitText(Activity activity, String text) throws Exception {
		waitFor(() -> texts(activity).contains(text));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title() {
		// String.valueOf turns a missing title into "null". A real null means no dialog has been
		// shown yet.
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getTitle());
	}

	static String message() {
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** picks an entry of the dialog's list */
	static void pick(int which) {
		// The item view is null and the position doubles as the id.
		dialog().getListView().performItemClick(null, which, which);
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		// Runs the tasks posted to the main looper, so toasts and dialogs from the press exist on
		// return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** types into the fields of the add-address dialog and presses "添加新地址" */
	static void fillAddress(String name, String phone, String location) {
		((TextView) dialog().findViewById(R.id.editText_name)).setText(name);
		((TextView) dialog().findViewById(R.id.editText_phone)).setText(phone);
		((TextView) dialog().findViewById(R.id.editText_location)).setText(location);
		// In this dialog the add button is the negative one.
		press(AlertDialog.BUTTON_NEGATIVE);
	}

	/** the user centre of the logged-in member, loaded */
	static EshopPersonActivity person() throws Exception {
		EshopPersonActivity person = launch(EshopPersonActivity.class, new Intent());
		// Expects the seeded paid order of the logged-in member, so it suits only members that
		// have one.
		waitText(person, "订单状态 : 已经支付,等待发货");
		return person;
	}

	/** taps an entry of the user centre: group 0 the addresses, group 1 the orders */
	static void child(Activity person, int group, int child) {
		ExpandableListView list = person.findViewById(R.id.zhoubian_listview);
		// The flat position counts group headers too, so group 1's children come after group 0's
		// header and rows.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** the cart of the member, logged in */
	EshopMartListActivity cart(String member) {
		login(member);
		return launch(EshopMartListActivity.class, new Intent());
	}

	/** the detail of an order, loaded */
	static ActivityController<EshopOrderInfoActivity> order(String orderid) throws Exception {
		ActivityController<EshopOrderInfoActivity> order = Robolectric
				.buildActivity(EshopOrderInfoActivity.class, new Intent().putExtra("orderid", orderid)).setup();
		// The detail has loaded once its action button is shown.
		waitFor(() -> order.get().findViewById(R.id.button_dowork).isShown());
		return order;
	}
}
