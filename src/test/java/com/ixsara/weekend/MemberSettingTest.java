/*
 * Tests the member settings page: nickname and password edits, a new face from a gallery pick, the
 * author application, and logout. settings() opens the page and waits until the loaded member id
 * shows, so later steps act on filled fields. pick() answers the page's ACTION_GET_CONTENT request
 * with a content URI and registers a one-row MediaStore DATA cursor for it when a path is given.
 * Server state is read through record(), and uploaded files through server.mFiles.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.login.MemberMypageActivity;
import com.ixsara.weekend.login.MemberSettingActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.StubServer.Rec;

/** Jobs 64-67: the member's settings: nickname and password, the face, the author application, logging out. */
public class MemberSettingTest extends ArticleTestBase {
	/** the settings page, once the member's record is shown */
	static MemberSettingActivity settings(String memberid) throws Exception {
		MemberSettingActivity set = launch(MemberSettingActivity.class, new Intent());
		// Waits for the account field to show the id, as the record has then loaded.
		waitFor(() -> text(set, R.id.editText_set_memberid).equals(memberid));
		return set;
	}

	/** "change face": a gallery app answers with its picture of that path (for "": one it has no record of) */
	static void pick(Activity set, String path) throws Exception {
		click(set, R.id.textView_addface);
		ShadowActivity.IntentForResult gallery = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.intent.getAction() + " " + gallery.intent.getType());
		// Each path gets its own URI, built from the absolute value of its hash.
		Uri picture = Uri.parse("content://com.example.gallery/pictures/" + Math.abs(path.hashCode()));
		// For an empty path no cursor is registered, so the page's lookup of this URI finds no
		// file.
		if (path.length() > 0) {
			RoboCursor cursor = new RoboCursor();
			cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
			cursor.setResults(new Object[][] { { path } });
			shadowOf(set.getContentResolver()).setCursor(picture, cursor);
		}
		// The gallery's answer: RESULT_OK with the URI as data.
		shadowOf(set).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void job64_aLongEnoughNicknameAndPasswordAreSaved() throws Exception {
		login("zhangsan");
		MemberSettingActivity set = settings("zhangsan");
		assertEquals("张三", text(set, R.id.editText_set_nickname));
		// The right title-bar button saves. "张三" is 2 characters, under the 6 required, so the
		// nickname check refuses it first.
		bar(set, "right");
		assertEquals("昵称请不小于6个字符.", toast());
		type(set, R.id.editText_set_nickname, "张三的周末生活");
		// Five characters is refused. "zs2026" has six and is accepted.
		type(set, R.id.editText_set_pw, "12345");
		bar(set, "right");
		assertEquals("密码请不小于6个字符.", toast());
		type(set, R.id.editText_set_pw, "zs2026");
		bar(set, "right");
		waitFor(() -> "修改成功".equals(toast()));
		// A successful save closes the page.
		assertTrue(set.isFinishing());
		Rec m = record("member", "memberid", "zhangsan");
		// Nickname and password are joined with a space so one assert checks both fields.
		assertEquals("张三的周末生活 zs2026", m.get("nickname") + " " + m.get("pw"));
	}

	@Test
	public void aNicknameAndPasswordWithQueryCharactersAreSavedAsTyped() throws Exception {
		login("zhangsan");
		MemberSettingActivity set = settings("zhangsan");
		// The & and + must reach the server record unchanged.
		type(set, R.id.editText_set_nickname, "张三&周末+生活");
		type(set, R.id.editText_set_pw, "zs&2026+x");
		bar(set, "right");
		waitFor(() -> "修改成功".equals(toast()));
		Rec m = record("member", "memberid", "zhangsan");
		assertEquals("张三&周末+生活 zs&2026+x", m.get("nickname") + " " + m.get("pw"));
	}

	@Test
	public void job65_aPickedPictureIsScaledUploadedAndBecomesTheFace() throws Exception {
		login("zhangsan");
		MemberSettingActivity set = settings("zhangsan");
		File photo = new File(ctx.getCacheDir(), "photo.jpg");
		// A 640x480 JPEG written to the cache directory for the gallery to hand back.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		pick(set, photo.getPath());
		// The stub server stores the upload as upload/face/up1.jpg, and the member's faceurl then
		// points there.
		waitFor(() -> record("member", "memberid", "zhangsan", "faceurl", "upload/face/up1.jpg") != null);
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(server.mFiles.get("upload/face/up1.jpg")));
		// The 640x480 picture must arrive scaled to 180x180.
		assertEquals("180x180", up.getWidth() + "x" + up.getHeight());
		ImageView face = set.findViewById(R.id.ImageView_faceimg);
		// The face view then shows a bitmap 180 pixels wide.
		waitFor(() -> face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 180);
	}

	@Test
	public void onlyAJpgOrPngTheGalleryKnowsIsTaken() throws Exception {
		login("zhangsan");
		MemberSettingActivity set = settings("zhangsan");
		// A .gif the gallery knows is refused with the format toast.
		pick(set, new File(ctx.getCacheDir(), "photo.gif").getPath());
		assertEquals("本软件支持jpg和png头像格式,其它格式暂不支持", toast());
		// A URI the gallery has no row for gives the picture-not-found toast.
		pick(set, "");
		assertEquals("无法找到图片资源", toast());
		settle();
		// Neither pick may upload anything.
		assertEquals(0, requests("uploadpic"));
	}

	@Test
	public void job66_aMemberAppliesOnceToBecomeAnAuthor() throws Exception {
		login("zhangsan");
		MemberSettingActivity set = settings("zhangsan");
		click(set, R.id.button_becomeauthor);
		// The pending toast shows at once. The applied toast follows after the server answers, and
		// the record's authorapply becomes "1".
		assertEquals("提交申请中,请稍候...", toast());
		waitFor(() -> "您已经提交申请成为作者,请等待管理员审批.感谢您的支持".equals(toast()));
		assertEquals("1", record("member", "memberid", "zhangsan").get("authorapply"));
		// A second tap gets the repeat-application toast.
		click(set, R.id.button_becomeauthor);
		waitFor(() -> "您已是作者,无需重复申请".equals(toast()));
		login("xiaobian");
		// For xiaobian the button is hidden (GONE), not merely disabled.
		assertEquals(View.GONE, settings("xiaobian").findViewById(R.id.button_becomeauthor).getVisibility());
	}

	@Test
	public void job67_logoutForgetsTheMemberAndClosesSettingsAndMyPage() throws Exception {
		login("zhangsan");
		// Built with a controller so the test can later pause and resume my page.
		ActivityController<MemberMypageActivity> my = Robolectric.buildActivity(MemberMypageActivity.class).setup();
		bar(my.get(), "right");
		Activity set = next(my.get());
		click(set, R.id.button_exitmember);
		assertTrue(set.isFinishing());
		assertEquals("", Def.getMemberID(ctx));
		// Logout leaves my page open until it resumes; then, with no member id, it finishes.
		assertFalse(my.get().isFinishing());
		my.pause().resume(); // back on my page
		assertTrue(my.get().isFinishing());
	}
}
