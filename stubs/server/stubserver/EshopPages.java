/* Replacement of the app's backend server: the e-shop pages: tags (`goodstag`), goods with their price
 * options (`goodsprice`, in order: the option index is its priceindex), a cart per user (`mart`), addresses per
 * user (`address`) and orders per user (`dingdan`: paystate 0 unpaid, 1 paid, 2 sent, 3 received; paycop 0 Alipay,
 * 1 WeChat). */
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import stubserver.StubServer.Rec;
import stubserver.StubServer.Req;

class EshopPages {
	static final String[] ORDER_LIST = { "id", "userid", "seletedtime", "totalprice", "paystate", "goodsid", "des" };

	static void register(final StubServer s) {
		// every tag, and the goods (of one tag); in the list the price is display text
		s.mPages.put("eshop_getgoodslist", req -> {
			List<Rec> goods = new Vector<Rec>();
			for (Rec g : s.table("goods")) {
				if (req.get("tagid").length() == 0 || ("," + g.get("tags") + ",").contains("," + req.get("tagid") + ",")) {
					goods.add(rec("id", g.get("id"), "name", g.get("name"), "picurl", g.get("picurl"), "pricexml",
							"¥" + options(s, g.get("id")).get(0).get("np") + "起"));
				}
			}
			return StubServer.root(StubServer.list("taglist", "tag", s.table("goodstag")) + StubServer.list("goodslist", "goods", goods));
		});
		// one goods, its price options as child elements
		s.mPages.put("eshop_getgoodsinfo", req -> {
			Rec g = s.find("goods", "id", req.get("goodsid"));
			if (g == null) {
				return StubServer.root("");
			}
			StringBuilder prices = new StringBuilder("<pricexml>");
			for (Rec p : options(s, g.get("id"))) {
				prices.append(StubServer.xml("p", rec("np", p.get("np"), "op", p.get("op"), "des", p.get("des"))));
			}
			Rec item = rec("id", g.get("id"), "name", g.get("name"), "picurl", g.get("picurl"), "sendprice", g.get("sendprice"),
					"intro", g.get("intro"), "goodscount", g.get("goodscount"), "soldcount", g.get("soldcount"));
			return StubServer.root(StubServer.xml("item", item).replace("</item>", prices + "</pricexml></item>"));
		});
		// a cart line (the same goods and option add up), within the remaining stock
		s.mPages.put("eshop_addtomart", req -> {
			Rec g = s.find("goods", "id", req.get("goodsid"));
			int index = toInt(req.get("priceindex")), count = toInt(req.get("goodscount"));
			if (g == null || req.get("userid").length() == 0 || index < 0 || index >= options(s, g.get("id")).size() || count < 1) {
				return result(1, "商品信息有误");
			}
			Rec line = null;
			for (Rec m : mine(s, "mart", req)) {
				if (m.get("goodsid").equals(g.get("id")) && m.get("priceindex").equals("" + index)) {
					line = m;
				}
			}
			int had = line == null ? 0 : toInt(line.get("goodscount"));
			if (had + count > toInt(g.get("goodscount")) - toInt(g.get("soldcount"))) {
				return result(1, "库存不足");
			}
			if (line == null) {
				s.table("mart").add(line = rec("id", nextId(s, "mart", 300001), "userid", req.get("userid"), "goodsid",
						g.get("id"), "priceindex", "" + index, "goodscount", "0", "seletedtime", now()));
			}
			line.put("goodscount", "" + (had + count));
			return result(0, "");
		});
		// the user's cart, each line with its option's unit price
		s.mPages.put("eshop_getmartlist", req -> {
			List<Rec> lines = new Vector<Rec>();
			for (Rec m : mine(s, "mart", req)) {
				Rec g = s.find("goods", "id", m.get("goodsid"));
				Rec p = options(s, g.get("id")).get(toInt(m.get("priceindex")));
				lines.add(rec("id", m.get("id"), "goodsid", g.get("id"), "seletedtime", m.get("seletedtime"), "goodscount",
						m.get("goodscount"), "pricexml", p.get("np"), "pricedes", p.get("des"), "goodsname", g.get("name"),
						"priceindex", m.get("priceindex"), "sendprice", g.get("sendprice"), "picurl", g.get("picurl")));
			}
			return StubServer.root(StubServer.list("itemlist", "item", lines));
		});
		s.mPages.put("eshop_delmart", req -> remove(s, "mart", req, req.get("martid")));
		// the user's addresses
		s.mPages.put("eshop_getlocationlist", req -> {
			List<Rec> list = new Vector<Rec>();
			for (Rec l : mine(s, "address", req)) {
				list.add(rec("id", l.get("id"), "username", l.get("username"), "location", l.get("location"), "phone", l.get("phone")));
			}
			return StubServer.root(StubServer.list("itemlist", "item", list));
		});
		s.mPages.put("eshop_addlocation", req -> {
			if (req.get("userid").length() == 0 || req.get("username").length() == 0 || req.get("location").length() == 0
					|| req.get("phone").length() == 0) {
				return result(1, "地址信息不全");
			}
			s.table("address").add(rec("id", nextId(s, "address", 400001), "userid", req.get("userid"), "username",
					req.get("username"), "location", req.get("location"), "phone", req.get("phone")));
			return result(0, "");
		});
		s.mPages.put("eshop_dellocation", req -> remove(s, "address", req, req.get("locid")));
		// an order of the whole cart, with shipping per line; the cart empties and the goods count as sold
		s.mPages.put("eshop_dodingdan", req -> {
			List<Rec> lines = mine(s, "mart", req);
			if (lines.isEmpty()) {
				return result(1, "购物车是空的");
			}
			BigDecimal total = BigDecimal.ZERO;
			StringBuilder des = new StringBuilder(), goodsids = new StringBuilder(), indexes = new StringBuilder();
			for (Rec m : lines) {
				Rec g = s.find("goods", "id", m.get("goodsid"));
				Rec p = options(s, g.get("id")).get(toInt(m.get("priceindex")));
				int count = toInt(m.get("goodscount"));
				total = total.add(new BigDecimal(p.get("np")).multiply(new BigDecimal(count))).add(new BigDecimal(g.get("sendprice")));
				des.append(des.length() > 0 ? "; " : "").append(g.get("name") + " " + p.get("des") + " x" + count);
				goodsids.append(goodsids.length() > 0 ? "," : "").append(g.get("id"));
				indexes.append(indexes.length() > 0 ? "," : "").append(m.get("priceindex"));
				g.put("soldcount", "" + (toInt(g.get("soldcount")) + count));
				s.table("mart").remove(m);
			}
			String id = nextId(s, "dingdan", 500001);
			s.table("dingdan").add(rec("id", id, "userid", req.get("userid"), "seletedtime", now(), "totalprice",
					total.setScale(2).toPlainString(), "paystate", "0", "goodsid", goodsids.toString(), "des", des.toString(),
					"location", req.get("location"), "phone", req.get("phone"), "buyername", req.get("name"), "sendcompany", "",
					"sendnumber", "", "paynumber", "", "paycop", "0", "priceindex", indexes.toString(), "buyermessage",
					req.get("message")));
			return StubServer.root("<retuncode>0</retuncode><msg>订单已生成</msg><orderid>" + id + "</orderid>");
		});
		// the user's orders, the newest first
		s.mPages.put("eshop_getdingdanlist", req -> {
			List<Rec> list = new Vector<Rec>();
			for (Rec o : mine(s, "dingdan", req)) {
				Rec r = new Rec();
				for (String f : ORDER_LIST) {
					r.put(f, o.get(f));
				}
				list.add(0, r);
			}
			return StubServer.root(StubServer.list("itemlist", "item", list));
		});
		// one order (its id comes as goodsid)
		s.mPages.put("eshop_getdingdaninfo", req -> {
			Rec o = s.find("dingdan", "id", req.get("goodsid"));
			return StubServer.root(o == null ? "" : StubServer.xml("item", o));
		});
		// paid (from unpaid, with its channel and pay number) or received (from paid or sent)
		s.mPages.put("eshop_doorderstate", req -> {
			Rec o = s.find("dingdan", "id", req.get("buygoodid"));
			String state = req.get("paystate");
			if (o == null || !o.get("userid").equals(req.get("userid"))) {
				return result(1, "订单不存在");
			}
			if (state.equals("1") && o.get("paystate").equals("0") && req.get("paycop").matches("[01]")) {
				o.put("paycop", req.get("paycop"));
				o.put("paynumber", req.get("paynumber"));
			} else if (!(state.equals("3") && o.get("paystate").matches("[12]"))) {
				return result(1, "订单状态有误");
			}
			o.put("paystate", state);
			return result(0, "");
		});
	}

