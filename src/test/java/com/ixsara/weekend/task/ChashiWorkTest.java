/*
 * Exercises the question screen of a sub-task, from the intro page to the answers stored on the
 * server. Each test opens a sub-task's intro, starts the questions and waits for the pager to get
 * an adapter. It then answers through the current page's views and presses the submit button,
 * checking each refusal toast and, once accepted, the closing dialog and the membertask row.
 * Scanning, locating and photos are driven through static fields on CaptureActivity and
 * LocationClient and results handed back with Robolectric's shadow activity. The nested provider
 * and shadow give the media store one file per item id.
 */
package com.ixsara.weekend.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ixsara.weekend.task.datamanager.TaskDef;
import com.prilerex.weekend_entertainmentHDzz.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The questions of a sub-task: preview, answer, check and submit. */
public class ChashiWorkTest extends TaskTestBase {

	@Test
	public void job88_previewPagesThroughTheQuestions() throws Exception {
		TasksubIntroActivity intro = intro("2001");
		// button_dowork2 opens the questions for preview; button_dowork, used in the later tests,
		// opens them for answering.
		click(intro, R.id.button_dowork2);
		ChashiWorkActivity work = (ChashiWorkActivity) next(intro);
		waitFor(() -> pager(work).getAdapter() != null);
		// The texts are passed as the message so a failure shows what the page held.
		assertTrue(texts(work).toString(), texts(work).containsAll(Arrays.asList("1 / 3", "川菜", "豫菜", "预览完毕")));
		pager(work).setCurrentItem(2);
		assertTrue(texts(work).toString(), texts(work).contains("3 / 3"));
		assertEquals("请输入回答,不少于10字", ((EditText) work.findViewById(R.id.inputedittext)).getHint().toString());
		// In preview the submit button only closes the screen.
		click(work, R.id.button_dowork);
		assertTrue(work.isFinishing());
	}

	@Test
	public void aMultiSelectQuestionOffersOptionsHeldInAnAserChild() throws Exception {
		// The typexml of question 3002 is replaced before the screen loads, so the multiple choice
		// is built from these two items' aser children.
		server.find("chashi", "id", "3002").put("typexml",
				"<root><typeattr><item><aser>德化街</aser></item><item><aser>二七万达</aser></item></typeattr></root>");
		TasksubIntroActivity intro = intro("2001");
		click(intro, R.id.button_dowork2);
		ChashiWorkActivity work = (ChashiWorkActivity) next(intro);
		waitFor(() -> pager(work).getAdapter() != null);
		LinearLayout group = (LinearLayout) work.findViewById(R.id.mltselect_group);
		// One check box per item, in document order.
		assertEquals(2, group.getChildCount());
		assertEquals("二七万达", ((CheckBox) group.getChildAt(1)).getText().toString());
	}

	@Test
	public void job89_answersAreCheckedThenSubmittedAndStored() throws Exception {
		login("lisi");
		TasksubIntroActivity intro = intro("2001");
		TaskDef.subtaskllist.clear(); // as when a maintask:// link in the description loaded another list
		click(intro, R.id.button_dowork);
		ChashiWorkActivity work = (ChashiWorkActivity) next(intro);
		waitFor(() -> pager(work).getAdapter() != null);
		// With nothing answered the first question, the single choice, is refused.
		click(work, R.id.button_dowork);
		assertEquals("您第1题:单选题尚未选中任何一个选项", toast());
		((RadioGroup) work.findViewById(R.id.singleselect_radioGroup)).getChildAt(1).performClick();
		pager(work).setCurrentItem(2);
		// Ticks boxes 0 and 2, which the stored result records as 0,2.
		check(work, 0, 2);
		((EditText) work.findViewById(R.id.inputedittext)).setText("德化街的烩面馆,汤鲜面筋道");
		click(work, R.id.button_dowork);
		AlertDialog done = finished("提交成功,请等待审核");
		// The stored value is the member state 2 followed by the request XML, with one chashi
		// element per question: the chosen radio's index, the ticked boxes' indices joined by
		// commas, and the typed text.
		assertEquals("2<root><req><chashi><id>3001</id><result>1</result></chashi><chashi><id>3002</id><result>0,2</result></chashi>"
				+ "<chashi><id>3003</id><result>德化街的烩面馆,汤鲜面筋道</result></chashi></req></root>", stored("lisi", "2001"));
		// The negative button of the closing dialog ends the work screen.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> work.isFinishing());
	}

