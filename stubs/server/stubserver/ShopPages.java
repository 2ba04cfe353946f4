/* Replacement of the app's backend server: the shop pages. */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Rec;

class ShopPages {
	static final int PAGE = 5;
	// "nearby" is within this many km
	static final double RADIUS = 3;

	static void register(final StubServer s) {
		// the shops of one style type (a shop's styletype is a comma list)
		s.mPages.put("getshopliststyle", req -> {
			List<Rec> found = new ArrayList<Rec>();
			for (Rec r : s.table("shop")) {
				if (("," + r.get("styletype") + ",").contains("," + req.get("styletype") + ",")) {
					found.add(r);
				}
			}
			return shops(found, req);
		});
		// the shops within RADIUS of lon/lat, nearest first
		s.mPages.put("getshoplistlonlat", req -> {
			final double lon = num(req.get("lon")), lat = num(req.get("lat"));
			List<Rec> found = new ArrayList<Rec>();
			for (Rec r : s.table("shop")) {
				if (km(r, lon, lat) <= RADIUS) {
					found.add(r);
				}
			}
			found.sort(Comparator.comparingDouble(r -> km(r, lon, lat)));
			return shops(found, req);
		});
		// one shop (an empty list when there is none)
		s.mPages.put("getsingleshop", req -> {
			Rec shop = s.find("shop", "id", req.get("shopid"));
			List<Rec> found = new ArrayList<Rec>();
			if (shop != null) {
				found.add(shop);
			}
			return StubServer.root(StubServer.list("shoplist", "shop", found));
		});
		// type=do adds the member's favourite, type=undo removes it
		s.mPages.put("dofavoshop", req -> {
			String memberid = req.get("memberid"), shopid = req.get("shopid");
			if (s.find("member", "memberid", memberid) == null || s.find("shop", "id", shopid) == null) {
				return result(1, "没有此会员或店铺");
			}
			Rec fav = null;
			for (Rec r : s.table("favoshop")) {
				if (r.get("memberid").equals(memberid) && r.get("shopid").equals(shopid)) {
					fav = r;
				}
			}
			if (req.get("type").equals("undo")) {
				s.table("favoshop").remove(fav);
			} else if (fav != null) {
				return result(1, "已收藏过此店铺");
			} else {
				fav = new Rec();
				fav.put("memberid", memberid);
				fav.put("shopid", shopid);
				s.table("favoshop").add(fav);
			}
			return result(0, "ok");
		});
	}

	/** one page of shops */
	static String shops(List<Rec> all, StubServer.Req req) {
		int from = (int) num(req.get("page")) * PAGE;
		List<Rec> page = all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
		return StubServer.root(StubServer.list("shoplist", "shop", page));
	}

	static String result(int code, String msg) {
		return StubServer.root("<retuncode>" + code + "</retuncode><msg>" + StubServer.esc(msg) + "</msg>");
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/** the distance in km from the shop to lon/lat */
	static double km(Rec shop, double lon, double lat) {
		double dx = (num(shop.get("lon")) - lon) * 111.32 * Math.cos(Math.toRadians(lat));
		double dy = (num(shop.get("lat")) - lat) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
