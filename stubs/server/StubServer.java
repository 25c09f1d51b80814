/*
 * A small working replacement of the app's backend, which can't be had: the interface host, the static host,
 * the host config, the image host and the files to download, plus a billing stand-in that never takes money.
 * Plain Java with the JDK's HTTP server only. It loads its state from data.json (users, rooms, follows, mail,
 * tasks, sign-in days, gifts, FM items, ...), changes it as calls come in and computes every answer from that
 * state and the request. Started by run.sh; GET /stub/reset reloads the data file.
 *
 *   HTTP  127.0.0.1:18080  interface calls (/?c=..&a=..), web pages, images, files; also answers proxy-style
 *                          requests (absolute URI), since http.proxyHost sends every plain-http name here.
 *   HTTPS 127.0.0.1:443    https://config.host.example/ (host config) and https://openapi.tencentyun.com
 *                          (billing stand-in: every order stays unpaid), told apart by the Host header.
 *   GameServer (the game socket stand-in) adds /fruitgame/api/ and /cargame/api/ and ports 18091, 18092.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	static final String HOST = "127.0.0.1";
	static final int HTTP_PORT = 18080;
	static final int HTTPS_PORT = 443;
	static final int FRUIT_PORT = 18091;
	static final int CAR_PORT = 18092;
	static final String BASE = "http://" + HOST + ":" + HTTP_PORT;
	/** Wealth needed for each wealth level, from the app's own table (RoomUserlist). */
	static final long[] WEALTH = {1L, 50001L, 250001L, 650001L, 1450001L, 2450000L, 5450000L, 10450000L, 20450000L,
			35450000L, 55450000L, 105450000L, 175450000L, 265450000L, 375450000L, 525450000L, 725450000L, 975450000L,
			1275450000L, 1655450000L, 2135450000L, 2735450000L, 3535450000L, 4535450000L, 6035450000L, 9035450000L};

	static File dataFile;
	static Map<String, Object> data;
	static int nextUid;
	static final Random random = new Random();
	/** Generated files, made once so that their hashes stay the same. */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public static void main(String[] args) throws Exception {
		dataFile = new File(args[0]);
		load();
		HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
		http.createContext("/", new Handler(false));
		GameServer.start(http, FRUIT_PORT, CAR_PORT);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		// Both HTTPS host names are answered by this one server, using the single key pair loaded
		// from the PKCS12 file in args[1]. A client therefore gets through only if it trusts that
		// certificate, whereas the real hosts each present their own certificate for their own
		// name.
		HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 50);
		char[] pass = System.getenv("STUB_KEYSTORE_PASS").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(args[1]);
		ks.load(in, pass);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", new Handler(true));
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		System.out.println("stub server: http " + HTTP_PORT + ", https " + HTTPS_PORT + ", games " + FRUIT_PORT
				+ "/" + CAR_PORT);
	}

	// ---------------------------------------------------------------- members the game stand-in calls

	/** Adds delta to the user's coins (0 reads them) and returns the new balance; an unknown user has 0. */
	public static synchronized long addCoins(int uid, long delta) {
		Map<String, Object> u = user(uid);
		if (u == null) {
			return 0;
		}
		u.put("coins", lnum(u.get("coins")) + delta);
		return lnum(u.get("coins"));
	}

	/** The nickname of a user or of a room's anchor, null if there is none. */
	public static synchronized String nickname(int uid) {
		Map<String, Object> u = user(uid);
		if (u != null) {
			return str(u.get("nickname"));
		}
		for (Object o : list("rooms")) {
			if (num(M(o).get("uid")) == uid) {
				return str(M(o).get("nickname"));
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- state

	/** Reads the data file and turns its relative times into absolute ones. */
	@SuppressWarnings("unchecked")
	static synchronized void load() throws IOException {
		// The state exists only in memory, built from data.json at start and again on every
		// /stub/reset. Nothing is ever written back, so a restart or reset drops every account,
		// coin change, order and follow made since, unlike the real backend, which keeps its
		// accounts.
		data = M(Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
		long now = now();
		nextUid = 10001;
		for (Object o : list("users")) {
			Map<String, Object> u = M(o);
			nextUid = Math.max(nextUid, num(u.get("uid")) + 1);
			List<Object> days = new ArrayList<Object>();
			for (Object d : L(u.remove("signin_ago"))) {
				days.add(LocalDate.now().minusDays(lnum(d)).toString());
			}
			u.put("signin", days);
			Map<String, Object> tasks = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : M(u.get("tasks")).entrySet()) {
				Map<String, Object> t = task(num(e.getKey()));
				tasks.put(t == null ? e.getKey() : taskKey(t), e.getValue());
			}
			u.put("tasks", tasks);
			defaults(u);
		}
		for (Object o : list("rooms")) {
			Map<String, Object> r = M(o);
			r.put("opentime", now - lnum(r.remove("open_ago")));
			r.put("fans", new LinkedHashMap<String, Object>());
			r.put("banned", new ArrayList<Object>());
		}
		for (Object o : list("mails")) {
			M(o).put("time", now - lnum(M(o).remove("ago")));
		}
		Map<String, Object> p = M(data.get("paodao"));
		p.put("time", now - lnum(p.remove("ago")));
		data.put("orders", new ArrayList<Object>());
	}

	static void defaults(Map<String, Object> u) {
		String[] lists = {"shouhu", "package", "follows", "signin", "read", "visited", "cars", "pushed"};
		for (String k : lists) {
			if (!u.containsKey(k)) {
				u.put(k, new ArrayList<Object>());
			}
		}
		String[] maps = {"tasks", "progress", "libao", "flowers"};
		for (String k : maps) {
			if (!u.containsKey(k)) {
				u.put(k, new LinkedHashMap<String, Object>());
			}
		}
	}

	static Map<String, Object> newUser(String openid, String nickname, String avatar) {
		int uid = nextUid++;
		Map<String, Object> u = obj("uid", (long) uid, "openid", openid, "nickname",
				nickname.isEmpty() ? "\u6e38\u5ba2" + uid : nickname, "avatar", avatar, "usernum",
				String.valueOf(8800000 + uid), "coins", lnum(cfg().get("new_user_coins")), "wealth", 0L, "vip", 0L);
		defaults(u);
		list("users").add(u);
		return u;
	}

	// ---------------------------------------------------------------- HTTP plumbing

	static class Reply {
		int status = 200;
		String type;
		byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static Reply json(Object o) {
		return new Reply("application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.US_ASCII));
	}

	static Reply text(String s) {
		return new Reply("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply notFound(String what) {
		Reply r = text("not found: " + what);
		r.status = 404;
		return r;
	}

	static class Handler implements HttpHandler {
		final boolean secure;

		Handler(boolean secure) {
			this.secure = secure;
		}

		public void handle(HttpExchange ex) throws IOException {
			Reply r;
			try {
				Map<String, String> p = params(ex);
				synchronized (StubServer.class) {
					r = secure ? secure(ex, p) : plain(ex, p);
				}
			} catch (Exception e) {
				e.printStackTrace();
				r = text("error: " + e);
				r.status = 500;
			}
			System.out.println(ex.getRequestMethod() + " " + (secure ? "https://" + ex.getRequestHeaders()
					.getFirst("Host") : "") + ex.getRequestURI() + " -> " + r.status + " " + r.body.length);
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			OutputStream out = ex.getResponseBody();
			if (ex.getRequestURI().getPath().startsWith("/files/fm/")) {
				// FM media go out at a listening stream's pace (10 KB a second), as from a radio's host.
				for (int i = 0; i < r.body.length; i += 1024) {
					out.write(r.body, i, Math.min(1024, r.body.length - i));
					out.flush();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
			} else {
				out.write(r.body);
			}
			out.close();
		}
	}

	/** Query parameters, and for a POST the form fields too. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				b.write(buf, 0, n);
			}
			decode(new String(b.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	static void decode(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			try {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				p.put(k, v);
			}
		}
	}

	// ---------------------------------------------------------------- HTTPS: host config and billing

	static boolean configDown;
	static String down = "";

	static Reply secure(HttpExchange ex, Map<String, String> p) {
		String host = ex.getRequestHeaders().getFirst("Host");
		// A single listener stands in for separate hosts and tells them apart only by the Host
		// header, with any port suffix cut off. Any name other than the billing host, including an
		// unknown name or a missing header, gets the host config.
		host = host == null ? "" : host.replaceAll(":\\d+$", "");
		if (configDown && !host.equals("openapi.tencentyun.com")) {
			Reply down = text("down");
			down.status = 503;
			return down;
		}
		if (host.equals("openapi.tencentyun.com")) {
			// On the billing host only this one path is answered, and every other path there gets
			// 404, while the real open API host serves further calls.
			if (!ex.getRequestURI().getPath().equals("/mpay/buy_goods_m")) {
				return notFound(ex.getRequestURI().getPath());
			}
			// Billing stand-in: the order is recorded and stays unpaid.
			String billno = "STUB" + System.currentTimeMillis();
			list("orders").add(obj("billno", billno, "openid", str(p.get("openid")), "payitem", str(p.get("payitem")),
					"state", "unpaid"));
			// Every order gets ret -1 and a locally made bill number. The real service answers an
			// accepted order with ret 0, so a client of this stub never reaches a paying step, and
			// the recorded order is never moved out of the unpaid state.
			return json(obj("ret", -1L, "msg", "\u672a\u652f\u4ed8", "billno", billno));
		}
		List<Object> giftFiles = new ArrayList<Object>();
		for (Object g : L(cfg().get("gift_files"))) {
			giftFiles.add(obj("gid", lnum(g), "url", BASE + "/files/gift/" + lnum(g) + ".zip", "hash",
					Media.md5(file("/files/gift/" + lnum(g) + ".zip"))));
		}
		return json(obj("static_domain", BASE, "interface_domain", BASE,
				"fruitgame_web_domain", BASE + "/fruitgame", "fruitgame_socket_domain", HOST,
				"fruitgame_socket_port", String.valueOf(FRUIT_PORT),
				"cargame_web_domain", BASE + "/cargame", "cargame_socket_domain", HOST,
				"cargame_socket_port", String.valueOf(CAR_PORT),
				"gift_file", Json.write(giftFiles)));
	}

	// ---------------------------------------------------------------- HTTP: calls, pages, images, files

	static Reply plain(HttpExchange ex, Map<String, String> p) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path == null || path.isEmpty()) {
			path = "/";
		}
		if (path.equals("/stub/reset")) {
			load();
			// reset?down=config: the host config answers 503 until the next reset (the config error path).
			configDown = "config".equals(p.get("down"));
			// reset?down=A: the call a=A answers 503 too; reset?empty=LIST takes every room off that list;
			// reset?KEY=VALUE sets that config value of the data file (e.g. game_power=close, page_size=2).
			down = str(p.get("down"));
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (e.getKey().equals("empty")) {
					for (Object o : list("rooms")) {
						L(M(o).get("lists")).remove(e.getValue());
					}
				} else if (cfg().containsKey(e.getKey())) {
					cfg().put(e.getKey(), e.getValue());
				}
			}
			return text("reset");
		}
		if (p.containsKey("c") && path.equals("/")) {
			return call(p.get("c"), str(p.get("a")), p);
		}
		byte[] f = file(path);
		if (f != null) {
			return new Reply(path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".apk")
					? "application/vnd.android.package-archive" : "application/zip", f);
		}
		String lower = path.toLowerCase();
		if (lower.matches(".*\\.(png|jpg|jpeg|gif|bmp|webp)$")) {
			return new Reply("image/png", Media.placeholder(path));
		}
		if (lower.endsWith(".mp3") && !path.startsWith("/files/")) {
			return new Reply("audio/mpeg", Media.mp3(40));
		}
		return notFound(path);
	}

	/** The files to download: FM items, gift effect zips, the update package. Null when there is none. */
	static byte[] file(String path) {
		byte[] f = files.get(path);
		if (f != null) {
			return f;
		}
		String[] part = path.split("/");
		if (part.length != 4 || !part[1].equals("files")) {
			return null;
		}
		String name = part[3];
		if (part[2].equals("fm") && name.endsWith(".mp3") && fmItem(num(name.replace(".mp3", ""))) != null) {
			f = Media.mp3(40 + 10 * num(name.replace(".mp3", "")));
		} else if (part[2].equals("gift") && name.endsWith(".zip")
				&& L(cfg().get("gift_files")).contains((long) num(name.replace(".zip", "")))) {
			int gid = num(name.replace(".zip", ""));
			f = Media.giftZip(gid, 0x808080 | (gid * 0x3a5c7 & 0x7f7f7f));
		} else if (part[2].equals("app") && name.equals("baitu-" + str(M(cfg().get("version")).get("current"))
				+ ".apk")) {
			f = Media.apk(str(M(cfg().get("version")).get("current")));
		}
		if (f != null) {
			files.put(path, f);
		}
		return f;
	}

	static Reply call(String c, String a, Map<String, String> p) {
		if (a.equals(down)) {
			Reply r = text("down");
			r.status = 503;
			return r;
		}
		if (c.equals("mobile_web")) {
			return page(a, p);
		}
		if (c.equals("mobile_html") && a.equals("mobile_activities")) {
			return mobileActivities(p);
		}
		if (c.equals("baitu")) {
			if (a.equals("sendGift") || a.equals("sendFireworks") || a.equals("sendLipao")) {
				return sendGift(a, p);
			}
			if (a.equals("buggiftbag")) {
				return giftBag(p);
			}
			if (a.equals("banUserSendMessage") || a.equals("restoreUserSendMessage")) {
				return ban(a.startsWith("ban"), p);
			}
		}
		if (!c.equals("mobile")) {
			return notFound("c=" + c + "&a=" + a);
		}
		Map<String, Object> u = user(pint(p, "uid"));
		if (u == null && !str(p.get("openid")).isEmpty()) {
			for (Object o : list("users")) {
				if (p.get("openid").equals(M(o).get("openid"))) {
					u = M(o);
				}
			}
		}
		if (a.equals("login")) {
			return login(p);
		} else if (a.equals("get_userinfo")) {
			return userInfo(u);
		} else if (a.equals("nickname")) {
			return nicknamePage(u, p);
		} else if (a.equals("index_notice")) {
			return indexNotice(u);
		} else if (a.equals("get_qiandao_info")) {
			return qiandaoInfo(u);
		} else if (a.equals("get_mail")) {
			return mail(u, p);
		} else if (a.equals("game_power")) {
			return text(str(cfg().get("game_power")));
		} else if (a.equals("room_list")) {
			return p.containsKey("page") ? roomPage(str(p.get("type")), pint(p, "page")) : roomList();
		} else if (a.equals("fav_list")) {
			return favList(u);
		} else if (a.equals("is_fav")) {
			return text(u != null && L(u.get("follows")).contains((long) pint(p, "rid")) ? "yes" : "no");
		} else if (a.equals("set_fav")) {
			return setFav(u, p);
		} else if (a.equals("fetch_room_info")) {
			return roomInfo(room(pint(p, "rid")));
		} else if (a.equals("room_paodao")) {
			return paodao();
		} else if (a.equals("room_activity")) {
			return roomActivity();
		} else if (a.equals("get_gift_list")) {
			return giftList(u);
		} else if (a.equals("get_vip_status")) {
			return vipStatus(u);
		} else if (a.equals("libao_can_get")) {
			return libaoCanGet(u);
		} else if (a.equals("libao_get")) {
			return text(libaoGet(u, str(p.get("type"))));
		} else if (a.equals("cangetfreeflowers")) {
			return text(String.valueOf(flowersToday(u)));
		} else if (a.equals("getfreeflowers")) {
			return freeFlowers(u);
		} else if (a.equals("get_shouhu_list")) {
			return json(shouhuList(pint(p, "rid")));
		} else if (a.equals("task")) {
			return taskList(u);
		} else if (a.equals("get_rand_online_rid")) {
			return text(String.valueOf(randomLiveRid()));
		} else if (a.equals("do_task")) {
			return text(String.valueOf(doTask(u, pint(p, "task_id"))));
		} else if (a.equals("get_task_award")) {
			return taskAward(u, pint(p, "task_id"));
		} else if (a.equals("get_task_award_info")) {
			Map<String, Object> t = task(pint(p, "task_id"));
			return json(t == null ? obj() : award(t.get("title"), t));
		} else if (a.equals("game_rank")) {
			return gameRank(pint(p, "game"), pint(p, "type"));
		} else if (a.equals("fm_list")) {
			return fmList(u, pint(p, "page"));
		} else if (a.equals("fm_info")) {
			Map<String, Object> f = fmItem(pint(p, "id"));
			Map<String, Object> fm = M(data.get("fm"));
			return json(f == null ? obj() : obj("avatar", url(fm.get("avatar")), "desc", fm.get("desc"),
					"view_times", str(f.get("view_times"))));
		} else if (a.equals("fm_addviewtimes") || a.equals("fm_download")) {
			Map<String, Object> f = fmItem(pint(p, "id"));
			if (f == null) {
				return text("error");
			}
			String k = a.equals("fm_download") ? "download_times" : "view_times";
			f.put(k, lnum(f.get(k)) + 1);
			return text("ok");
		} else if (a.equals("fm_fav")) {
			return text(fmFav(u, pint(p, "id")));
		} else if (a.equals("getNewVersion")) {
			return newVersion(str(p.get("version")));
		} else if (a.equals("online")) {
			return online(u, pint(p, "wid"), pint(p, "status"));
		} else if (a.equals("notice")) {
			return notice(u);
		}
		return notFound("c=" + c + "&a=" + a);
	}

	// ---------------------------------------------------------------- users

	static Reply login(Map<String, String> p) {
		String openid = str(p.get("openid"));
		Map<String, Object> u = null;
		if (!openid.isEmpty()) {
			for (Object o : list("users")) {
				if (openid.equals(M(o).get("openid"))) {
					u = M(o);
				}
			}
		}
		if (u == null) {
			// A guest (empty openid) always gets a new uid; a new openid gets a new user.
			u = newUser(openid, str(p.get("nickname")), str(p.get("avatar")));
		}
		Map<String, Object> r = obj("uid", u.get("uid"));
		if (!openid.isEmpty()) {
			r.put("openid", openid);
		}
		return json(r);
	}

	static Reply userInfo(Map<String, Object> u) {
		if (u == null) {
			return json(obj("error", "no_user"));
		}
		long wealth = lnum(u.get("wealth"));
		int level = 0;
		while (level < WEALTH.length && wealth >= WEALTH[level]) {
			level++;
		}
		long from = level == 0 ? 0 : WEALTH[level - 1];
		long remain = level == WEALTH.length ? 0 : WEALTH[level] - wealth;
		long percent = level == WEALTH.length ? 100 : (wealth - from) * 100 / (WEALTH[level] - from);
		Map<String, Object> r = obj("uid", u.get("uid"), "nickname", u.get("nickname"), "avatar", url(u.get("avatar")),
				"usercoins", lnum(u.get("coins")), "usernum", str(u.get("usernum")), "wealth_level", (long) level,
				"remain_wealth", remain, "wealth_percent", percent);
		if (level == WEALTH.length) {
			r.put("jh_time", (wealth - from) / 100000000L);
		}
		return json(r);
	}

	static int wealthLevel(Map<String, Object> u) {
		int level = 0;
		while (level < WEALTH.length && lnum(u.get("wealth")) >= WEALTH[level]) {
			level++;
		}
		return level;
	}

	/** The nickname page: shows a form; with a "name" it renames the user and finishes the rename task. */
	static Reply nicknamePage(Map<String, Object> u, Map<String, String> p) {
		if (u == null) {
			return html("\u4fee\u6539\u6635\u79f0", list1("\u8bf7\u5148\u767b\u5f55"));
		}
		List<String> lines = new ArrayList<String>();
		String name = str(p.get("name")).trim();
		if (!name.isEmpty()) {
			u.put("nickname", name);
			lines.add("\u6635\u79f0\u5df2\u6539\u4e3a " + name);
			doTask(u, 1000000);
		}
		lines.add("\u5f53\u524d\u6635\u79f0\uff1a" + u.get("nickname"));
		StringBuilder form = new StringBuilder("<form method=\"get\" action=\"/\">");
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("name")) {
				form.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"")
						.append(esc(e.getValue())).append("\"/>");
			}
		}
		form.append("<input name=\"name\"/><input type=\"submit\" value=\"\u4fdd\u5b58\"/></form>");
		return htmlRaw("\u4fee\u6539\u6635\u79f0", lines, form.toString());
	}

	static Reply indexNotice(Map<String, Object> u) {
		int unread = 0;
		int task = 0;
		if (u != null) {
			for (int type = 1; type <= 2; type++) {
				unread += unreadMail(u, type);
			}
			for (Object o : list("tasks")) {
				if (taskStatus(u, M(o)) == 1) {
					task++;
				}
			}
			if (!L(u.get("signin")).contains(today())) {
				task++;
			}
		}
		int active = 0;
		for (Object o : list("mails")) {
			if (num(M(o).get("type")) == 2 && Boolean.TRUE.equals(M(o).get("active"))) {
				active++;
			}
		}
		Map<String, Object> n = M(cfg().get("notice"));
		return json(obj("msg", String.valueOf(unread), "game", n.get("game"), "task", (long) task, "activity",
				(long) active, "fm", (long) L(M(data.get("fm")).get("items")).size(), "shop", n.get("shop"),
				"excharge_shop", n.get("excharge_shop"), "rank", n.get("rank")));
	}

	static Reply online(Map<String, Object> u, int wid, int status) {
		if (u != null) {
			u.put("online", obj("wid", (long) wid, "status", (long) status, "at", now()));
		}
		Map<String, Object> o = M(cfg().get("online"));
		return json(obj("s", lnum(o.get(status == 2 ? "bg" : "fg"))));
	}

	/** The next push notice the user has not had yet; empty when there is none. */
	static Reply notice(Map<String, Object> u) {
		if (u == null) {
			return text("");
		}
		for (Object o : list("push")) {
			Map<String, Object> n = M(o);
			if (!L(u.get("pushed")).contains(n.get("id"))) {
				L(u.get("pushed")).add(n.get("id"));
				return json(obj("rid", n.get("rid"), "img", url(n.get("img")), "url", url(n.get("url")), "url_t",
						n.get("url_t"), "t", n.get("t"), "ct", n.get("ct"), "cc", n.get("cc")));
			}
		}
		return text("");
	}

	static Reply newVersion(String installed) {
		Map<String, Object> v = M(cfg().get("version"));
		String current = str(v.get("current"));
		if (compareVersions(installed, current) >= 0) {
			return json(obj("isnew", 1L));
		}
		return json(obj("url", BASE + "/files/app/baitu-" + current + ".apk", "explain", v.get("explain")));
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- sign-in and tasks

	static String taskKey(Map<String, Object> t) {
		return "day".equals(t.get("type")) ? t.get("id") + "@" + today() : str(t.get("id"));
	}

	static int taskStatus(Map<String, Object> u, Map<String, Object> t) {
		return num(M(u.get("tasks")).get(taskKey(t)));
	}

	/** Advances a task; returns its id when it has just been finished (award ready), else 0. */
	static int doTask(Map<String, Object> u, int id) {
		Map<String, Object> t = task(id);
		if (u == null || t == null) {
			return 0;
		}
		if (id == 2000000 && !L(u.get("signin")).contains(today())) {
			L(u.get("signin")).add(today());
		}
		if (taskStatus(u, t) != 0) {
			return 0;
		}
		int need = num(t.get("need"));
		if (need > 1) {
			Map<String, Object> prog = M(u.get("progress"));
			long done = lnum(prog.get(taskKey(t))) + 1;
			prog.put(taskKey(t), done);
			if (done < need) {
				return 0;
			}
		}
		M(u.get("tasks")).put(taskKey(t), 1L);
		return id;
	}

	/** Gives a finished task's award (the sign-in also a streak milestone) and marks it claimed. */
	static Reply taskAward(Map<String, Object> u, int id) {
		Map<String, Object> t = task(id);
		if (u == null || t == null || taskStatus(u, t) != 1) {
			return text("null");
		}
		M(u.get("tasks")).put(taskKey(t), 2L);
		Object title = t.get("title") + "\u5b8c\u6210";
		Map<String, Object> given = award(title, t);
		grant(u, t);
		if (id == 2000000) {
			int streak = streak(u);
			title = "\u7b7e\u5230\u6210\u529f\uff0c\u8fde\u7eed\u7b7e\u5230" + streak + "\u5929";
			given.put("title", title);
			Object milestone = M(cfg().get("qiandao_awards")).get(String.valueOf(streak));
			if (milestone != null && streak > 1) {
				Map<String, Object> m = M(milestone);
				grant(u, m);
				given.put("coins", String.valueOf(num(given.get("coins")) + num(m.get("coins"))));
				if (m.containsKey("gift")) {
					given.put("gift", giftRows(m.get("gift")));
				}
				if (m.containsKey("car")) {
					given.put("car", m.get("car"));
				}
			}
		}
		return json(given);
	}

	/** The award of a task or milestone as the app reads it: title, coins, gift list, car. */
	static Map<String, Object> award(Object title, Map<String, Object> t) {
		Map<String, Object> r = obj("title", str(title), "coins", String.valueOf(lnum(t.get("coins"))));
		if (t.containsKey("gift")) {
			r.put("gift", giftRows(t.get("gift")));
		}
		if (t.containsKey("car")) {
			r.put("car", t.get("car"));
		}
		return r;
	}

	static List<Object> giftRows(Object gifts) {
		List<Object> rows = new ArrayList<Object>();
		for (Object o : L(gifts)) {
			Map<String, Object> g = M(o);
			rows.add(obj("gid", str(g.get("gid")), "name", g.containsKey("name") ? g.get("name")
					: gift(num(g.get("gid"))).get("giftname"), "num", str(g.get("num"))));
		}
		return rows;
	}

	/** Adds coins, package gifts and a car from an award to the user. */
	static void grant(Map<String, Object> u, Map<String, Object> a) {
		addCoins(num(u.get("uid")), lnum(a.get("coins")));
		if (a.containsKey("gift")) {
			for (Object o : L(a.get("gift"))) {
				addPackage(u, num(M(o).get("gid")), num(M(o).get("num")));
			}
		}
		if (a.containsKey("car")) {
			Map<String, Object> car = M(a.get("car"));
			L(u.get("cars")).add(obj("id", car.get("id"), "name", car.get("name"), "until",
					LocalDate.now().plusDays(lnum(car.get("day"))).toString()));
		}
	}

	static Reply taskList(Map<String, Object> u) {
		Map<String, Object> r = obj("desc", cfg().get("task_desc"));
		for (Object o : list("tasks")) {
			Map<String, Object> t = M(o);
			if (Boolean.FALSE.equals(t.get("list"))) {
				continue;
			}
			String type = str(t.get("type"));
			if (!r.containsKey(type)) {
				r.put(type, new ArrayList<Object>());
			}
			int need = num(t.get("need"));
			int status = u == null ? 0 : taskStatus(u, t);
			long progress = u == null ? 0 : lnum(M(u.get("progress")).get(taskKey(t)));
			Map<String, Object> row = obj("id", str(t.get("id")), "type", type, "icon", BASE + "/img/task/"
					+ t.get("id") + ".png", "title", t.get("title"), "desc", t.get("desc"), "progress",
					String.valueOf(status > 0 ? Math.max(need, 1) : progress), "needProgress", String.valueOf(need),
					"coins", String.valueOf(lnum(t.get("coins"))), "status", String.valueOf(status));
			if (t.containsKey("gift")) {
				row.put("gift", giftRows(t.get("gift")));
			}
			if (t.containsKey("car")) {
				row.put("car", t.get("car"));
			}
			L(r.get(type)).add(row);
		}
		return json(r);
	}

	/** Consecutive signed days up to today (or up to yesterday while today is not signed yet). */
	static int streak(Map<String, Object> u) {
		List<Object> days = L(u.get("signin"));
		LocalDate d = LocalDate.now();
		if (!days.contains(d.toString())) {
			d = d.minusDays(1);
		}
		int n = 0;
		while (days.contains(d.toString())) {
			n++;
			d = d.minusDays(1);
		}
		return n;
	}

	static Reply qiandaoInfo(Map<String, Object> u) {
		if (u == null) {
			return json(obj("error", "no_user"));
		}
		LocalDate today = LocalDate.now();
		List<Object> signed = L(u.get("signin"));
		List<Object> days = new ArrayList<Object>();
		int finish = 0;
		int lost = 0;
		for (int d = 1; d <= today.lengthOfMonth(); d++) {
			LocalDate day = today.withDayOfMonth(d);
			int status;
			if (signed.contains(day.toString())) {
				status = 1;
				finish++;
			} else if (day.isEqual(today)) {
				status = 2;
			} else if (day.isBefore(today)) {
				status = 3;
				lost++;
			} else {
				status = 0;
			}
			days.add(obj("show", String.valueOf(d), "status", String.valueOf(status)));
		}
		Map<String, Object> r = obj("date", today.getYear() + "\u5e74" + today.getMonthValue() + "\u6708",
				"finish_days", (long) finish, "lost_days", (long) lost);
		int streak = streak(u);
		for (Map.Entry<String, Object> e : M(cfg().get("qiandao_awards")).entrySet()) {
			r.put("award_" + e.getKey() + "day", e.getValue());
			if (!e.getKey().equals("1")) {
				r.put("is_award_" + e.getKey() + "day", streak >= num(e.getKey()));
			}
		}
		r.put("days", days);
		return json(r);
	}

	// ---------------------------------------------------------------- mail

	static List<Map<String, Object>> mails(Map<String, Object> u, int type) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int uid = u == null ? 0 : num(u.get("uid"));
		for (Object o : list("mails")) {
			Map<String, Object> m = M(o);
			if (num(m.get("type")) == type && (num(m.get("uid")) == 0 || num(m.get("uid")) == uid)) {
				rows.add(m);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(lnum(b.get("time")), lnum(a.get("time")));
			}
		});
		return rows;
	}

	static int unreadMail(Map<String, Object> u, int type) {
		int n = 0;
		for (Map<String, Object> m : mails(u, type)) {
			if (!L(u.get("read")).contains(m.get("id"))) {
				n++;
			}
		}
		return n;
	}

	/** Page 0 marks all mail of the type read; other pages list rows, marking them read when read=1. */
	static Reply mail(Map<String, Object> u, Map<String, String> p) {
		int type = pint(p, "type");
		int page = pint(p, "page");
		int size = num(cfg().get("mail_page_size"));
		List<Map<String, Object>> all = mails(u, type);
		String unread = String.valueOf(u == null ? all.size() : unreadMail(u, type));
		List<Object> rows = new ArrayList<Object>();
		for (int i = Math.max(0, page - 1) * size; page > 0 && i < Math.min(all.size(), page * size); i++) {
			Map<String, Object> m = all.get(i);
			boolean read = u != null && L(u.get("read")).contains(m.get("id"));
			Map<String, Object> row = obj("id", str(m.get("id")), "uid", str(u == null ? 0L : u.get("uid")), "time",
					m.get("time"), "readed", read ? "1" : "0", "deleted", "0", "type", str(m.get("type")), "title",
					m.get("title"), "content_id", str(m.get("content_id")), "img_url", m.containsKey("img")
					? url(m.get("img")) : "", "desc", m.get("desc"), "url", type == 2 ? BASE
					+ "/?c=mobile_web&a=huodong&id=" + m.get("id") : "");
			for (Map.Entry<String, Object> e : m.entrySet()) {
				if (e.getKey().matches("(shouhu|vip|props)_.*")) {
					row.put(e.getKey(), e.getValue());
				}
			}
			dates(row, "shouhu", lnum(m.get("shouhu_expire_days")), lnum(m.get("shouhu_days")));
			dates(row, "vip", lnum(m.get("vip_expire_days")), 30 * lnum(m.get("vip_month")));
			dates(row, "props", lnum(m.get("props_expire_days")), 30);
			if (type == 2) {
				row.put("active", Boolean.TRUE.equals(m.get("active")));
			}
			rows.add(row);
		}
		if (u != null && page == 0) {
			for (Map<String, Object> m : all) {
				addOnce(L(u.get("read")), m.get("id"));
			}
		} else if (u != null && "1".equals(p.get("read"))) {
			for (Object r : rows) {
				addOnce(L(u.get("read")), lnum(M(r).get("id")));
			}
		}
		return json(obj("rows", rows, "new_mail_count", unread));
	}

	/** Start and end times of a guard, VIP or prop from the days left and the length. */
	static void dates(Map<String, Object> row, String kind, long left, long length) {
		if (!row.containsKey(kind + "_expire_days")) {
			return;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long end = System.currentTimeMillis() + left * 86400000L;
		row.put(kind + "_end_time", f.format(new Date(end)));
		if (!kind.equals("vip")) {
			row.put(kind + "_start_time", f.format(new Date(end - length * 86400000L)));
		}
	}

	// ---------------------------------------------------------------- rooms

	static final String[][] CATEGORIES = {{"hot", "hot", "hotList"}, {"", "king_star", "king_star"},
			{"superstar", "superstar", "super_star"}, {"diamondstar", "diamondstar", "diamond_star"},
			{"newstar", "newstar", "new_star"}};

	/** Rooms of a list, live ones first, then by viewers. */
	static List<Map<String, Object>> rooms(String list) {
		List<Map<String, Object>> rooms = new ArrayList<Map<String, Object>>();
		for (Object o : list("rooms")) {
			if (L(M(o).get("lists")).contains(list)) {
				rooms.add(M(o));
			}
		}
		Collections.sort(rooms, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int live = num(b.get("openstatic")) - num(a.get("openstatic"));
				return live != 0 ? live : Long.compare(lnum(b.get("viewers")), lnum(a.get("viewers")));
			}
		});
		return rooms;
	}

	static List<Object> roomRows(List<Map<String, Object>> rooms, int page) {
		int size = num(cfg().get("page_size"));
		List<Object> rows = new ArrayList<Object>();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(rooms.size(), page * size); i++) {
			rows.add(roomEntry(rooms.get(i)));
		}
		return rows;
	}

	static Map<String, Object> roomEntry(Map<String, Object> r) {
		long credit = lnum(r.get("credit"));
		int level = liveLevel(credit);
		return obj("rid", str(r.get("rid")), "uid", str(r.get("uid")), "nickname", r.get("nickname"), "roomimg",
				roomImg(r), "roomimgstyle", "", "roomcount", str(r.get("viewers")), "openstatic",
				str(r.get("openstatic")), "new_star", r.get("new_star"), "week_star", r.get("week_star"), "credit",
				str(credit), "wealth", str(credit), "city", r.get("city"), "opentime", str(r.get("opentime")),
				"job", r.get("job"), "touid", str(r.get("uid")), "levelXy", obj("credit", str(credit),
				"credit_level", (long) level, "credit_position_x", 0L, "credit_position_y", (long) level,
				"remain_credit", liveRemain(credit), "credit_percent", livePercent(credit)));
	}

	static String roomImg(Map<String, Object> r) {
		return BASE + "/img/room/" + r.get("rid") + ".jpg";
	}

	static String anchorAvatar(Map<String, Object> r) {
		return BASE + "/img/avatar/" + r.get("uid") + ".png";
	}

	/** Anchor level: level n needs 500 * n * n credit, 40 at most. */
	static int liveLevel(long credit) {
		return (int) Math.min(40, Math.floor(Math.sqrt(credit / 500.0)));
	}

	static long liveRemain(long credit) {
		int l = liveLevel(credit);
		return l >= 40 ? 0 : 500L * (l + 1) * (l + 1) - credit;
	}

	static long livePercent(long credit) {
		int l = liveLevel(credit);
		long from = 500L * l * l;
		return l >= 40 ? 100 : (credit - from) * 100 / (500L * (l + 1) * (l + 1) - from);
	}

	static Reply roomList() {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String[] c : CATEGORIES) {
			r.put(c[2], roomRows(rooms(c[1]), 1));
		}
		List<Object> focus = new ArrayList<Object>();
		for (Object o : list("posters")) {
			Map<String, Object> p = M(o);
			focus.add(obj("id", str(p.get("id")), "focus_pic_url", url(p.get("pic")), "focus_thumb_url",
					url(p.get("pic")), "focus_title", p.get("title"), "focus_link_url", url(p.get("link")),
					"focus_order", str(p.get("id")), "focus_status", "1", "focus_position", "1"));
		}
		r.put("focusList", focus);
		List<Map<String, Object>> live = liveRooms();
		Collections.shuffle(live, random);
		List<Object> rand = new ArrayList<Object>();
		for (int i = 0; i < Math.min(4, live.size()); i++) {
			Map<String, Object> x = live.get(i);
			rand.add(obj("rid", str(x.get("rid")), "avatar", anchorAvatar(x), "roomimg", roomImg(x), "roomimgstyle",
					""));
		}
		r.put("rand_rooms", rand);
		if (!live.isEmpty()) {
			Map<String, Object> s = live.get(0);
			r.put("rand_star", obj("rid", str(s.get("rid")), "uid", str(s.get("uid")), "nickname", s.get("nickname"),
					"avatar", anchorAvatar(s), "roomimg", roomImg(s), "roomimgstyle", "", "credit", str(s.get("credit")),
					"openstatic", "1", "opentime", str(s.get("opentime")), "city", s.get("city"), "job", s.get("job"),
					"online_num", str(s.get("viewers"))));
		}
		return json(r);
	}

	static Reply roomPage(String type, int page) {
		for (String[] c : CATEGORIES) {
			if (c[0].equals(type)) {
				List<Object> rows = roomRows(rooms(c[1]), page);
				return rows.isEmpty() ? text("empty") : json(obj("key", rows));
			}
		}
		return text("error");
	}

	static List<Map<String, Object>> liveRooms() {
		List<Map<String, Object>> live = new ArrayList<Map<String, Object>>();
		for (Object o : list("rooms")) {
			if (num(M(o).get("openstatic")) == 1) {
				live.add(M(o));
			}
		}
		return live;
	}

	static int randomLiveRid() {
		List<Map<String, Object>> live = liveRooms();
		return live.isEmpty() ? 0 : num(live.get(random.nextInt(live.size())).get("rid"));
	}

	static Reply favList(Map<String, Object> u) {
		List<Object> rows = new ArrayList<Object>();
		if (u != null) {
			for (Object rid : L(u.get("follows"))) {
				Map<String, Object> r = room(num(rid));
				if (r != null) {
					rows.add(roomEntry(r));
				}
			}
		}
		return rows.isEmpty() ? text("empty") : json(obj("key", rows));
	}

	static Reply setFav(Map<String, Object> u, Map<String, String> p) {
		Map<String, Object> r = room(pint(p, "rid"));
		if (u == null || r == null) {
			return json(obj("result", 1L));
		}
		List<Object> follows = L(u.get("follows"));
		Map<String, Object> res = obj("result", 0L);
		if (pint(p, "flag") == 1) {
			if (addOnce(follows, r.get("rid"))) {
				int task = doTask(u, 1000100);
				if (task > 0) {
					res.put("task_id", (long) task);
				}
			}
		} else {
			follows.remove(r.get("rid"));
		}
		return json(res);
	}

	static Reply roomInfo(Map<String, Object> r) {
		if (r == null) {
			return json(obj());
		}
		int order = 1;
		for (Object o : list("rooms")) {
			if (lnum(M(o).get("flower_sum")) > lnum(r.get("flower_sum"))) {
				order++;
			}
		}
		long credit = lnum(r.get("credit"));
		return json(obj("rid", r.get("rid"), "nickname", r.get("nickname"), "avatar", anchorAvatar(r), "openstatic",
				r.get("openstatic"), "opentime", r.get("opentime"), "flower_sum", r.get("flower_sum"), "flower_order",
				(long) order, "live_level", (long) liveLevel(credit), "remain_credit", liveRemain(credit),
				"live_percent", livePercent(credit), "roomimgstyle", "", "roomimg", roomImg(r)));
	}

	static Reply paodao() {
		Map<String, Object> p = M(data.get("paodao"));
		Map<String, Object> r = room(num(p.get("rid")));
		Map<String, Object> g = gift(num(p.get("gid")));
		return json(obj("time", new SimpleDateFormat("HH:mm").format(new Date(lnum(p.get("time")) * 1000)),
				"nickname", nickname(num(p.get("uid"))), "tnickname", p.containsKey("to") ? p.get("to")
				: r.get("nickname"), "img", giftImg(p.get("gid")), "giftname", g.get("giftname"), "giftnum",
				p.get("num"), "rid", p.get("rid")));
	}

	static String giftImg(Object gid) {
		return BASE + "/muploads/gift/mobile1gift" + gid + ".png";
	}

	/** The newest running activity, as the room's activity icon. */
	static Reply roomActivity() {
		for (Map<String, Object> m : mails(null, 2)) {
			if (Boolean.TRUE.equals(m.get("active")) && m.containsKey("img")) {
				return json(obj("img", url(m.get("img")), "url", BASE + "/?c=mobile_web&a=huodong&id=" + m.get("id")));
			}
		}
		return json(obj("img", "", "url", ""));
	}

	/** The room's floating menu: running activities, and the two built-in games while games are on. */
	static Reply mobileActivities(Map<String, String> p) {
		Map<String, Object> u = user(pint(p, "uid"));
		List<Object> huodong = new ArrayList<Object>();
		for (Map<String, Object> m : mails(u, 2)) {
			if (Boolean.TRUE.equals(m.get("active"))) {
				boolean read = u != null && L(u.get("read")).contains(m.get("id"));
				huodong.add(menu(str(m.get("id")), str(m.get("title")), BASE + "/?c=mobile_web&a=huodong&id="
						+ m.get("id"), "huodong", read ? "0" : "1", url(m.get("img")), "0"));
			}
		}
		List<Object> neizhi = new ArrayList<Object>();
		if (!"close".equals(cfg().get("game_power"))) {
			neizhi.add(menu("fruit", "\u82b1\u679c\u5c71", "fruit", "neizhi", "0", BASE + "/img/game/fruit.png", "1"));
			neizhi.add(menu("car", "\u8c6a\u8f66\u8f6e\u76d8", "car", "neizhi", "0", BASE + "/img/game/car.png", "1"));
		}
		return json(obj("huodong", huodong, "game", new ArrayList<Object>(), "neizhi", neizhi));
	}

	static Map<String, Object> menu(String id, String title, String url, String type, String dot, String thumb,
			String pattern) {
		return obj("id", id, "title", title, "url", url, "type", type, "show_dot", dot, "thumbnail", thumb, "version",
				"1", "pattern", pattern);
	}

	static Map<String, Object> guardEntry(Map<String, Object> u, Map<String, Object> r) {
		int type = 0;
		for (Object o : L(u.get("shouhu"))) {
			if (num(M(o).get("rid")) == num(r.get("rid"))) {
				type = num(M(o).get("type"));
			}
		}
		return obj("uid", u.get("uid"), "usernum", lnum(u.get("usernum")), "nickname", u.get("nickname"),
				"can_sendmessage", L(r.get("banned")).contains(u.get("uid")) ? 0L : 1L, "wealth_level",
				(long) wealthLevel(u), "viptype", u.get("vip"), "type", (long) type, "is_manager",
				L(r.get("managers")).contains(u.get("uid")) ? 100L : 0L, "wealth", u.get("wealth"));
	}

	/** The room's guards as user entries of the room's user list. */
	static List<Object> shouhuList(int rid) {
		Map<String, Object> r = room(rid);
		List<Object> rows = new ArrayList<Object>();
		if (r != null) {
			for (Object o : list("users")) {
				Map<String, Object> e = guardEntry(M(o), r);
				if (num(e.get("type")) > 0) {
					rows.add(e);
				}
			}
		}
		return rows;
	}

	/** Only the anchor or a room manager may stop or let again a user's chat. */
	static Reply ban(boolean ban, Map<String, String> p) {
		Map<String, Object> r = room(pint(p, "rid"));
		int uid = pint(p, "uid");
		Map<String, Object> target = user(pint(p, "to_user_id"));
		if (r == null || target == null) {
			return json(obj("result", "error", "msg", "\u7528\u6237\u4e0d\u5b58\u5728"));
		}
		// The room's owner, its managers and its top guards (type 3, to whom the app shows the mute buttons).
		Map<String, Object> me = user(uid);
		if (num(r.get("uid")) != uid && !L(r.get("managers")).contains((long) uid)
				&& (me == null || num(guardEntry(me, r).get("type")) != 3)) {
			return json(obj("result", "error", "msg", "\u6ca1\u6709\u7ba1\u7406\u6743\u9650"));
		}
		if (ban) {
			addOnce(L(r.get("banned")), target.get("uid"));
		} else {
			L(r.get("banned")).remove(target.get("uid"));
		}
		return json(obj("result", "", "msg", (ban ? "\u5df2\u7981\u8a00 " : "\u5df2\u6062\u590d\u53d1\u8a00 ")
				+ target.get("nickname")));
	}

	// ---------------------------------------------------------------- gifts

	static Map<String, Object> giftRow(Map<String, Object> g) {
		return obj("gid", str(g.get("gid")), "giftname", g.get("giftname"), "title", g.get("title"), "gifttype",
				str(g.get("gifttype")), "giftbag_type", g.containsKey("giftbag_type") ? str(g.get("giftbag_type"))
				: "null", "week_star", str(g.get("week_star")), "price", str(g.get("price")));
	}

	static Reply giftList(Map<String, Object> u) {
		Map<String, Object> gifts = new LinkedHashMap<String, Object>();
		for (Object t : list("gift_types")) {
			List<Object> rows = new ArrayList<Object>();
			for (Object o : list("gifts")) {
				if (num(M(o).get("gifttype")) == num(M(t).get("gifttype"))) {
					rows.add(giftRow(M(o)));
				}
			}
			gifts.put(str(M(t).get("gifttype")), rows);
		}
		List<Object> pack = new ArrayList<Object>();
		if (u != null) {
			for (Object o : L(u.get("package"))) {
				Map<String, Object> g = gift(num(M(o).get("gid")));
				if (g != null && num(M(o).get("count")) > 0) {
					Map<String, Object> row = giftRow(g);
					row.remove("week_star");
					row.put("count", str(M(o).get("count")));
					pack.add(row);
				}
			}
		}
		return json(obj("type", list("gift_types"), "gifts", gifts, "arrPackage", pack));
	}

	static int packageCount(Map<String, Object> u, int gid) {
		for (Object o : L(u.get("package"))) {
			if (num(M(o).get("gid")) == gid) {
				return num(M(o).get("count"));
			}
		}
		return 0;
	}

	/** Adds n (or takes -n) of a gift to the user's package; an emptied item is dropped. */
	static void addPackage(Map<String, Object> u, int gid, int n) {
		List<Object> pack = L(u.get("package"));
		for (int i = 0; i < pack.size(); i++) {
			Map<String, Object> item = M(pack.get(i));
			if (num(item.get("gid")) == gid) {
				item.put("count", lnum(item.get("count")) + n);
				if (lnum(item.get("count")) <= 0) {
					pack.remove(i);
				}
				return;
			}
		}
		if (n > 0) {
			pack.add(obj("gid", (long) gid, "count", (long) n));
		}
	}

	static Map<String, Object> giftError(long code, String msg, Map<String, Object> u) {
		Map<String, Object> r = obj("result", "error", "code", code, "msg", msg);
		if (u != null) {
			r.put("usercoins", lnum(u.get("coins")));
		}
		return r;
	}

	/**
	 * Sends a gift from coins or from the package. Too few coins fail with code 105, too few in the package
	 * with code 106 (the code on which the app drops the package item).
	 */
	static Reply sendGift(String a, Map<String, String> p) {
		Map<String, Object> u = user(pint(p, "uid"));
		int gid = a.equals("sendFireworks") ? 100071 : a.equals("sendLipao") ? 100075 : pint(p, "gid");
		Map<String, Object> g = gift(gid);
		Map<String, Object> r = room(pint(p, "rid"));
		int count = pint(p, "count");
		if (u == null) {
			return json(giftError(101, "\u8bf7\u5148\u767b\u5f55", null));
		}
		if (g == null || r == null || count <= 0) {
			return json(giftError(102, "\u793c\u7269\u6216\u623f\u95f4\u4e0d\u5b58\u5728", u));
		}
		long cost = lnum(g.get("price")) * count;
		if (pint(p, "is_package") == 1) {
			if (packageCount(u, gid) < count) {
				return json(giftError(106, "\u5305\u88f9\u4e2d\u7684\u793c\u7269\u4e0d\u8db3", u));
			}
			addPackage(u, gid, -count);
		} else {
			if (lnum(u.get("coins")) < cost) {
				return json(giftError(105, "\u8d1d\u58f3\u4e0d\u8db3\uff0c\u8bf7\u5148\u5145\u503c", u));
			}
			u.put("coins", lnum(u.get("coins")) - cost);
			u.put("wealth", lnum(u.get("wealth")) + cost);
		}
		r.put("credit", lnum(r.get("credit")) + cost);
		if (gid == num(M(cfg().get("flower")).get("gid"))) {
			r.put("flower_sum", lnum(r.get("flower_sum")) + count);
		}
		Map<String, Object> fans = M(r.get("fans"));
		fans.put(str(u.get("uid")), lnum(fans.get(str(u.get("uid")))) + cost);
		if (cost >= lnum(cfg().get("paodao_min"))) {
			Map<String, Object> to = user(pint(p, "to_user_id"));
			Map<String, Object> pd = obj("time", now(), "uid", u.get("uid"), "rid", r.get("rid"), "gid", (long) gid,
					"num", (long) count);
			if (to != null) {
				pd.put("to", to.get("nickname"));
			}
			data.put("paodao", pd);
		}
		Map<String, Object> res = obj("result", "ok", "code", 100L, "msg", "\u8d60\u9001\u6210\u529f", "usercoins",
				lnum(u.get("coins")));
		int task = doTask(u, 1000400);
		if (task > 0) {
			res.put("task_id", (long) task);
		}
		return json(res);
	}

	/** Buys gift bags (eggs) into the package, or with is_break_egg breaks one and gives its gifts. */
	static Reply giftBag(Map<String, String> p) {
		Map<String, Object> u = user(pint(p, "uid"));
		int gid = pint(p, "gid");
		Map<String, Object> g = gift(gid);
		if (u == null || g == null || num(g.get("giftbag_type")) <= 0) {
			return json(obj("code", "101", "message", "\u793c\u5305\u4e0d\u5b58\u5728"));
		}
		if (pint(p, "is_break_egg") == 1) {
			if (packageCount(u, gid) < 1) {
				return json(obj("code", "106", "message", "\u5305\u88f9\u91cc\u6ca1\u6709" + g.get("giftname")));
			}
			addPackage(u, gid, -1);
			List<Object> got = new ArrayList<Object>();
			List<Object> contents = L(g.get("contents"));
			for (Object o : contents) {
				if (random.nextBoolean() || (got.isEmpty() && o == contents.get(contents.size() - 1))) {
					Map<String, Object> c = gift(num(M(o).get("gid")));
					addPackage(u, num(c.get("gid")), num(M(o).get("num")));
					got.add(obj("gid", str(c.get("gid")), "giftname", c.get("giftname"), "price", str(c.get("price")),
							"giftnum", M(o).get("num"), "giftbag_type", c.containsKey("giftbag_type")
							? str(c.get("giftbag_type")) : "0"));
				}
			}
			return json(obj("code", "100", "message", "\u7838\u86cb\u6210\u529f", "data", obj("usercoins",
					lnum(u.get("coins")), "giftlist", got, "package_num", (long) packageCount(u, gid), "giftname",
					g.get("giftname"))));
		}
		int n = pint(p, "giftnum");
		long cost = lnum(g.get("price")) * n;
		if (n <= 0) {
			return json(obj("code", "102", "message", "\u8bf7\u8f93\u5165\u8d2d\u4e70\u6570\u91cf"));
		}
		if (lnum(u.get("coins")) < cost) {
			return json(obj("code", "105", "message", "\u8d1d\u58f3\u4e0d\u8db3\uff0c\u8bf7\u5148\u5145\u503c"));
		}
		u.put("coins", lnum(u.get("coins")) - cost);
		u.put("wealth", lnum(u.get("wealth")) + cost);
		addPackage(u, gid, n);
		return json(obj("code", "100", "message", "\u8d2d\u4e70\u6210\u529f", "data", obj("usercoins",
				lnum(u.get("coins")), "giftlist", list1(obj("gid", str(gid), "giftname", g.get("giftname"), "price",
				str(g.get("price")), "giftnum", (long) n)), "type", str(g.get("giftbag_type")))));
	}

	static Reply vipStatus(Map<String, Object> u) {
		if (u == null) {
			return json(obj("type", 0L));
		}
		int vip = num(u.get("vip"));
		return json(obj("type", (long) vip, "is_get", M(u.get("libao")).containsKey("vip" + vip + "@" + today())
				? "exists" : "no"));
	}

	static int guards(Map<String, Object> u, int type) {
		int n = 0;
		for (Object o : L(u.get("shouhu"))) {
			if (num(M(o).get("type")) == type) {
				n++;
			}
		}
		return n;
	}

	static Reply libaoCanGet(Map<String, Object> u) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int t = 1; t <= 3; t++) {
			int n = u == null ? 0 : guards(u, t);
			String get = n == 0 ? "no" : M(u.get("libao")).containsKey("shouhu" + t + "@" + today()) ? "exists"
					: "true";
			r.put("shouhu" + t, obj("get", get, "num", (long) n));
		}
		return json(r);
	}

	/** Gives a VIP or guard pack once a day: "ok", "exists" when already taken today, "no" when not entitled. */
	static String libaoGet(Map<String, Object> u, String type) {
		Object pack = M(cfg().get("libao")).get(type);
		if (u == null || pack == null) {
			return "no";
		}
		int times;
		if (type.startsWith("vip")) {
			times = num(u.get("vip")) == num(type.substring(3)) ? 1 : 0;
		} else {
			times = guards(u, num(type.substring(6)));
		}
		if (times == 0) {
			return "no";
		}
		if (M(u.get("libao")).containsKey(type + "@" + today())) {
			return "exists";
		}
		M(u.get("libao")).put(type + "@" + today(), now());
		for (Object o : L(pack)) {
			addPackage(u, num(M(o).get("gid")), num(M(o).get("num")) * times);
		}
		return "ok";
	}

	static int flowersToday(Map<String, Object> u) {
		if (u == null) {
			return 0;
		}
		Map<String, Object> f = M(u.get("flowers"));
		return today().equals(f.get("day")) ? num(f.get("count")) : 0;
	}

	/** Free flowers: a handful at a time, a few times a day, with a wait between two takes. */
	static Reply freeFlowers(Map<String, Object> u) {
		if (u == null) {
			return json(obj("count", 0L, "result", "error"));
		}
		Map<String, Object> c = M(cfg().get("flower"));
		Map<String, Object> f = M(u.get("flowers"));
		int count = flowersToday(u);
		if (count >= num(c.get("day_limit"))) {
			return json(obj("count", (long) count, "result", "number_limit"));
		}
		if (today().equals(f.get("day")) && now() - lnum(f.get("last")) < lnum(c.get("wait"))) {
			return json(obj("count", (long) count, "result", "time_limit"));
		}
		count++;
		f.put("day", today());
		f.put("count", (long) count);
		f.put("last", now());
		addPackage(u, num(c.get("gid")), num(c.get("per_take")));
		doTask(u, 2000100);
		return json(obj("count", (long) count, "result", "ok"));
	}

	// ---------------------------------------------------------------- games

	static Reply gameRank(int game, int type) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		final String key = type == 1 ? "day" : "month";
		for (Object o : list("game_scores")) {
			if (num(M(o).get("game")) == game && lnum(M(o).get(key)) > 0) {
				rows.add(M(o));
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(lnum(b.get(key)), lnum(a.get(key)));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : rows) {
			out.add(obj("UserId", str(s.get("uid")), "nickname", nickname(num(s.get("uid"))), "score",
					str(s.get(key))));
		}
		return json(obj("rows", out));
	}

	// ---------------------------------------------------------------- FM

	static Map<String, Object> fmItem(int id) {
		for (Object o : L(M(data.get("fm")).get("items"))) {
			if (num(M(o).get("id")) == id) {
				return M(o);
			}
		}
		return null;
	}

	static boolean isFav(int uid, Object id) {
		for (Object o : list("fm_favs")) {
			if (num(M(o).get("uid")) == uid && num(M(o).get("id")) == num(id)) {
				return true;
			}
		}
		return false;
	}

	static Reply fmList(Map<String, Object> u, int page) {
		Map<String, Object> fm = M(data.get("fm"));
		List<Object> items = L(fm.get("items"));
		int size = num(cfg().get("fm_page_size"));
		int uid = u == null ? 0 : num(u.get("uid"));
		long views = 0;
		for (Object o : items) {
			views += lnum(M(o).get("view_times"));
		}
		List<Object> rows = new ArrayList<Object>();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) {
			Map<String, Object> f = M(items.get(i));
			rows.add(obj("id", str(f.get("id")), "title", f.get("title"), "img_url", BASE + "/img/fm/" + f.get("id")
					+ ".png", "url", BASE + "/files/fm/" + f.get("id") + ".mp3", "fav_times", str(f.get("fav_times")),
					"download_times", str(f.get("download_times")), "time", f.get("time"), "view_times",
					str(f.get("view_times")), "days", str(f.get("days_ago")), "is_fav", isFav(uid, f.get("id"))));
		}
		return json(obj("rows", rows, "avatar", url(fm.get("avatar")), "desc", fm.get("desc"), "view_times",
				String.valueOf(views)));
	}

	static String fmFav(Map<String, Object> u, int id) {
		Map<String, Object> f = fmItem(id);
		if (u == null || f == null) {
			return "error";
		}
		if (isFav(num(u.get("uid")), (long) id)) {
			return "exists";
		}
		list("fm_favs").add(obj("uid", u.get("uid"), "id", (long) id));
		f.put("fav_times", lnum(f.get("fav_times")) + 1);
		return "ok";
	}

	// ---------------------------------------------------------------- web pages (c=mobile_web)

	static Reply page(String a, Map<String, String> p) {
		Map<String, Object> u = user(pint(p, "uid"));
		Map<String, Object> r = room(pint(p, "rid"));
		List<String> lines = new ArrayList<String>();
		String coins = u == null ? "\u8bf7\u5148\u767b\u5f55" : u.get("nickname") + " \u8d1d\u58f3\uff1a"
				+ u.get("coins");
		if (a.equals("roomwin_chat")) {
			if (r == null) {
				return notFound("room " + p.get("rid"));
			}
			if (u != null) {
				L(u.get("visited")).remove(r.get("rid"));
				L(u.get("visited")).add(0, r.get("rid"));
			}
			lines.add("\u6b22\u8fce\u6765\u5230" + r.get("nickname") + "\u7684\u76f4\u64ad\u95f4");
			lines.add("\u5728\u7ebf " + r.get("viewers"));
			return html(r.get("nickname") + " \u516c\u5c4f", lines);
		} else if (a.equals("room_rank") || a.equals("room_shouhu")) {
			if (r == null) {
				return notFound("room " + p.get("rid"));
			}
			if (a.equals("room_rank")) {
				List<Map.Entry<String, Object>> fans = new ArrayList<Map.Entry<String, Object>>(M(r.get("fans"))
						.entrySet());
				Collections.sort(fans, new Comparator<Map.Entry<String, Object>>() {
					public int compare(Map.Entry<String, Object> x, Map.Entry<String, Object> y) {
						return Long.compare(lnum(y.getValue()), lnum(x.getValue()));
					}
				});
				for (Map.Entry<String, Object> e : fans) {
					lines.add(nickname(num(e.getKey())) + " " + e.getValue());
				}
			} else {
				for (Object o : shouhuList(num(r.get("rid")))) {
					lines.add(M(o).get("nickname") + " \u5b88\u62a4" + M(o).get("type"));
				}
			}
			return html(r.get("nickname") + (a.equals("room_rank") ? " \u7c89\u4e1d\u699c" : " \u5b88\u62a4"), lines);
		} else if (a.equals("rank_room") || a.equals("rank_zhubo")) {
			List<Map<String, Object>> rooms = new ArrayList<Map<String, Object>>();
			for (Object o : list("rooms")) {
				rooms.add(M(o));
			}
			Collections.sort(rooms, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> x, Map<String, Object> y) {
					return Long.compare(lnum(y.get("credit")), lnum(x.get("credit")));
				}
			});
			for (Map<String, Object> x : rooms) {
				lines.add(x.get("nickname") + " " + x.get("credit"));
			}
			return html("\u4e3b\u64ad\u699c", lines);
		} else if (a.equals("rank_user") || a.equals("rank_fuhao")) {
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Object o : list("users")) {
				users.add(M(o));
			}
			Collections.sort(users, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> x, Map<String, Object> y) {
					return Long.compare(lnum(y.get("wealth")), lnum(x.get("wealth")));
				}
			});
			for (Map<String, Object> x : users) {
				lines.add(x.get("nickname") + " " + x.get("wealth"));
			}
			return html("\u5bcc\u8c6a\u699c", lines);
		} else if (a.equals("search")) {
			String k = str(p.get("keyword")).trim();
			for (Object o : list("rooms")) {
				if (!k.isEmpty() && (str(M(o).get("nickname")).contains(k) || str(M(o).get("rid")).equals(k))) {
					lines.add(M(o).get("rid") + " " + M(o).get("nickname"));
				}
			}
			if (lines.isEmpty()) {
				lines.add("\u6ca1\u6709\u627e\u5230\u201c" + k + "\u201d");
			}
			return html("\u641c\u7d22", lines);
		} else if (a.equals("huodong")) {
			for (Object o : list("mails")) {
				if (num(M(o).get("id")) == pint(p, "id")) {
					lines.add(str(M(o).get("desc")));
					lines.add(Boolean.TRUE.equals(M(o).get("active")) ? "\u8fdb\u884c\u4e2d" : "\u5df2\u7ed3\u675f");
					return html(str(M(o).get("title")), lines);
				}
			}
			return notFound("activity " + p.get("id"));
		} else if (a.equals("game_list")) {
			lines.add(coins);
			if (!"close".equals(cfg().get("game_power"))) {
				lines.add("\u82b1\u679c\u5c71");
				lines.add("\u8c6a\u8f66\u8f6e\u76d8");
			}
			return html("\u6e38\u620f", lines);
		}
		// The user's own pages.
		lines.add(coins);
		if (u != null) {
			if (a.equals("my_fav") || a.equals("my_visited")) {
				for (Object rid : L(u.get(a.equals("my_fav") ? "follows" : "visited"))) {
					Map<String, Object> x = room(num(rid));
					if (x != null) {
						lines.add(x.get("rid") + " " + x.get("nickname"));
					}
				}
			} else if (a.equals("my_car")) {
				for (Object o : L(u.get("cars"))) {
					lines.add(M(o).get("name") + " \u5230\u671f " + M(o).get("until"));
				}
			} else if (a.equals("my_shouhu")) {
				for (Object o : L(u.get("shouhu"))) {
					Map<String, Object> x = room(num(M(o).get("rid")));
					lines.add((x == null ? "" : x.get("nickname")) + " \u5b88\u62a4" + M(o).get("type"));
				}
			} else if (a.equals("my_vip") || a.equals("mall") || a.equals("libao")) {
				lines.add("VIP " + u.get("vip"));
				for (Object o : L(u.get("package"))) {
					Map<String, Object> g = gift(num(M(o).get("gid")));
					lines.add((g == null ? "" : g.get("giftname")) + " X" + M(o).get("count"));
				}
			}
		}
		String[] titles = {"mall", "\u5546\u57ce", "pay", "\u5145\u503c", "excharge_shop", "\u5151\u6362\u5546\u5e97",
				"libao", "\u9886\u53d6\u793c\u5305", "my_car", "\u6211\u7684\u5ea7\u9a7e", "my_fav", "\u6211\u7684\u5173\u6ce8",
				"my_visited", "\u6700\u8fd1\u8bbf\u95ee", "my_shouhu", "\u6211\u7684\u5b88\u62a4", "my_vip",
				"\u6211\u7684VIP", "room_send_laba", "\u53d1\u9001\u5587\u53ed", "room_send_flyscreen",
				"\u53d1\u9001\u98de\u5c4f"};
		for (int i = 0; i < titles.length; i += 2) {
			if (titles[i].equals(a)) {
				return html(titles[i + 1], lines);
			}
		}
		return notFound("c=mobile_web&a=" + a);
	}

	static Reply html(String title, List<String> lines) {
		return htmlRaw(title, lines, "");
	}

	static Reply htmlRaw(String title, List<String> lines, String extra) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title></head><body><h3>").append(esc(title)).append("</h3><ul>");
		for (String l : lines) {
			b.append("<li>").append(esc(l)).append("</li>");
		}
		b.append("</ul>").append(extra).append("</body></html>");
		return new Reply("text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- small helpers

	@SuppressWarnings("unchecked")
	static Map<String, Object> M(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> L(Object o) {
		return o == null ? new ArrayList<Object>() : (List<Object>) o;
	}

	static List<Object> list(String key) {
		if (!data.containsKey(key)) {
			data.put(key, new ArrayList<Object>());
		}
		return L(data.get(key));
	}

	static <T> List<T> list1(T x) {
		List<T> l = new ArrayList<T>();
		l.add(x);
		return l;
	}

	static Map<String, Object> cfg() {
		return M(data.get("config"));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> find(String key, String id, long value) {
		for (Object o : list(key)) {
			if (lnum(M(o).get(id)) == value) {
				return M(o);
			}
		}
		return null;
	}

	static Map<String, Object> user(int uid) {
		return uid == 0 ? null : find("users", "uid", uid);
	}

	static Map<String, Object> room(int rid) {
		return find("rooms", "rid", rid);
	}

	static Map<String, Object> gift(int gid) {
		return find("gifts", "gid", gid);
	}

	static Map<String, Object> task(int id) {
		return find("tasks", "id", id);
	}

	static boolean addOnce(List<Object> l, Object x) {
		if (l.contains(x)) {
			return false;
		}
		return l.add(x);
	}

	static long lnum(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return Long.parseLong(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int num(Object o) {
		return (int) lnum(o);
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	static int pint(Map<String, String> p, String k) {
		return num(p.get(k));
	}

	/** A path of the stub (starting with /) as a full address; anything else as it is. */
	static String url(Object path) {
		String s = str(path);
		return s.startsWith("/") ? BASE + s : s;
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