	@Test
	public void tooManyTooFewOrTooShortAnswersAreRefused() throws Exception {
		login("lisi");
		ChashiWorkActivity work = work("2001");
		((RadioGroup) work.findViewById(R.id.singleselect_radioGroup)).getChildAt(0).performClick();
		pager(work).setCurrentItem(2);
		click(work, R.id.button_dowork);
		// With the radio answered, the multiple choice is the next to be checked and has nothing
		// ticked.
		assertEquals("第2题:多选题尚未选中任何一个选项", toast());
		// Three ticked boxes go over the allowed count.
		check(work, 0, 1, 2);
		click(work, R.id.button_dowork);
		assertEquals("第2题:多选题选中超过指定的个数", toast());
		check(work, 0);
		((EditText) work.findViewById(R.id.inputedittext)).setText("  很好吃         ");
		// The padding spaces would take the text past the ten characters the hint asks for, so the
		// refusal shows they are not counted.
		click(work, R.id.button_dowork);
		assertEquals("第3题:填写题尚未达到填写最低字数限制", toast());
		// State 1 with an empty result: no refused submission wrote anything.
		assertEquals("1", stored("lisi", "2001"));
	}

	@Test
	public void job90_theScannedCodeFillsTheAnswerAndMustBeTheRequiredOne() throws Exception {
		login("lisi");
		ChashiWorkActivity work = work("2002");
		TextView code = (TextView) work.findViewById(R.id.scanner_result);
		// Before any code is held, a scan leaves the field empty.
		scan(work);
		assertEquals("", code.getText().toString());
		CaptureActivity.sHeldCode = "ERQI-9999";
		scan(work);
		assertEquals("ERQI-9999", code.getText().toString());
		click(work, R.id.button_dowork);
		// A code other than the one the question requires is refused at submit.
		assertEquals("第1题:您的结果不是目标结果,请扫描指定码", toast());
		CaptureActivity.sHeldCode = "ERQI-2002";
		scan(work);
		click(work, R.id.button_dowork);
		finished("提交成功,请等待审核");
		assertTrue(stored("lisi", "2002").contains("<result>ERQI-2002</result>"));
	}

	@Test
	public void job91_theLocationComesFromTheGpsAndMustBeInTheArea() throws Exception {
		login("lisi");
		ChashiWorkActivity work = work("2003");
		TextView where = (TextView) work.findViewById(R.id.location_result);
		// The client reports this latitude, while the longitude in the result text stays the same
		// on both fixes.
		LocationClient.sLatitude = 34.80;
		click(work, R.id.button_scan);
		assertEquals("定位中....请稍候", toast());
		// The result is longitude,latitude; the double 34.80 prints as 34.8.
		waitFor(() -> where.getText().toString().equals("113.660409450531,34.8"));
		click(work, R.id.button_dowork);
		// 34.8 lies outside the question's area; the latitude set below is accepted.
		assertEquals("第1题:您的扫描结果不在目标范围内,请到指定位置重新定位", toast());
		LocationClient.sLatitude = 34.7533548564988;
		click(work, R.id.button_scan);
		waitFor(() -> where.getText().toString().equals("113.660409450531,34.7533548564988"));
		click(work, R.id.button_dowork);
		finished("提交成功,请等待审核");
		assertTrue(stored("lisi", "2003").contains("<result>113.660409450531,34.7533548564988</result>"));
	}

