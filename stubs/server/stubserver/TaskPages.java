/* Replacement of the app's backend server: the task pages: main tasks, sub-tasks, their
 * questions ("chashi"), the members' task states, uploaded task pictures and the questionnaire pages. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import stubserver.StubServer.Rec;
import stubserver.StubServer.Req;

class TaskPages {
	static void register(final StubServer s) {
		s.mPages.put("task_getmainlist", req -> mainList(s));
		s.mPages.put("task_getsublist", req -> subList(s, req));
		s.mPages.put("task_getdoinglist", req -> doingList(s, req));
		s.mPages.put("task_dostart", req -> doStart(s, req));
		s.mPages.put("task_getchashilist", req -> StubServer.root(StubServer.list("itemlist", "item",
				select(s, "chashi", "subid", req.get("subid")))));
		s.mPages.put("task_uploadpic", req -> uploadPic(s, req));
		s.mPages.put("task_doover", req -> doOver(s, req));
		s.mPages.put("question", req -> question(s, req));
	}

	static List<Rec> select(StubServer s, String table, String key, String value) {
		List<Rec> recs = new Vector<Rec>();
		for (Rec r : s.table(table)) {
			if (r.get(key).equals(value)) {
				recs.add(r);
			}
		}
		return recs;
	}

	static String result(int code, String msg) {
		return StubServer.root("<retuncode>" + code + "</retuncode><msg>" + StubServer.esc(msg) + "</msg>");
	}

	static Rec memberTask(StubServer s, String memberid, String subid) {
		for (Rec r : select(s, "membertask", "memberid", memberid)) {
			if (r.get("subid").equals(subid)) {
				return r;
			}
		}
		return null;
	}

	/** every main task, with the count of its sub-tasks */
	static String mainList(StubServer s) {
		List<Rec> recs = new Vector<Rec>();
		for (Rec m : s.table("maintask")) {
			Rec r = new Rec();
			r.putAll(m);
			r.put("childcount", "" + select(s, "subtask", "mainid", m.get("id")).size());
			recs.add(r);
		}
		return StubServer.root(StubServer.list("itemlist", "item", recs));
	}

	/** the sub-tasks of a main task, or the one sub-task asked for */
	static String subList(StubServer s, Req req) {
		List<Rec> recs = req.get("subid").length() > 0 ? select(s, "subtask", "id", req.get("subid"))
				: select(s, "subtask", "mainid", req.get("mainid"));
		return StubServer.root(StubServer.list("itemlist", "item", recs));
	}

	/** the member's sub-tasks with the member's state in each */
	static String doingList(StubServer s, Req req) {
		List<Rec> recs = new Vector<Rec>();
		for (Rec mt : select(s, "membertask", "memberid", req.get("memberid"))) {
			Rec sub = s.find("subtask", "id", mt.get("subid"));
			if (sub == null) {
				continue;
			}
			Rec r = new Rec();
			for (String k : new String[] { "id", "title", "price", "score", "mainid", "intro" }) {
				r.put(k, sub.get(k));
			}
			r.put("memberstate", mt.get("memberstate"));
			r.put("memberstarttime", mt.get("memberstarttime"));
			recs.add(r);
		}
		return StubServer.root(StubServer.list("itemlist", "item", recs));
	}

	/** the member starts a sub-task, unless already in it or the sub-task is full */
	static String doStart(StubServer s, Req req) {
		Rec sub = s.find("subtask", "id", req.get("subid"));
		if (sub == null || s.find("member", "memberid", req.get("memberid")) == null) {
			return result(1, "没有此任务");
		}
		if (memberTask(s, req.get("memberid"), req.get("subid")) != null) {
			return result(2, "您已经参加过此任务");
		}
		int limit = Integer.parseInt("0" + sub.get("limitcount"));
		if (limit > 0 && select(s, "membertask", "subid", sub.get("id")).size() >= limit) {
			return result(3, "此任务名额已满");
		}
		Rec mt = new Rec();
		mt.put("memberid", req.get("memberid"));
		mt.put("subid", sub.get("id"));
		mt.put("memberstate", "1");
		mt.put("memberstarttime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date()));
		mt.put("result", "");
		s.table("membertask").add(mt);
		return result(0, "任务已开始,请按要求完成");
	}

	/** a task picture, kept and served back under the name replied */
	static String uploadPic(StubServer s, Req req) {
		byte[] data;
		try {
			data = StubServer.uploadedFile(req);
		} catch (Exception ex) {
			data = null;
		}
		if (data == null || data.length == 0) {
			return StubServer.root("<picname></picname>");
		}
		Rec pic = new Rec();
		pic.put("picname", "upload/task/pic" + (s.table("taskpic").size() + 1) + ".jpg");
		s.table("taskpic").add(pic);
		s.mFiles.put(pic.get("picname"), data);
		return StubServer.root(StubServer.xml("item", pic));
	}

	/** the answers of a started sub-task; the task is then submitted (state 2) */
	static String doOver(StubServer s, Req req) {
		Rec mt = memberTask(s, req.get("memberid"), req.get("subid"));
		if (mt == null || !mt.get("memberstate").equals("1")) {
			return result(1, "您尚未开始此任务,或已经提交过");
		}
		String answers = req.get("result");
		if (answers.startsWith("%3C") || answers.startsWith("%3c")) {
			answers = StubServer.decode(answers);
		}
		if (!answers.startsWith("<root>")) {
			return result(2, "提交的结果有误");
		}
		mt.put("result", answers);
		mt.put("memberstate", "2");
		return result(0, "提交成功,请等待审核");
	}

	/** one page of a questionnaire; an answer link stores the answer and leads on, the page after the last
	 * question closes it */
	static String question(StubServer s, Req req) {
		String wenjuanid = req.get("wenjuanid");
		int page = req.get("page").length() > 0 ? Integer.parseInt(req.get("page")) : 1;
		if (req.get("a").length() > 0) {
			Rec answer = new Rec();
			String memberid = req.headers.get("MEMBERID");
			answer.put("memberid", memberid == null ? "" : StubServer.decode(memberid));
			answer.put("wenjuanid", wenjuanid);
			answer.put("page", "" + (page - 1));
			answer.put("answer", req.get("a"));
			s.table("wenjuananswer").add(answer);
		}
		Rec q = null;
		for (Rec r : select(s, "wenjuanpage", "wenjuanid", wenjuanid)) {
			if (r.get("page").equals("" + page)) {
				q = r;
			}
		}
		StringBuilder body = new StringBuilder();
		if (q == null) {
			body.append("<p>感谢您参与本次调查!</p><a name=questionover></a>");
		} else {
			body.append("<p>").append(StubServer.esc(q.get("question"))).append("</p>");
			String[] options = q.get("options").split("#");
			for (int i = 0; i < options.length; i++) {
				body.append("<p><a href=\"{root}/weekend/question.php?wenjuanid=").append(wenjuanid).append("&page=")
						.append(page + 1).append("&a=").append(i).append("\">").append(StubServer.esc(options[i]))
						.append("</a></p>");
			}
		}
		Rec html = new Rec();
		html.put("title", "调研问卷");
		html.put("body", body.toString());
		return StubServer.html(html);
	}
}
