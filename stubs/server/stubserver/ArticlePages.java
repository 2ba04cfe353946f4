/* Replacement of the app's backend server: the article, comment, author and search pages,
 * and the member info, the member comment list and the follow page the profiles need. */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.StubServer.Rec;
import stubserver.StubServer.Req;

class ArticlePages {
	static final int PAGE = 10;

	static void register(final StubServer s) {
		// a channel's plain articles and seminar headers
		s.mPages.put("getarticlelist", req -> page(s, req, a -> a.get("channelid").equals(req.get("channelid"))
				&& (a.get("aticletype").equals("1") || a.get("seminar").isEmpty())));
		// the articles of a seminar
		s.mPages.put("getarticleseminarlist", req -> page(s, req,
				a -> a.get("aticletype").equals("0") && a.get("seminar").equals(req.get("seminar"))));
		// an author's articles
		s.mPages.put("getarticlelistauthor", req -> page(s, req, a -> a.get("authorid").equals(req.get("author"))));
		// the key in the titles
		s.mPages.put("search", req -> page(s, req, a -> a.get("title").contains(req.get("key"))));
		// one article by id or lehuoid, with its body
		s.mPages.put("getarticlepage", req -> {
			Rec a = req.get("lehuoid").isEmpty() ? s.find("article", "id", req.get("id"))
					: s.find("article", "lehuoid", req.get("lehuoid"));
			List<Rec> items = new ArrayList<Rec>();
			if (a != null) {
				items.add(item(s, a));
			}
			return StubServer.root(StubServer.list("itemlist", "item", items) + "<html>"
					+ StubServer.esc(a == null ? "" : a.get("html")) + "</html>");
		});
		// post a comment; a refusal must hold no "0" at all (the client looks for one)
		s.mPages.put("getarticlecomment", req -> {
			if (s.find("article", "id", req.get("pageid")) == null || s.find("member", "memberid", req.get("from")) == null
					|| req.get("description").trim().isEmpty()) {
				return "<root><retuncode>1</retuncode><msg>评论失败</msg></root>";
			}
			int id = 0;
			for (Rec c : s.table("comment")) {
				id = Math.max(id, num(c.get("id")));
			}
			s.table("comment").add(rec("id", "" + (id + 1), "articleid", req.get("pageid"), "memberid", req.get("from"),
					"time", "" + System.currentTimeMillis() / 1000, "info", req.get("description")));
			return result(0, "");
		});
		// an article's or a member's comments, newest first, ten a page
		s.mPages.put("getarticlecommentlist", req -> comments(s, req, "articleid", req.get("pageid")));
		s.mPages.put("member_getcommentlist", req -> comments(s, req, "memberid", req.get("memberid")));
		// the authors of a channel's articles, each with the latest one
		s.mPages.put("getmemberlistbychannel", req -> {
			Map<String, Rec> latest = new LinkedHashMap<String, Rec>();
			for (Rec a : s.table("article")) {
				Rec last = latest.get(a.get("authorid"));
				if (a.get("channelid").equals(req.get("channelid")) && s.find("member", "memberid", a.get("authorid")) != null
						&& (last == null || a.get("id").compareTo(last.get("id")) > 0)) {
					latest.put(a.get("authorid"), a);
				}
			}
			List<Rec> list = new ArrayList<Rec>();
			for (Rec a : latest.values()) {
				Rec m = s.find("member", "memberid", a.get("authorid"));
				list.add(rec("authorid", m.get("memberid"), "nickname", m.get("nickname"), "faceurl", m.get("faceurl"),
						"intro", m.get("intro"), "tags", m.get("tags"), "articlepicurl", a.get("introimgurl"),
						"articletitle", a.get("title"), "aticlecount", "" + count(s, "article", "authorid", m.get("memberid")),
						"fanscount", "" + count(s, "follow", "formember", m.get("memberid"))));
			}
			return StubServer.root(StubServer.list("memberlist", "author", list));
		});
		// each like adds one; the reply is the article's new count (none when refused)
		s.mPages.put("member_dozan", req -> {
			if (s.find("article", "id", req.get("articleid")) == null || s.find("member", "memberid", req.get("memberid")) == null) {
				return StubServer.root("");
			}
			s.table("zan").add(rec("memberid", req.get("memberid"), "articleid", req.get("articleid")));
			return StubServer.root("<count>" + count(s, "zan", "articleid", req.get("articleid")) + "</count>");
		});
		// a tip moves Le-coins from the member to the author; more than the balance is refused (no count)
		s.mPages.put("member_dodashang", req -> {
			Rec a = s.find("article", "id", req.get("articleid"));
			Rec m = s.find("member", "memberid", req.get("memberid"));
			int n = num(req.get("count"));
			if (a == null || m == null || n < 1 || n > num(m.get("score"))) {
				return StubServer.root("");
			}
			add(m, "score", -n);
			add(m, "dashang", n);
			Rec author = s.find("member", "memberid", a.get("authorid"));
			if (author != null) {
				add(author, "score", n);
			}
			add(a, "dashangcount", n);
			return StubServer.root("<count>" + a.get("dashangcount") + "</count>");
		});
		// favourite an article, follow a member (do / undo)
		s.mPages.put("dofavo", req -> toggle(s, req, "favo", "articleid", req.get("articleid"),
				s.find("article", "id", req.get("articleid")) == null ? "没有这篇文章" : null));
		s.mPages.put("dofan", req -> toggle(s, req, "follow", "formember", req.get("formember"),
				s.find("member", "memberid", req.get("formember")) == null ? "没有这个会员"
						: req.get("formember").equals(req.get("memberid")) ? "不能关注自己" : null));
		// a member with the counts of the records; ismygz for the viewer of the MEMBERID header
		s.mPages.put("member_getinfo", req -> {
			Rec m = s.find("member", "memberid", req.get("memberid"));
			if (m == null) {
				return StubServer.root("");
			}
			String id = m.get("memberid");
			String viewer = StubServer.decode(String.valueOf(req.headers.get("MEMBERID")));
			return StubServer.root(StubServer.xml("member", rec("memberid", id, "nickname", m.get("nickname"),
					"faceurl", m.get("faceurl"), "dashang", "" + num(m.get("dashang")),
					"guanzhu", "" + count(s, "follow", "memberid", id), "fans", "" + count(s, "follow", "formember", id),
					"aticlecount", "" + count(s, "article", "authorid", id), "score", "" + num(m.get("score")),
					"mailaddress", m.get("mailaddress"), "isacher", m.get("isacher"),
					"favocount", "" + (count(s, "favo", "memberid", id) + count(s, "favoshop", "memberid", id)),
					"intro", m.get("intro"), "tags", m.get("tags"), "zhuanfacount", "" + num(m.get("zhuanfacount")),
					"pingluncount", "" + count(s, "comment", "memberid", id),
					"ismygz", pair(s, "follow", viewer, "formember", id) == null ? "0" : "1")));
		});
	}