	@Test
	@Config(shadows = ShadowMediaImages.class)
	public void job92_photosAreScaledPreviewedAndUploaded() throws Exception {
		login("lisi");
		// Registers the provider under the media store's authority, so the app's inserts and
		// queries reach it.
		Robolectric.buildContentProvider(MediaStand.class).create(MediaStore.AUTHORITY);
		ChashiWorkActivity work = work("2004");
		LinearLayout slots = (LinearLayout) work.findViewById(R.id.mltselect_group);
		ShadowActivity.IntentForResult camera = pick(work, slots, 0, "拍照上传");
		// The camera intent names its output file; a 1000x600 picture is written there before
		// RESULT_OK is handed back.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo(shot, 1000, 600);
		shadowOf(work).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(() -> "照片已上传成功.".equals(toast()));
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(server.mFiles.get("upload/task/pic1.jpg")));
		// The upload is half the size in each dimension: 1000x600 arrives as 500x300.
		assertEquals("500x300", up.getWidth() + "x" + up.getHeight());
		assertTrue(((ImageView) slots.getChildAt(0)).getDrawable() != null);
		click(work, R.id.button_dowork);
		// One picture of the two needed is refused.
		assertEquals("第1题:您尚未上传所需的全部图片", toast());
		ShadowActivity.IntentForResult gallery = pick(work, slots, 1, "从图库上传");
		// Item 7 of the media store; MediaStand maps it to media7.jpg in the cache directory,
		// where the gallery picture is written next.
		Uri picked = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build();
		photo(MediaStand.file(picked), 300, 400);
		shadowOf(work).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> "照片已上传成功.".equals(toast()));
		click(work, R.id.button_dowork);
		finished("提交成功,请等待审核");
		// Both uploaded paths, in slot order, make up the result.
		assertTrue(stored("lisi", "2004").contains("<result>upload/task/pic1.jpg,upload/task/pic2.jpg</result>"));
	}

	/** taps a photo slot and chooses where the picture comes from */
	static ShadowActivity.IntentForResult pick(Activity work, LinearLayout slots, int slot, String item) {
		slots.getChildAt(slot).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上传图片", shadowOf(menu).getTitle().toString());
		// Entry 0 of the menu is the camera; any other label picks entry 1, the gallery.
		shadowOf(menu).clickOnItem(item.equals("拍照上传") ? 0 : 1);
		// The started request is returned so the caller can answer it with receiveResult.
		return shadowOf(work).getNextStartedActivityForResult();
	}

	/** a picture at that path */
	static void photo(File file, int width, int height) throws Exception {
		// A blank RGB picture of the given size; the tests check only its dimensions.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** the device's media store: each picture is a file named by its id */
	public static class MediaStand extends ContentProvider {
		/**
		 * Counts inserts, so each new item gets the next id.
		 */
		int mCount = 0;

		static File file(Uri uri) {
			// Maps an item uri to a file by its last path segment: an uri ending in 7 gives
			// media7.jpg in the cache directory.
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + uri.getLastPathSegment() + ".jpg");
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * Whatever the method, the answer carries the file named by arg as its EXTRA_STREAM uri.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Incremented before use, so the first item is 1 and no id repeats within one
			// provider.
			return Uri.withAppendedPath(uri, "" + ++mCount);
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Whatever the query, one row: the item's id and the path of its file.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			cursor.addRow(new Object[] { uri.getLastPathSegment(), file(uri).getPath() });
			return cursor;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			// Updates and deletes change nothing and report no rows.
			return 0;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			// Every item reports as a JPEG.
			return "image/jpeg";
		}
	}

	/** the media store's insertImage, which Robolectric's graphics cannot run on SDK 35: the picture is copied in as
	 * a new item */
	@Implements(MediaStore.Images.Media.class)
	public static class ShadowMediaImages {
		@Implementation
		protected static String insertImage(ContentResolver cr, String path, String name, String description) throws IOException {
			// The insert goes through the resolver to MediaStand, which picks the id; the picture
			// is then copied to that id's file.
			Uri item = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Files.copy(new File(path).toPath(), MediaStand.file(item).toPath());
			return item.toString();
		}
	}

	/** ticks exactly these boxes of the multiple choice */
	static void check(Activity work, int... boxes) {
		LinearLayout group = (LinearLayout) work.findViewById(R.id.mltselect_group);
		for (int i = 0; i < group.getChildCount(); i++) {
			CheckBox box = (CheckBox) group.getChildAt(i);
			// binarySearch needs the boxes sorted ascending; a box is clicked only when its state
			// differs from the wanted one, so boxes already right are left alone.
			if (box.isChecked() != (Arrays.binarySearch(boxes, i) >= 0)) {
				box.performClick();
			}
		}
	}

	/** taps the scan button; the scanner stand-in answers as the system hands its result back */
	static void scan(ChashiWorkActivity work) {
		click(work, R.id.button_scan);
		ShadowActivity.IntentForResult req = shadowOf(work).getNextStartedActivityForResult();
		// Creating the scanner runs its onCreate, which sets its result; that result is handed
		// back to the work screen as if the scanner had finished.
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, req.intent).create().get();
		shadowOf(work).receiveResult(req.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}
}
