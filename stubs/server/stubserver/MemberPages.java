/* Replacement of the app's backend server: the member pages: login, registration, follows, favourites,
 * settings, the avatar, the payout profile, the SMS check and the withdrawal. The member info, the comment list
 * and the follow page (member_getinfo, member_getcommentlist, dofan) are in ArticlePages. */
package stubserver;

import static stubserver.ArticlePages.count;
import static stubserver.ArticlePages.num;
import static stubserver.ArticlePages.rec;
import static stubserver.ArticlePages.result;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubserver.StubServer.Rec;
import stubserver.StubServer.Req;

class MemberPages {
	static final String[] PAYOUT = { "phone", "paytype", "payid", "realname", "reallocation" };
	static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		// the password must match
		s.mPages.put("member_login", req -> {
			Rec m = s.find("member", "memberid", req.get("memberid"));
			return m == null ? result(2, "没有这个会员") : m.get("pw").equals(req.get("pw")) ? result(0, "") : result(1, "密码错误");
		});
		// a new member with a default avatar; a taken id is refused
		s.mPages.put("member_reg", req -> {
			if (s.find("member", "memberid", req.get("memberid")) != null) {
				return result(1, "已经有同名的用户");
			}
			s.table("member").add(rec("memberid", req.get("memberid"), "pw", req.get("pw"), "nickname", req.get("nickname"),
					"faceurl", "upload/face/default.jpg", "isacher", "0", "score", "0", "paytype", "0", "money", "0",
					"moneystate", "0"));
			return result(0, "");
		});
		// the members memberid follows (关注), and its followers (粉丝)
		s.mPages.put("member_getfanslist", req -> fans(s, "guanzhulist", "gzid", "memberid", "formember", req.get("memberid")));
		s.mPages.put("member_getforfanslist", req -> fans(s, "fanslist", "fanid", "formember", "memberid", req.get("memberid")));
		// the favourite shops and articles, all on page 0
		s.mPages.put("member_getfavoshoplist", req -> {
			List<Rec> shops = new ArrayList<Rec>();
			for (Rec f : favourites(s, req, "favoshop")) {
				Rec shop = s.find("shop", "id", f.get("shopid"));
				if (shop != null) {
					shops.add(shop);
				}
			}
			return StubServer.root(StubServer.list("shoplist", "shop", shops));
		});
		s.mPages.put("member_getfavoarticlelist", req -> {
			List<Rec> items = new ArrayList<Rec>();
			for (Rec f : favourites(s, req, "favo")) {
				Rec a = s.find("article", "id", f.get("articleid"));
				if (a != null) {
					items.add(ArticlePages.item(s, a));
				}
			}
			return StubServer.root(StubServer.list("itemlist", "item", items));
		});
		// the application is recorded once; an author or a second application is refused
		s.mPages.put("doauther", req -> {
			Rec m = s.find("member", "memberid", req.get("memberid"));
			if (m == null || m.get("isacher").equals("1") || m.get("authorapply").equals("1")) {
				return result(1, "无需重复申请");
			}
			m.put("authorapply", "1");
			return result(0, "");
		});
		// the nickname and/or the password change
		s.mPages.put("domembersetting", req -> {
			Rec m = s.find("member", "memberid", req.get("memberid"));
			if (m == null || req.get("nickname").isEmpty() && req.get("password").isEmpty()) {
				return result(1, "修改失败");
			}
			if (!req.get("nickname").isEmpty()) {
				m.put("nickname", req.get("nickname"));
			}
			if (!req.get("password").isEmpty()) {
				m.put("pw", req.get("password"));
			}
			return result(0, "");
		});
		// the uploaded avatar, kept and served back under the name replied
		s.mPages.put("uploadpic", req -> {
			byte[] data;
			try {
				data = StubServer.uploadedFile(req);
			} catch (Exception ex) {
				data = null;
			}
			String name = "";
			if (data != null && data.length > 0) {
				name = "upload/face/up" + (s.table("facepic").size() + 1) + ".jpg";
				s.table("facepic").add(rec("picname", name));
				s.mFiles.put(name, data);
			}
			return StubServer.root("<picname>" + name + "</picname>");
		});
		// an uploaded picture becomes the member's avatar
		s.mPages.put("updatepicinfo", req -> {
			Rec m = s.find("member", "memberid", req.get("memberid"));
			if (m == null || s.find("facepic", "picname", req.get("facepicname")) == null) {
				return StubServer.root("<picname></picname>");
			}
			m.put("faceurl", req.get("facepicname"));
			return StubServer.root("<picname>" + StubServer.esc(m.get("faceurl")) + "</picname>");
		});
		// the payout profile and balance (memberid is sent back by member_doextrasetting)
		s.mPages.put("member_getextrasetting", req -> {
			Rec m = s.find("member", "memberid", req.get("memberid"));
			if (m == null) {
				return StubServer.root("");
			}
			Rec item = rec("memberid", m.get("memberid"));
			for (String field : PAYOUT) {
				item.put(field, m.get(field));
			}
			item.putAll(rec("paytype", "" + num(m.get("paytype")), "money", "" + num(m.get("money")), "socre",
					"" + num(m.get("score")), "moneystate", "" + num(m.get("moneystate"))));
			return StubServer.root(StubServer.xml("item", item));
		});
		// the payout profile changes; the payout state changes only by a withdrawal
		s.mPages.put("member_doextrasetting", req -> {
			Rec m = s.find("member", "memberid", memberid(req));
			if (m == null) {
				return result(1, "没有这个会员");
			}
			for (String field : PAYOUT) {
				m.put(field, req.get(field));
			}
			return result(0, "");
		});
		// a code for the member's phone, kept here in place of a text message
		s.mPages.put("smscheckphone", req -> {
			if (s.find("member", "memberid", req.get("memberid")) == null) {
				return result(1, "没有这个会员");
			}
			s.table("sms").removeIf(r -> r.get("memberid").equals(req.get("memberid")));
			s.table("sms").add(rec("memberid", req.get("memberid"), "phone", req.get("phonenumber"),
					"code", "" + (100000 + RANDOM.nextInt(900000))));
			return result(0, "");
		});
		// the code must be the one sent to that phone; it is used once
		s.mPages.put("smscheckpw", req -> {
			Rec code = ArticlePages.pair(s, "sms", req.get("memberid"), "phone", req.get("phonenumber"));
			if (code == null || !code.get("code").equals(req.get("sms"))) {
				return result(1, "验证码错误");
			}
			s.table("sms").remove(code);
			return result(0, "");
		});
		// a withdrawal of the balance; none without a balance or while one is pending
		s.mPages.put("task_dogetmoney", req -> {
			Rec m = s.find("member", "memberid", req.get("memberid"));
			if (m == null || num(m.get("money")) <= 0) {
				return result(1, "没有可提取的余额");
			}
			if (num(m.get("moneystate")) != 0) {
				return result(1, "已经申请过提款");
			}
			m.put("moneystate", "1");
			return result(0, "");
		});
	}

	/** the members on the other side of memberid's follow records, with their counts */
	static String fans(StubServer s, String list, String idField, String side, String other, String memberid) {
		List<Rec> items = new ArrayList<Rec>();
		for (Rec f : s.table("follow")) {
			Rec m = f.get(side).equals(memberid) ? s.find("member", "memberid", f.get(other)) : null;
			if (m != null) {
				String id = m.get("memberid");
				items.add(rec(idField, id, "nick", m.get("nickname"), "faceurl", m.get("faceurl"),
						"aticlecount", "" + count(s, "article", "authorid", id),
						"favocount", "" + (count(s, "favo", "memberid", id) + count(s, "favoshop", "memberid", id)),
						"guanzhu", "" + count(s, "follow", "memberid", id), "fans", "" + count(s, "follow", "formember", id),
						"isacher", m.get("isacher"), "intro", m.get("intro"), "tags", m.get("tags")));
			}
		}
		return StubServer.root(StubServer.list(list, "m", items));
	}

	static List<Rec> favourites(StubServer s, Req req, String table) {
		List<Rec> found = new ArrayList<Rec>();
		for (Rec f : s.table(table)) {
			if (f.get("memberid").equals(req.get("memberid")) && num(req.get("page")) == 0) {
				found.add(f);
			}
		}
		return found;
	}

	/** the member of member_doextrasetting: its memberid parameter, or the MEMBERID header when the client had none to echo */
	static String memberid(Req req) {
		String id = req.get("memberid");
		return id.isEmpty() || id.equals("null") ? StubServer.decode(String.valueOf(req.headers.get("MEMBERID"))) : id;
	}
}
