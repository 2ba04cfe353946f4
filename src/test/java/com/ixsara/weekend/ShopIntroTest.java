/*
 * Checks ShopIntroActivity, opened with a shopid extra, against the local server. The page loads
 * the shop from the local store or from the server, then wires its rows: phone to dial, article
 * cards to AticleItemActivity, favourite to login or a server request, and share to a popup grid.
 * shop waits until the phone row has text, which marks the page as loaded. view and click read and
 * tap views by id, and share opens the popup and picks a grid position.
 */
package com.ixsara.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.ShopDataService;
import com.ixsara.weekend.login.MemberLoginActivity;
import com.prilerex.weekend_entertainmentHDzz.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The shop page: details, call, map link, store-visit cards, favourite, share (jobs 24, 25, 27-29). */
public class ShopIntroTest extends AppTestBase {

	/** opens the shop page (from a shop:// link) and waits until it shows the shop */
	static ShopIntroActivity shop(String shopid) throws Exception {
		ShopIntroActivity shop = launch(ShopIntroActivity.class, new Intent().putExtra("shopid", shopid));
		// An empty phone row means the shop has not loaded yet.
		waitFor(() -> view(shop, R.id.TextView_phone).length() > 0);
		return shop;
	}

	static String view(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** taps a target of the share popup */
	static void share(Activity shop, int target) {
		click(shop, R.id.button_share);
		// The share targets sit in the grid of the latest popup window; tests use position 0 and
		// position 1.
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridView_citylist);
		// No view is passed, and the position doubles as the item id.
		grid.performItemClick(null, target, target);
	}

	@Test
	public void job24ShopInTheListOpensItsPage() throws Exception {
		// With these extras the list shows two shops.
		ShopListActivity list = launch(ShopListActivity.class, new Intent().putExtra("from", 1).putExtra("class", 2));
		ListView view = (ListView) list.findViewById(R.id.zhoubian_listview);
		waitFor(() -> view.getAdapter().getCount() == 2);
		view.performItemClick(null, 0, 0);
		Activity shop = next(list);
		ImageView picture = (ImageView) shop.findViewById(R.id.imageView_shopbigpic);
		// The big picture loads asynchronously, so the test waits for it before reading all the
		// page's texts in order.
		waitFor(() -> picture.getDrawable() != null);
		List<String> texts = texts(shop);
		assertEquals("[二七咖啡馆, 45, 郑州市二七区解放路9号, 0371-66001003, 分享, 探店, 午后的手冲, 二七塔下喝咖啡, 探店, 咖啡馆里的读书会, 每周六下午]",
				texts.toString());
	}

	@Test
	public void shopNotSavedLocallyIsFetchedAndSaved() throws Exception {
		// Shop 200007 is not stored locally at first, so the page shows the loading toast, fetches
		// the shop, shows it and saves it.
		ShopIntroActivity shop = launch(ShopIntroActivity.class, new Intent().putExtra("shopid", "200007"));
		assertEquals("读取中...请稍候", ShadowToast.getTextOfLatestToast());
		waitFor(() -> view(shop, R.id.TextView_location).equals("郑州市中原区绿城广场1号"));
		assertEquals("50", view(shop, R.id.TextView_price));
		assertEquals("绿城广场影城", ShopDataService.getInstance(ctx).getSingleShopInfo("200007").shopname);
	}

	@Test
	public void aShopTheServerDoesNotReturnIsAskedForOnce() throws Exception {
		// The server returns nothing for 299999; after the first request, the main looper is idled
		// ten times about 30 ms apart so that any retry would surface, and exactly one toast must
		// have been shown.
		launch(ShopIntroActivity.class, new Intent().putExtra("shopid", "299999"));
		waitFor(() -> server.mRequests.size() == 1);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void job25PhoneRowDialsTheShop() throws Exception {
		ShopIntroActivity shop = shop("200002");
		click(shop, R.id.TextView_phone);
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0371-66001002", dial.getDataString());
	}

	@Test
	public void job27StoreVisitCardOpensItsArticle() throws Exception {
		// Child 1 of the article list is a store-visit card linked to article 100003.
		ShopIntroActivity shop = shop("200003");
		((ViewGroup) shop.findViewById(R.id.linearlayout_articlelist)).getChildAt(1).performClick();
		Intent article = shadowOf(shop).getNextStartedActivity();
		assertEquals(AticleItemActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("100003", article.getStringExtra("_lehuoid"));
	}

	@Test
	public void job28FavouriteNeedsALoginThenIsKept() throws Exception {
		ShopIntroActivity shop = shop("200002");
		// Nobody is logged in yet, so the tap opens the login screen.
		click(shop, R.id.button_favo);
		assertEquals(MemberLoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		login("zhangsan");
		click(shop, R.id.button_favo);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Success sets fav to 1 in the local store, switches the mark drawable and adds a favoshop
		// row on the server.
		assertEquals(1, ShopDataService.getInstance(ctx).getSingleShopInfo("200002").fav);
		ImageView mark = (ImageView) shop.findViewById(R.id.imagemark_favo);
		assertEquals(R.drawable.shop_favo_mark, shadowOf(mark.getDrawable()).getCreatedFromResId());
		assertNotNull(server.find("favoshop", "memberid", "zhangsan"));
	}

	@Test
	public void favouriteTwiceIsRefusedAndAShortMemberIdMustLogIn() throws Exception {
		ShopIntroActivity shop = shop("200007");
		login("lisi");
		// This member's favourite already exists on the server, so the request is refused.
		click(shop, R.id.button_favo);
		waitFor(() -> "收藏失败:已收藏过此店铺".equals(ShadowToast.getTextOfLatestToast()));
		// After the stored member id is changed to the two-character "ab", the tap opens the login
		// screen instead of sending a request.
		Def.saveMemberID(ctx, "ab", "x");
		click(shop, R.id.button_favo);
		assertEquals(MemberLoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void job29ShareHandsNameAddressLinkAndPicture() throws Exception {
		ShopIntroActivity shop = shop("200003");
		String link = Def.mSystemUrl + "/getmetrolehuoartcle.php?lehuoid=100002";
		share(shop, 0);
		// Target 0 starts an activity whose data URI query carries the title, URL and picture; it
		// is decoded before the comparison.
		String sina = Uri.decode(shadowOf(shop).getNextStartedActivity().getDataString());
		assertTrue(sina, sina.contains("title=二七咖啡馆&url=" + link + "&pic=" + Def.mBaseUrl + "upload/shop/200003.jpg"));
		share(shop, 1);
		// Target 1 goes through WXAPIFactory, whose sLastReq holds the last request it was handed.
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.sLastReq;
		assertEquals("二七咖啡馆这店不错,地址是郑州市二七区解放路9号 @郑州乐活" + link, wx.message.description);
	}
}
