/* Replacement of the app's backend server: the push message page. */
package stubserver;

import java.util.List;
import java.util.Vector;

class PushPages {
	static void register(final StubServer s) {
		// the messages newer than the pushid asked for (fixed-width ids, compared as strings), oldest first
		s.mPages.put("getpushmessage", req -> {
			List<StubServer.Rec> recs = new Vector<StubServer.Rec>();
			for (StubServer.Rec r : s.table("push")) {
				if (r.get("id").compareTo(req.get("pushid")) > 0) {
					recs.add(r);
				}
			}
			recs.sort((a, b) -> a.get("id").compareTo(b.get("id")));
			return StubServer.root(StubServer.list("pushmessagelist", "push", recs));
		});
	}
}
