/*
 * Stand-in for the app's backend server (not available): it serves the endpoints the app calls (../shared/api.md §2)
 * on loopback (127.0.0.1, ephemeral port) with the JDK's com.sun.net.httpserver, working on a live JSON model loaded
 * from seed.json. It also stands in for the IP geolocation service (GET /json/: the caller's address looked up in
 * seed.json's ipLookup, a failure status for one it doesn't hold), the SMS gateway (codes are logged to System.out)
 * and the IM SDK's file store (/wyy/Uploads/IM/<name>).
 * Seed times are relative: lessons give month offset/day/hour/hours of the current month, posts and comments "ago" in
 * minutes, orders and withdrawals "ago" in days; reset() turns them into Unix seconds (or a date for order addtime).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
	private static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
	private static final List<String> PROFILE = Arrays.asList("nickname", "image", "sex", "sort", "subject", "year",
			"teach", "stu_num", "area", "summary", "score", "over", "email", "city");
	private static final List<String> EDITABLE = Arrays.asList("subject", "nickname", "sex", "sort", "year", "email",
			"area", "city", "summary");
	private static BackendServer instance;

	private final HttpServer http;
	private final String base;
	private final Random random = new Random();
	private JSONObject data;
	private final Map<String, String[]> sms = new HashMap<String, String[]>(); // tel -> {code, issued (s)}
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>(); // "Picture/x.jpg", "Theme/..", "IM/.."
	private int seq;

	/** Starts the server once per class loader and returns it; later calls return the same one. */
	public static synchronized BackendServer start() {
		if (instance == null) {
			try {
				instance = new BackendServer();
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
		}
		return instance;
	}

	private BackendServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		reset();
		http.start();
		System.setProperty("jallatix.server", base);
		System.setProperty("jallatix.area.server", base);
		System.setProperty("jallatix.ipapi", base);
	}

	public String base() {
		return base;
	}

	/** The live model (seed.json plus changes); read or change it inside synchronized (server). */
	public synchronized JSONObject data() {
		return data;
	}

	/** The last SMS code issued for this phone, or null. */
	public synchronized String smsCode(String tel) {
		String[] c = sms.get(tel);
		return c == null ? null : c[0];
	}

	/** Reloads the seed data and forgets uploaded files, SMS codes and verified phones. */
	public synchronized void reset() {
		try {
			InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
			if (in == null) in = new FileInputStream("stubs/backend/seed.json");
			data = new JSONObject(new String(in.readAllBytes(), UTF8));
			in.close();
			sms.clear();
			verified.clear();
			files.clear();
			long now = now();
			for (JSONObject l : list("lessons")) {
				if (!l.has("day")) continue;
				Calendar c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, l.optInt("month"));
				c.set(Calendar.DAY_OF_MONTH, Math.min(l.getInt("day"), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
				c.set(Calendar.HOUR_OF_DAY, l.optInt("hour", 9));
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				long begin = c.getTimeInMillis() / 1000;
				l.put("begin_time", "" + begin).put("end_time", "" + (begin + 3600 * l.optInt("hours", 1)));
				for (String k : new String[] { "month", "day", "hour", "hours" }) l.remove(k);
			}
			for (JSONObject p : list("posts", "comments")) p.put("addtime", "" + (now - 60 * p.optLong("ago")));
			for (JSONObject o : list("orders")) o.put("addtime", date(now - 86400 * o.optLong("ago")));
			for (JSONObject w : list("withdrawals")) {
				long t = now - 86400 * w.optLong("ago");
				w.put("ctime", "" + t).put("ltime", "1".equals(w.optString("state")) ? "" + (t + 86400) : "0");
			}
			Set<String> pictures = new HashSet<String>(Arrays.asList("default.jpg"));
			for (JSONObject u : list("users")) pictures.add(u.getString("image"));
			for (String f : pictures) files.put("Picture/" + f, jpeg(f));
			for (JSONObject p : list("posts"))
				for (String f : p.getString("photo").split(","))
					if (f.length() > 0) files.put("Theme/" + f, jpeg(f));
		} catch (Exception e) {
			throw new IllegalStateException("seed data", e);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) {
		int code = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			while (path.length() > 1 && (path.endsWith("/") || path.endsWith("?"))) path = path.substring(0, path.length() - 1);
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<String, String>();
			List<byte[]> uploads = new ArrayList<byte[]>();
			params(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(body, ct, p, uploads);
			else params(new String(body, UTF8), p);
			Object r;
			synchronized (this) {
				r = route(ex.getRequestMethod(), ex.getRemoteAddress().getAddress().getHostAddress(), path, p, uploads, body);
			}
			if (r == null) {
				code = 404;
				out = "not found".getBytes(UTF8);
			} else if (r instanceof byte[]) {
				out = (byte[]) r;
				type = path.startsWith("/download/") ? "application/vnd.android.package-archive"
						: path.startsWith("/wyy/Uploads/IM/") ? "application/octet-stream" : "image/jpeg";
			} else {
				out = r.toString().getBytes(UTF8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(UTF8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			if (out.length > 0) ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** api.md §0: data= runs to the end verbatim; the rest splits on & and the first =; no decoding. */
	static void params(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		int i = s.indexOf("&data="), skip = 6;
		if (i < 0) {
			i = s.startsWith("data=") ? 0 : -1;
			skip = 5;
		}
		if (i >= 0) {
			p.put("data", s.substring(i + skip));
			s = s.substring(0, i);
		}
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (kv.length() > 0) p.put(e < 0 ? kv : kv.substring(0, e), e < 0 ? "" : kv.substring(e + 1));
		}
	}

	/** multipart/form-data: text parts go to p, file parts (with a filename) to uploads. */
	static void multipart(byte[] body, String ct, Map<String, String> p, List<byte[]> uploads) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(body, delim, 0);
		while (i >= 0) {
			int s = i + delim.length;
			int h = indexOf(body, "\r\n\r\n".getBytes(UTF8), s);
			int next = h < 0 ? -1 : indexOf(body, delim, h + 4);
			if (next < 0) break;
			String head = new String(body, s, h - s, UTF8);
			byte[] content = Arrays.copyOfRange(body, h + 4, Math.max(h + 4, next - 2));
			String name = attr(head, "name");
			if (attr(head, "filename") != null) {
				if (content.length > 0) uploads.add(content);
			}
			else if (name != null) p.put(name, new String(content, UTF8));
			i = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private Object route(String method, String caller, String path, Map<String, String> p, List<byte[]> up, byte[] body) throws Exception {
		if (path.equals("/json")) {
			JSONObject city = data.getJSONObject("ipLookup").optJSONObject(caller);
			return city != null ? city : obj("status", "fail", "query", caller);
		}
		if (path.equals("/download/jallatix.apk")) return apk();
		if (path.startsWith("/wyy/Uploads/")) {
			String f = path.substring(13);
			if (f.startsWith("IM/") && (method.equals("PUT") || method.equals("POST"))) {
				files.put(f, body);
				return base + path;
			}
			return files.get(f);
		}
		return path.startsWith("/wyy/App/") ? api(path.substring(9), p, up) : null;
	}

	// ---------------------------------------------------------------- endpoints

	private Object api(String ep, Map<String, String> p, List<byte[]> up) throws Exception {
		JSONObject me = find("users", "uid", data.getJSONObject("tokens").optString(p.getOrDefault("token", ""), null));
		String tel = p.getOrDefault("tel", "");
		switch (ep) {
		case "Enter/login": {
			JSONObject u = find("users", "tel", p.get("username"));
			if (u == null) return "1014";
			if (!u.getString("password").equals(p.get("password"))) return "1015";
			if (p.containsKey("type") && !u.getString("type").equals(p.get("type"))) return "1016";
			String token = null;
			for (Iterator<String> it = data.getJSONObject("tokens").keys(); it.hasNext();) {
				String t = it.next();
				if (data.getJSONObject("tokens").getString(t).equals(u.getString("uid"))) token = t;
			}
			if (token == null) {
				token = "tk" + u.getString("uid") + "x" + Long.toHexString(random.nextLong() & 0xffffffffL);
				data.getJSONObject("tokens").put(token, u.getString("uid"));
			}
			return obj("token", token, "user_im", u.getString("user_im"));
		}
		case "Enter/sendSmsVerify":
		case "Enter/sendSmsVerifyExist": {
			if (!tel.matches("1\\d{10}")) return "1013";
			if (ep.endsWith("Exist") && find("users", "tel", tel) == null) return "1014";
			String code = String.format("%06d", random.nextInt(1000000));
			sms.put(tel, new String[] { code, "" + now() });
			System.out.println("[backend SMS gateway] to " + tel + ": 验证码 " + code);
			return "[]";
		}
		case "Enter/compareSmsVerify": {
			String[] c = sms.get(tel);
			if (!tel.matches("1\\d{10}")) return "1013";
			if (c == null) return "1009";
			if (now() - Long.parseLong(c[1]) > 600) return "1012";
			if (!c[0].equals(p.get("verify"))) return "1010";
			verified.add(tel);
			return "[]";
		}
		case "Enter/register":
		case "Enter/changePasswd": {
			boolean reg = ep.endsWith("register");
			String pw = p.getOrDefault(reg ? "password" : "newpasswd", "");
			JSONObject u = find("users", "tel", tel);
			if (pw.isEmpty()) return "1008";
			if (!verified.contains(tel)) return "1009";
			if (reg && u != null) return "1017";
			if (!reg && u == null) return "1013";
			if (reg) {
				String type = p.getOrDefault("type", "2");
				u = new JSONObject(data.getJSONObject("newUser").toString()).put("uid", nextId("users", "uid"))
						.put("tel", tel).put("type", type).put("nickname", tel).put("user_im", tel);
				arr("users").put(u);
			}
			u.put("password", pw);
			verified.remove(tel);
			return "[]";
		}
		case "Public/versionUpdate":
			return obj("version", data.getString("version"), "download", base + "/download/jallatix.apk");
		case "Public/feedBack":
			arr("feedback").put(obj("uid", me == null ? "" : me.getString("uid"), "contents", p.getOrDefault("data", ""),
					"addtime", now()));
			return "[]";
		case "Common/display":
			return "5".equals(p.get("type")) ? pick(list("banks"), "name", "mark") : "[]";
		case "Common/city":
		case "Common/area": {
			if ("1".equals(p.get("type"))) return pick(list("provinces"), "uid", "name");
			List<JSONObject> cities = new ArrayList<JSONObject>();
			for (JSONObject c : list("3".equals(p.get("type")) ? "districts" : "cities"))
				if (ep.equals("Common/area") || c.getString("pid").equals(p.get("pid"))) cities.add(c);
			return pick(cities, "uid", "name", "pid");
		}
		case "Common/Theme":
			return theme(me, p);
		}
		return me == null ? (ep.matches("(Teach|Common)/.*") ? "1023" : null) : user(ep, me, me.getString("uid"), p, up);
	}

	private Object user(String ep, JSONObject me, String uid, Map<String, String> p, List<byte[]> up) throws Exception {
		String id = p.getOrDefault("id", "");
		switch (ep) {
		case "Teach/userInfo": {
			JSONObject r = new JSONObject();
			for (String k : PROFILE) r.put(k, me.optString(k));
			Set<String> students = new HashSet<String>();
			for (JSONObject o : list("orders"))
				if (o.getString("tid").equals(uid) && o.getString("status").matches("1|10")) students.add(o.getString("sid"));
			return r.put("image", image(me)).put("stu_num", "" + students.size());
		}
		case "Teach/AlterUserInfo": {
			if (!up.isEmpty()) {
				String name = "u" + uid + "_" + (++seq) + "_" + now() + ".jpg";
				files.put("Picture/" + name, up.get(0));
				me.put("image", name);
				return "success";
			}
			if (!p.containsKey("data")) return "1069";
			JSONObject d = new JSONObject(p.get("data"));
			for (Iterator<String> it = d.keys(); it.hasNext();) {
				String k = it.next(), v = d.getString(k);
				if (k.equals("city")) {
					JSONObject c = find("cities", "uid", v);
					if (c == null) c = find("provinces", "uid", v);
					if (c != null) v = c.getString("name");
				}
				if (EDITABLE.contains(k)) me.put(k, v);
			}
			return "[]";
		}
		case "Teach/changePasswd":
			if (!me.getString("password").equals(p.get("oldpasswd"))) return "1015";
			if (p.getOrDefault("newpasswd", "").isEmpty()) return "1008";
			me.put("password", p.get("newpasswd"));
			return "[]";
		case "Common/friendList": {
			JSONArray r = new JSONArray();
			for (JSONObject u : list("users"))
				if (has(me.optJSONArray("friends"), u.getString("uid")) || has(u.optJSONArray("friends"), uid))
					r.put(obj("uid", u.get("uid"), "image", image(u), "user_im", u.get("user_im"), "type", u.get("type"),
							"remarkname", u.get("nickname")));
			return r;
		}
		case "Teach/searchUser": {
			String q = p.getOrDefault("username", "").trim();
			for (JSONObject u : list("users"))
				if (u != me && q.length() > 0 && (q.equals(u.getString("tel")) || q.equals(u.getString("user_im"))
						|| u.getString("nickname").contains(q)))
					return obj("uid", u.get("uid"), "image", image(u), "user_im", u.get("user_im"), "type", u.get("type"),
							"nickname", u.get("nickname"));
			return "[]";
		}
		case "Common/userInfo":
		case "Teach/imUserSearch": {
			JSONObject u = ep.startsWith("Common") ? find("users", "uid", p.get("uid")) : find("users", "user_im", p.get("user_im"));
			if (u == null) return "[]";
			return obj("uid", u.get("uid"), "nickname", u.get("nickname"), "image", image(u), "type", u.get("type"),
					"user_im", u.get("user_im"), "sex", u.optString("sex"), "city", u.optString("city"), "school",
					u.optString("school", u.optString("email")), "subject", u.optString("subject"));
		}
		case "Common/Praise": {
			JSONObject t = find("posts", "id", p.get("tid"));
			if (t == null) return "1063";
			if (has(t.getJSONArray("praisers"), uid)) return "1064";
			t.getJSONArray("praisers").put(uid);
			return "[]";
		}
		case "Common/releaseComment": {
			JSONObject d = new JSONObject(p.getOrDefault("data", "{}"));
			JSONObject c = obj("id", nextId("comments", "id"), "uid", uid, "comment", d.optString("comment"), "addtime", now());
			if (d.has("tid")) {
				if (find("posts", "id", d.getString("tid")) == null) return "1063";
				c.put("tid", d.getString("tid"));
			} else {
				JSONObject parent = find("comments", "id", d.optString("pid"));
				if (parent == null || !parent.has("tid") || find("users", "uid", d.optString("fid")) == null) return "1063";
				c.put("pid", d.getString("pid")).put("fid", d.getString("fid"));
			}
			arr("comments").put(c);
			return "[]";
		}
		case "Common/releaseTheme": {
			String tid = nextId("posts", "id"), photo = "";
			if (p.getOrDefault("theme", "").trim().isEmpty() && up.isEmpty()) return "1055";
			for (int i = 0; i < up.size(); i++) {
				String name = "t" + tid + "_" + (i + 1) + ".jpg";
				files.put("Theme/" + name, up.get(i));
				photo += (i == 0 ? "" : ",") + name;
			}
			arr("posts").put(obj("id", tid, "uid", uid, "theme", p.getOrDefault("theme", ""), "photo", photo, "addtime", now())
					.put("praisers", new JSONArray()));
			return "[]";
		}
		case "Teach/course": {
			JSONArray r = new JSONArray();
			for (JSONObject c : list("courses"))
				if (c.getString("uid").equals(uid)) r.put(obj("name", c.get("name"), "price", c.get("price")).put("id", c.getInt("id")));
			return r;
		}
		case "Teach/addCourse": {
			JSONObject d = new JSONObject(p.getOrDefault("data", "{}"));
			if (d.optString("name").isEmpty() || d.optString("price").isEmpty()) return "1055";
			arr("courses").put(obj("id", nextId("courses", "id"), "uid", uid, "name", d.getString("name"), "price",
					d.getString("price"), "subject", d.optString("subject")));
			return "success";
		}
		case "Teach/delCourse": {
			JSONObject c = find("courses", "id", id);
			return c != null && c.getString("uid").equals(uid) && remove("courses", c) ? "delete" : "1056";
		}
		case "Teach/order": {
			String status = p.getOrDefault("status", "");
			JSONArray r = new JSONArray();
			for (JSONObject o : list("orders"))
				if (o.getString("tid").equals(uid) && (status.isEmpty() || status.equals(o.getString("status"))))
					r.put(order(o));
			return r.length() == 0 ? "null" : r;
		}
		case "Teach/confirmOrcancelOrder": {
			JSONObject o = myOrder(p.get("oid"), uid);
			if (o == null) return "1056";
			if (!p.getOrDefault("status", "").matches("0|1|-1|10")) return "1055";
			o.put("status", p.get("status"));
			return "[]";
		}
		case "Teach/courseTable": {
			int month;
			try {
				month = Integer.parseInt(p.getOrDefault("month", "").trim());
			} catch (NumberFormatException e) {
				return "1059";
			}
			// no year is sent: the current year, or the next/last one for a month more than half a year away
			Calendar today = Calendar.getInstance();
			int away = month - 1 - today.get(Calendar.MONTH);
			int year = today.get(Calendar.YEAR) + (away > 6 ? -1 : away < -5 ? 1 : 0);
			List<JSONObject> r = new ArrayList<JSONObject>();
			for (JSONObject l : list("lessons")) {
				JSONObject o = myOrder(l.getString("oid"), uid);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(1000 * l.getLong("begin_time"));
				if (o != null && c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month)
					r.add(obj("begin_time", l.get("begin_time"), "end_time", l.get("end_time"), "course", o.get("course"),
							"address", l.optString("address"), "nickname", user(o.getString("sid")).optString("nickname"),
							"state", l.get("state"), "oid", o.get("oid"), "table_id", l.get("table_id")));
			}
			r.sort(Comparator.comparingLong(l -> l.optLong("begin_time")));
			return r.isEmpty() ? "1059" : new JSONArray(r);
		}
		case "Teach/delCourseTable":
		case "Teach/courseTableConfirm": {
			boolean del = ep.endsWith("delCourseTable");
			JSONObject l = find("lessons", "table_id", del ? id : p.get("coursetable_id"));
			JSONObject o = l == null ? null : myOrder(l.getString("oid"), uid);
			if (o == null) return "1056";
			if (!del) {
				if (!p.getOrDefault("state", "").matches("0|1|-1|11|-11")) return "1055";
				l.put("state", p.get("state"));
			} else {
				if ("0".equals(l.getString("state")))
					o.put("trend_last", "" + (o.getInt("trend_last") + hours(l.getLong("begin_time"), l.getLong("end_time"))));
				remove("lessons", l);
			}
			return "[]";
		}
		case "Teach/addCurriculum": {
			JSONArray items = new JSONArray(p.getOrDefault("data", "[]"));
			if (items.length() == 0) return "1055";
			for (int i = 0; i < items.length(); i++) {
				JSONObject d = items.getJSONObject(i), o = myOrder(d.optString("oid"), uid);
				if (o == null) return "1056";
				if (o.getString("status").equals("10")) return "1058";
				long b, e;
				try {
					b = Long.parseLong(d.getString("begin_time"));
					e = Long.parseLong(d.getString("end_time"));
				} catch (Exception x) {
					return "1055";
				}
				int need = hours(b, e), left = o.getInt("trend_last");
				if (!o.getString("status").equals("1") || e <= b) return "1055";
				if (left <= 0 || left < need) return "1057";
				arr("lessons").put(obj("table_id", nextId("lessons", "table_id"), "oid", o.get("oid"), "begin_time", b,
						"end_time", e, "address", d.optString("address"), "state", "0"));
				o.put("trend_last", "" + (left - need));
			}
			return "[]";
		}
		case "Teach/curriculumInfo": {
			JSONObject l = find("lessons", "table_id", id);
			JSONObject o = l == null ? null : myOrder(l.getString("oid"), uid);
			if (o == null) return "1056";
			JSONObject r = order(o), out = new JSONObject();
			for (String k : new String[] { "image", "oid", "nickname", "course", "total", "last", "trend_last" })
				out.put(k, r.get(k));
			return out;
		}
		case "Common/bankSubmit": {
			JSONObject d = new JSONObject(p.getOrDefault("data", "{}"));
			String no = d.optString("cardNo").replace(" ", "");
			if (no.length() < 10) return "1055";
			if (find("banks", "mark", d.optString("bid")) == null) return "1056";
			arr("cards").put(obj("cid", nextId("cards", "cid"), "uid", uid, "cardNo", no, "bid", d.get("bid"), "account_city",
					d.optString("account_city"), "cardholder", d.optString("cardholder"), "subbranch", d.optString("subbranch")));
			return "[]";
		}
		case "Common/bankCardRecord": {
			JSONArray r = new JSONArray();
			for (JSONObject c : list("cards"))
				if (c.getString("uid").equals(uid))
					r.put(obj("cardNo", c.get("cardNo"), "cid", c.get("cid"), "name", bankName(c)));
			return r;
		}
		case "Teach/withdraw": {
			JSONObject d = new JSONObject(p.getOrDefault("data", "{}"));
			JSONObject c = find("cards", "cid", d.optString("cid"));
			if (c == null || !c.getString("uid").equals(uid)) return "1056";
			double sum, over = Double.parseDouble(me.optString("over", "0"));
			try {
				sum = Double.parseDouble(d.optString("sum").trim());
			} catch (NumberFormatException e) {
				return "1055";
			}
			if (!(sum > 0)) return "1055";
			if (sum > over + 0.001) return "1066";
			me.put("over", money(over - sum));
			arr("withdrawals").put(obj("wid", nextId("withdrawals", "wid"), "uid", uid, "cid", c.get("cid"), "sum", money(sum),
					"state", "0", "ctime", now(), "ltime", "0"));
			return "[]";
		}
		case "Common/userWithdrawRecord": {
			List<JSONObject> r = new ArrayList<JSONObject>();
			for (JSONObject w : list("withdrawals")) {
				JSONObject c = find("cards", "cid", w.getString("cid"));
				if (w.getString("uid").equals(uid))
					r.add(obj("cardNo", c == null ? "0000" : c.get("cardNo"), "sum", w.get("sum"), "ctime", w.get("ctime"),
							"state", w.get("state"), "ltime", w.get("ltime"), "bank_name", c == null ? "" : bankName(c)));
			}
			r.sort(Comparator.comparingLong(w -> -w.optLong("ctime")));
			return new JSONArray(r);
		}
		}
		return null;
	}

	private Object theme(JSONObject me, Map<String, String> p) throws Exception {
		int page = parse(p.get("nowpage"), 0), size = parse(p.get("pagenumber"), 10);
		String uid = me == null ? "" : me.getString("uid");
		List<JSONObject> posts = list("posts");
		posts.sort((a, b) -> a.optLong("addtime") != b.optLong("addtime") ? Long.compare(b.optLong("addtime"), a.optLong("addtime"))
				: Long.compare(b.optLong("id"), a.optLong("id")));
		JSONArray r = new JSONArray();
		for (int i = Math.max(0, page * size); i < Math.min(posts.size(), (page + 1) * size); i++) {
			JSONObject t = posts.get(i), a = user(t.getString("uid"));
			JSONArray son = new JSONArray();
			for (JSONObject c : list("comments")) {
				if (!t.getString("id").equals(c.optString("tid", null))) continue;
				JSONObject ca = user(c.getString("uid"));
				JSONArray replies = new JSONArray();
				for (JSONObject re : list("comments"))
					if (c.getString("id").equals(re.optString("pid", null))) {
						JSONObject ra = user(re.getString("uid"));
						replies.put(obj("one_id", c.get("id"), "id", re.get("id"), "nickname", ra.optString("nickname"),
								"reply_nickname", user(re.getString("fid")).optString("nickname"), "rid", re.get("uid"),
								"one_type", ra.optString("type"), "addtime", re.get("addtime"), "comment", re.get("comment")));
					}
				son.put(obj("id", c.get("id"), "nickname", ca.optString("nickname"), "image", ca.optString("image"), "rid",
						c.get("uid"), "tid", c.get("tid"), "type", ca.optString("type"), "addtime", c.get("addtime"), "comment",
						c.get("comment")).put("son", replies));
			}
			JSONArray praisers = t.getJSONArray("praisers");
			r.put(obj("id", t.get("id"), "theme", t.get("theme"), "photo", t.optString("photo"), "nickname",
					a.optString("nickname"), "image", a.optString("image"), "addtime", t.get("addtime"), "type",
					a.optString("type"), "praise", praisers.length(), "num", son.length(), "self_bool_praise",
					has(praisers, uid) ? 1 : 0).put("son", son));
		}
		return r;
	}

	/** An order with all 11 keys the app reads; student name and picture come from the student's account. */
	private JSONObject order(JSONObject o) throws Exception {
		JSONObject s = user(o.optString("sid"));
		double price = Double.parseDouble(o.optString("price", "0"));
		return obj("oid", o.get("oid"), "nickname", o.optString("nickname", s.optString("nickname")), "image",
				s.has("image") ? image(s) : o.optString("image"), "course", o.optString("course"), "price", money(price),
				"sum", money(o.has("sum") ? Double.parseDouble(o.getString("sum")) : price * o.optInt("total")), "total",
				o.optString("total", "0"), "last", o.optString("last", "0"), "trend_last", o.optString("trend_last", "0"),
				"status", o.optString("status"), "addtime", o.optString("addtime", date(now())));
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject myOrder(String oid, String uid) throws Exception {
		JSONObject o = find("orders", "oid", oid);
		return o != null && o.getString("tid").equals(uid) ? o : null;
	}

	private String image(JSONObject u) {
		return base + "/wyy/Uploads/Picture/" + u.optString("image", "default.jpg");
	}

	private String bankName(JSONObject card) throws Exception {
		JSONObject b = find("banks", "mark", card.optString("bid"));
		return b == null ? "" : b.getString("name");
	}

	private JSONObject user(String uid) {
		JSONObject u = find("users", "uid", uid);
		return u == null ? new JSONObject() : u;
	}

	private JSONArray arr(String name) throws Exception {
		if (!data.has(name)) data.put(name, new JSONArray());
		return data.getJSONArray(name);
	}

	private List<JSONObject> list(String... names) throws Exception {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (String n : names)
			for (int i = 0; i < arr(n).length(); i++) r.add(arr(n).getJSONObject(i));
		return r;
	}

	private JSONObject find(String name, String key, String value) {
		JSONArray a = data.optJSONArray(name);
		for (int i = 0; value != null && a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && value.equals(o.optString(key, null))) return o;
		}
		return null;
	}

	private boolean remove(String name, JSONObject o) throws Exception {
		for (int i = 0; i < arr(name).length(); i++)
			if (arr(name).get(i) == o) return arr(name).remove(i) != null;
		return false;
	}

	private String nextId(String name, String key) throws Exception {
		long max = 0;
		for (JSONObject o : list(name)) max = Math.max(max, o.optLong(key));
		return "" + (max + 1);
	}

	private static boolean has(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optString(i).equals(v)) return true;
		return false;
	}

	/** A JSON object from key, value pairs; every value becomes a string. */
	private static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], String.valueOf(kv[i + 1]));
		return o;
	}

	private static JSONArray pick(List<JSONObject> from, String... keys) throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject o : from) {
			JSONObject x = new JSONObject();
			for (String k : keys) x.put(k, o.optString(k));
			r.put(x);
		}
		return r;
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static int hours(long begin, long end) {
		return (int) Math.max(1, (end - begin + 3599) / 3600);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
	}

	/** A small valid JPEG, coloured from the name, so BitmapFactory can decode every seeded picture. */
	private static byte[] jpeg(String name) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int h = name.hashCode();
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, ((h >> 16 & 0xff) ^ x * 2) << 16 | ((h >> 8 & 0xff) ^ y * 2) << 8 | (h & 0xff));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** The "new version" package behind versionUpdate's download link: a small zip. */
	private byte[] apk() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(("jallatix " + data.getString("version") + "\n").getBytes(UTF8));
		zip.close();
		return out.toByteArray();
	}
}