	static Rec rec(String... kv) {
		Rec r = new Rec();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	/** a goods' price options, in order */
	static List<Rec> options(StubServer s, String goodsid) {
		List<Rec> list = new Vector<Rec>();
		for (Rec p : s.table("goodsprice")) {
			if (p.get("goodsid").equals(goodsid)) {
				list.add(p);
			}
		}
		return list;
	}

	/** the records of the requesting user */
	static List<Rec> mine(StubServer s, String table, Req req) {
		List<Rec> list = new Vector<Rec>();
		for (Rec r : s.table(table)) {
			if (r.get("userid").equals(req.get("userid"))) {
				list.add(r);
			}
		}
		return list;
	}

	static String remove(StubServer s, String table, Req req, String id) {
		for (Rec r : mine(s, table, req)) {
			if (r.get("id").equals(id)) {
				s.table(table).remove(r);
				return result(0, "");
			}
		}
		return result(1, "没有此记录");
	}

	static String nextId(StubServer s, String table, int first) {
		int id = first;
		for (Rec r : s.table(table)) {
			id = Math.max(id, toInt(r.get("id")) + 1);
		}
		return "" + id;
	}

	static int toInt(String v) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/** a time without spaces: the app echoes it back in urls */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date());
	}

	static String result(int code, String msg) {
		return StubServer.root("<retuncode>" + code + "</retuncode><msg>" + StubServer.esc(msg) + "</msg>");
	}
}