	/** one page of the matching articles, pinned first, then newest (the client's own order) */
	static String page(StubServer s, Req req, Predicate<Rec> filter) {
		List<Rec> all = new ArrayList<Rec>();
		for (Rec a : s.table("article")) {
			if (filter.test(a)) {
				all.add(a);
			}
		}
		all.sort((x, y) -> order(y).compareTo(order(x)));
		List<Rec> items = new ArrayList<Rec>();
		for (int i = num(req.get("page")) * PAGE; i >= 0 && i < all.size() && items.size() < PAGE; i++) {
			items.add(item(s, all.get(i)));
		}
		return StubServer.root(StubServer.list("itemlist", "item", items));
	}

	static String order(Rec a) {
		return ("1".equals(a.get("ontop")) ? "1" : "0") + a.get("id");
	}

	/** an article as the lists send it: the author from the member, the counts from the records */
	static Rec item(StubServer s, Rec a) {
		Rec m = s.find("member", "memberid", a.get("authorid"));
		m = m == null ? new Rec() : m;
		return rec("id", a.get("id"), "channelid", a.get("channelid"), "title", a.get("title"), "pubdate", a.get("pubdate"),
				"from", a.get("from"), "introimgurl", a.get("introimgurl"), "aticletype", a.get("aticletype"),
				"seminar", a.get("seminar"), "authorid", a.get("authorid"), "authorname", m.get("nickname"),
				"authorfaceurl", m.get("faceurl"), "authoridintro", m.get("intro"),
				"commentcount", "" + count(s, "comment", "articleid", a.get("id")),
				"goodcount", "" + count(s, "zan", "articleid", a.get("id")), "titlecolor", a.get("titlecolor"),
				"ontop", "1".equals(a.get("ontop")) ? "1" : "0", "dashangcount", "" + num(a.get("dashangcount")));
	}

