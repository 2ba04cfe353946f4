/* Replacement of the app's backend server (its PHP scripts under /weekend/ and its static files), for tests and
 * the run command: a small real server on the JDK's HttpServer. Records are seeded from stubs/server/seed.xml;
 * replies are XML built from the records and the request. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class StubServer {
	public static final String SEED = "stubs/server/seed.xml";
	/** a picture that was not uploaded: one solid 48x36 image, its colour following its path */
	static byte[] placeholder(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor(((path.hashCode() * 0x9E3779B1) >>> 24) / 256f, 0.4f, 0.9f));
		g.fillRect(0, 0, 48, 36);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** one record: its fields in the seed's order */
	public static class Rec extends LinkedHashMap<String, String> {
		/**
		 * A missing field gives "" here, unlike LinkedHashMap.get, which gives null. This is an
		 * overload for String keys, not an override: a call through a Map reference, or with a key
		 * not typed as String, still reaches get(Object) and gets null.
		 */
		public String get(String key) {
			String v = super.get(key);
			return v == null ? "" : v;
		}
	}

	/** a request as the server saw it */
	public static class Req {
		public String page;
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, String> headers = new HashMap<String, String>();
		public byte[] body;

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}
	}

	HttpServer mServer;
	String mRoot;
	public final Map<String, List<Rec>> mTables = new HashMap<String, List<Rec>>();
	public final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	public final List<Req> mRequests = new CopyOnWriteArrayList<Req>(); // read by tests while the server adds
	final Map<String, Function<Req, String>> mPages = new HashMap<String, Function<Req, String>>();

	public StubServer() throws Exception {
		seed(new File(SEED));
		mPages.put("reglogin", this::reglogin);
		mPages.put("showadvpage", this::showadvpage);
		mPages.put("scorerules", req -> html(find("page", "name", "scorerules")));
		ArticlePages.register(this);
		ShopPages.register(this);
		PushPages.register(this);
		MemberPages.register(this);
		EshopPages.register(this);
		TaskPages.register(this);
	}

	/** starts on a free loopback port; the root url is "http://127.0.0.1:port" */
	public String start() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		mRoot = "http://127.0.0.1:" + mServer.getAddress().getPort();
		return mRoot;
	}

	public void stop() {
		mServer.stop(0);
	}

	public List<Rec> table(String name) {
		List<Rec> list = mTables.get(name);
		if (list == null) {
			list = new Vector<Rec>();
			mTables.put(name, list);
		}
		return list;
	}

	public Rec find(String table, String key, String value) {
		for (Rec r : table(table)) {
			if (r.get(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	void seed(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Rec r = new Rec();
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					r.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				}
				table(n.getNodeName()).add(r);
			}
		}
	}

	void handle(HttpExchange ex) {
		try {
			Req req = new Req();
			String path = ex.getRequestURI().getRawPath();
			req.page = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
			for (String k : ex.getRequestHeaders().keySet()) {
				req.headers.put(k.toUpperCase(), ex.getRequestHeaders().getFirst(k));
			}
			req.body = readAll(ex.getRequestBody());
			parseParams(req, ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.startsWith("multipart/")) {
				parseParams(req, new String(req.body, "UTF-8"));
			}
			mRequests.add(req);
			Function<Req, String> page = mPages.get(req.page);
			if (path.startsWith("/weekend/") && page != null) {
				// "{root}" in a record stands for this server's own root url
				String body = page.apply(req).replace("{root}", mRoot);
				reply(ex, 200, (body.startsWith("<html") ? "text/html" : "text/xml") + "; charset=UTF-8", body.getBytes("UTF-8"));
			} else if (find("file", "path", path.substring(1)) != null) {
				// a plain-text file record, e.g. the update descriptor
				String text = find("file", "path", path.substring(1)).get("text").replace("{root}", mRoot);
				reply(ex, 200, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
			} else if (!path.startsWith("/weekend/") && path.matches(".*\\.(jpg|jpeg|png|gif)")) {
				byte[] data = mFiles.get(path.substring(1));
				reply(ex, 200, "image/png", data == null ? placeholder(path) : data);
			} else {
				reply(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				reply(ex, 500, "text/plain", String.valueOf(t).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	// pairs split on '&' (empty ones skipped) and on the first '=', decoded as UTF-8
	static void parseParams(Req req, String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			req.params.put(decode(k), decode(v));
		}
	}

	/** the bytes of the file in a multipart/form-data request; null if there is none */
	public static byte[] uploadedFile(Req req) throws Exception {
		String type = req.headers.get("CONTENT-TYPE");
		if (type == null || !type.contains("boundary=")) {
			return null;
		}
		String body = new String(req.body, "ISO-8859-1");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		int start = body.indexOf("\r\n\r\n", body.indexOf("filename=")) + 4;
		int end = body.indexOf("\r\n" + boundary, start);
		return start < 4 || end < 0 ? null : body.substring(start, end).getBytes("ISO-8859-1");
	}

	/**
	 * A malformed escape gives back the raw text here, unlike URLDecoder.decode, which throws
	 * IllegalArgumentException.
	 */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception ex) {
			return s;
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int code, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	// ---- building replies ----

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** a record as an element whose children are its fields */
	static String xml(String name, Rec r) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		for (Map.Entry<String, String> e : r.entrySet()) {
			sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
		}
		return sb.append("</").append(name).append(">").toString();
	}

	static String list(String name, String item, List<Rec> recs) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		for (Rec r : recs) {
			sb.append(xml(item, r));
		}
		return sb.append("</").append(name).append(">").toString();
	}

	static String root(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + body + "</root>";
	}

	/** a page record (title, body) as an html page */
	static String html(Rec page) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + esc(page.get("title")) + "</title></head><body>"
				+ page.get("body") + "</body></html>";
	}

	// ---- pages ----

	/** the start-up sync: every config, city and channel */
	String reglogin(Req req) {
		return root(list("configs", "config", table("config")) + list("citys", "city", table("city"))
				+ list("channels", "channel", table("channel")));
	}

	/** the page a recommendation or upgrade dialog shows: the article of that lehuoid */
	String showadvpage(Req req) {
		Rec page = new Rec();
		Rec article = find("article", "lehuoid", req.get("lehuoid"));
		page.put("title", article == null ? "乐活推荐" : article.get("title"));
		page.put("body", article == null ? "" : esc(article.get("description")));
		return html(page);
	}
}