	static String comments(StubServer s, Req req, String key, String value) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec c : s.table("comment")) {
			if (c.get(key).equals(value)) {
				list.add(c);
			}
		}
		list.sort((x, y) -> num(x.get("time")) != num(y.get("time")) ? num(y.get("time")) - num(x.get("time"))
				: num(y.get("id")) - num(x.get("id")));
		int from = Math.min(Math.max(num(req.get("page")), 0) * PAGE, list.size());
		List<Rec> items = new ArrayList<Rec>();
		for (Rec c : list.subList(from, Math.min(from + PAGE, list.size()))) {
			Rec m = s.find("member", "memberid", c.get("memberid"));
			Rec r = rec("link", c.get("articleid"), "info", c.get("info"), "memberid", c.get("memberid"), "time",
					c.get("time"), "nick", m == null ? "" : m.get("nickname"), "faceurl", m == null ? "" : m.get("faceurl"));
			Rec a = s.find("article", "id", c.get("articleid"));
			if (key.equals("memberid")) { // the member comment list needs every one of these
				Rec articleItem = a == null ? new Rec() : item(s, a);
				r.putAll(rec("title", articleItem.get("title"), "introimgurl", articleItem.get("introimgurl"),
						"commentcount", articleItem.get("commentcount"), "goodcount", articleItem.get("goodcount")));
			}
			items.add(r);
		}
		return StubServer.root(StubServer.list("commentlist", "comment", items));
	}

	/** adds (do) or removes (undo) the record (memberid, field=value); refused with the given reason */
	static String toggle(StubServer s, Req req, String table, String field, String value, String refusal) {
		Rec r = pair(s, table, req.get("memberid"), field, value);
		if (refusal != null) {
			return result(1, refusal);
		}
		if (req.get("type").equals("undo")) {
			s.table(table).remove(r);
		} else if (r != null) {
			return result(1, "已经" + (table.equals("favo") ? "收藏" : "关注") + "过了");
		} else {
			s.table(table).add(rec("memberid", req.get("memberid"), field, value));
		}
		return result(0, "");
	}

	static Rec pair(StubServer s, String table, String memberid, String field, String value) {
		for (Rec r : s.table(table)) {
			if (r.get("memberid").equals(memberid) && r.get(field).equals(value)) {
				return r;
			}
		}
		return null;
	}

	static int count(StubServer s, String table, String key, String value) {
		int n = 0;
		for (Rec r : s.table(table)) {
			n += r.get(key).equals(value) ? 1 : 0;
		}
		return n;
	}

	static String result(int code, String msg) {
		return StubServer.root("<retuncode>" + code + "</retuncode><msg>" + StubServer.esc(msg) + "</msg>");
	}

	static Rec rec(String... kv) {
		Rec r = new Rec();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	static void add(Rec r, String field, int n) {
		r.put(field, "" + (num(r.get(field)) + n));
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception ex) {
			return 0;
		}
	}
}
