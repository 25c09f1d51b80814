/*
 * A stand-in for the game's server: the fruit game and the car wheel game are games of their own and are
 * not rebuilt here. This plain stand-in only speaks their framing (a two-byte length and a JSON text, as
 * DataOutputStream.writeUTF / DataInputStream.readUTF) and the few web calls that GameActivity makes, so
 * that the game screens run. Each game keeps its players' game money, runs rounds of wait, bet and draw
 * with short phase times, draws a random result and pays the round's bets on it (ODDS times the stake).
 * Game money comes from and goes back to the app coins of StubServer through the exchange calls. JSON
 * goes through the stub's Json reader and writer.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {
	/** Chip values in the order of the "bets" counts of message 308: 1w, 5w, 10w, 50w, 100w. */
	static final long[] CHIPS = {10000, 50000, 100000, 500000, 1000000};
	/** Phase times in seconds: 1 wait, 3 bet, 4 draw. */
	static final int WAIT = 5, BET = 5, DRAW = 8;
	/** A stake on the drawn item pays this many times the stake (8 items, so the game is even). */
	static final int ODDS = 8;
	/** Game money per app coin: 1w coins = 100w game money. */
	static final int RATE = 100;

	public static void start(HttpServer http, int fruitPort, int carPort) {
		Game fruit = new Game("fruit");
		Game car = new Game("car");
		http.createContext("/fruitgame/api/", fruit);
		http.createContext("/cargame/api/", car);
		fruit.listen(fruitPort);
		car.listen(carPort);
	}

	static class Player {
		int uin;
		int uid;
		String usernum;
		String nick;
		long money;
		long lastscore;
		long[] bets = new long[8];
		int[][] chips = new int[8][CHIPS.length];
		int[][] lastChips;
		Conn conn;
	}

	static class Game implements HttpHandler, Runnable {
		final String name;
		final Random random = new Random();
		final Map<Integer, Player> byUin = new HashMap<Integer, Player>();
		final Map<Integer, Player> byUid = new HashMap<Integer, Player>();
		final List<Conn> online = new ArrayList<Conn>();
		final List<Integer> history = new ArrayList<Integer>();
		final long[] totals = new long[8];
		final Map<String, Long> lastWinners = new HashMap<String, Long>();
		int nextUin = 10001;
		int status = 1;
		long phaseEnd = 0;
		int round = 0;
		long bank = 1000000000L;

		Game(String name) {
			this.name = name;
		}

		void listen(int port) {
			final ServerSocket server;
			try {
				server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			Thread accept = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							Conn c = new Conn(Game.this, server.accept());
							Thread t = new Thread(c, name + "-client");
							t.setDaemon(true);
							t.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}, name + "-accept");
			accept.setDaemon(true);
			accept.start();
			Thread rounds = new Thread(this, name + "-rounds");
			rounds.setDaemon(true);
			rounds.start();
		}

		/** Runs the rounds: wait, bet, draw, each announced with message 401. */
		public void run() {
			while (true) {
				phase(1, WAIT);
				phase(3, BET);
				phase(4, DRAW);
			}
		}

		void phase(int s, int seconds) {
			synchronized (this) {
				status = s;
				phaseEnd = System.currentTimeMillis() + seconds * 1000L;
				broadcast(gameInfo());
				if (s == 4) {
					draw();
				}
			}
			try {
				Thread.sleep(seconds * 1000L);
			} catch (InterruptedException e) {
				return;
			}
		}

		String gameInfo() {
			long left = (phaseEnd - System.currentTimeMillis() + 999) / 1000;
			return json(map("cmd", 401, "status", status, "lefttime", Math.max(0, left)));
		}

		/** Draws an item 0..7, pays the stakes on it and sends 402 to each player, then 403 to all. */
		void draw() {
			int item = random.nextInt(8);
			int position = item + 8 * random.nextInt(4);
			round++;
			history.add(0, item);
			if (history.size() > 30) {
				history.remove(30);
			}
			List<Object> winners = new ArrayList<Object>();
			lastWinners.clear();
			for (Player p : byUin.values()) {
				long staked = 0;
				for (long b : p.bets) {
					staked += b;
				}
				if (staked == 0) {
					if (p.conn != null) {
						p.lastscore = 0;
					}
					continue;
				}
				long win = p.bets[item] * ODDS;
				p.money += win;
				p.lastscore = win - staked;
				bank -= p.lastscore;
				p.lastChips = p.chips;
				p.chips = new int[8][CHIPS.length];
				p.bets = new long[8];
				if (p.lastscore > 0) {
					winners.add(map("useruin", p.uin, "nick", p.nick, "score", p.lastscore, "type", 1));
					lastWinners.put(p.usernum, p.lastscore);
				}
			}
			for (int i = 0; i < 8; i++) {
				totals[i] = 0;
			}
			for (Conn c : online) {
				Player p = c.player;
				c.send(json(map("cmd", 402, "position", position, "myleftmoney", p.money, "myscore", p.lastscore,
						"roundresult", item)));
			}
			broadcast(json(map("cmd", 403, "winnerlist", winners, "roundnum", round)));
			broadcast(bankerList());
		}

		/** One message from a client; cmd 101 must come first on a connection. */
		synchronized void handle(Conn c, Map<String, Object> m) {
			int cmd = num(m.get("cmd"));
			if (cmd == 101) {
				login(c, byUin.get(num(m.get("uin"))));
				return;
			}
			Player p = c.player;
			if (p == null) {
				return;
			}
			switch (cmd) {
			case 102:
				leave(c);
				c.close();
				break;
			case 103:
				c.send(gameInfo());
				c.send(userList());
				break;
			case 104:
				c.send(userList());
				c.send(bankerList());
				break;
			case 105:
				c.send(bankerList());
				break;
			case 108:
				if (num(m.get("type")) == 2) {
					repeatBet(c, p);
				} else {
					bet(c, p, m.containsKey("betitem") ? num(m.get("betitem")) : -1, num(m.get("betmoney")));
				}
				break;
			case 109:
				Object txt = m.get("txt");
				if (txt != null && txt.toString().length() > 0) {
					broadcast(json(map("cmd", 309, "nick", p.nick, "txt", txt.toString())));
				}
				break;
			case 110:
				c.send(myBets(p));
				break;
			case 111:
				c.send(json(map("cmd", 211, "history", history)));
				break;
			}
		}

		void login(Conn c, Player p) {
			if (p == null) {
				c.close();
				return;
			}
			if (p.conn != null && p.conn != c) {
				online.remove(p.conn);
				p.conn.player = null;
				p.conn.close();
			}
			boolean joined = !online.contains(c);
			p.conn = c;
			c.player = p;
			if (joined) {
				online.add(c);
			}
			c.send(json(userMap(p, 201)));
			for (Conn o : online) {
				if (o != c) {
					o.send(json(userMap(p, 301)));
				}
			}
		}

		synchronized void leave(Conn c) {
			Player p = c.player;
			if (p == null) {
				return;
			}
			online.remove(c);
			c.player = null;
			if (p.conn == c) {
				p.conn = null;
			}
			broadcast(json(map("cmd", 302, "logoutuin", p.uin)));
		}

		void bet(Conn c, Player p, int item, long money) {
			int chip = -1;
			for (int i = 0; i < CHIPS.length; i++) {
				if (CHIPS[i] == money) {
					chip = i;
				}
			}
			String err = status != 3 ? "\u73b0\u5728\u4e0d\u662f\u4e0b\u6ce8\u65f6\u95f4" // not the bet phase
					: chip < 0 || item < 0 || item > 7 ? "\u65e0\u6548\u7684\u4e0b\u6ce8" // invalid bet
					: p.money < money ? "\u6e38\u620f\u5e01\u4e0d\u8db3\uff0c\u8bf7\u5148\u5212\u5165\u8d44\u91d1" : null;
			if (err != null) {
				c.send(json(map("cmd", 208, "errorcode", 0, "errormsg", err)));
				return;
			}
			int[][] one = new int[8][CHIPS.length];
			one[item][chip] = 1;
			place(p, one);
			c.send(myBets(p));
			broadcast(othersBets(one, 1));
		}

		/** Places again the chips of the player's last round that had bets. */
		void repeatBet(Conn c, Player p) {
			long sum = 0;
			if (p.lastChips != null) {
				for (int i = 0; i < 8; i++) {
					for (int j = 0; j < CHIPS.length; j++) {
						sum += p.lastChips[i][j] * CHIPS[j];
					}
				}
			}
			String err = status != 3 ? "\u73b0\u5728\u4e0d\u662f\u4e0b\u6ce8\u65f6\u95f4" // not the bet phase
					: sum == 0 ? "\u4e0a\u4e00\u5c40\u6ca1\u6709\u4e0b\u6ce8" // no bet last round
					: p.money < sum ? "\u6e38\u620f\u5e01\u4e0d\u8db3\uff0c\u8bf7\u5148\u5212\u5165\u8d44\u91d1" : null;
			if (err != null) {
				c.send(json(map("cmd", 208, "errorcode", 0, "errormsg", err)));
				return;
			}
			place(p, p.lastChips);
			c.send(myBets(p));
			broadcast(othersBets(p.lastChips, 2));
		}

		void place(Player p, int[][] chips) {
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < CHIPS.length; j++) {
					long amount = chips[i][j] * CHIPS[j];
					p.money -= amount;
					p.bets[i] += amount;
					p.chips[i][j] += chips[i][j];
					totals[i] += amount;
				}
			}
		}

		String myBets(Player p) {
			List<Object> info = new ArrayList<Object>();
			for (int i = 0; i < 8; i++) {
				info.add(map("betitem", i, "mybettotalmoney", p.bets[i]));
			}
			return json(map("cmd", 208, "errorcode", 1, "leftmoney", p.money, "betsinfo", info));
		}

		/** Message 308: the chips just placed per item, with everybody's total on it. */
		String othersBets(int[][] chips, int type) {
			List<Object> info = new ArrayList<Object>();
			for (int i = 0; i < 8; i++) {
				List<Object> counts = new ArrayList<Object>();
				int n = 0;
				for (int j = 0; j < CHIPS.length; j++) {
					counts.add(chips[i][j]);
					n += chips[i][j];
				}
				if (n > 0) {
					info.add(map("betitem", i, "bettotalmoney", totals[i], "bets", counts));
				}
			}
			return json(map("cmd", 308, "type", type, "betsinfo", info));
		}

		String userList() {
			List<Object> list = new ArrayList<Object>();
			for (Conn c : online) {
				Map<String, Object> u = userMap(c.player, 0);
				u.remove("cmd");
				list.add(u);
			}
			return json(map("cmd", 204, "userlist", list));
		}

		/** The house is the banker. */
		String bankerList() {
			List<Object> list = new ArrayList<Object>();
			list.add(map("useruin", "0", "name", "0", "nick", "\u7cfb\u7edf", "money", bank, "leftround", "0"));
			return json(map("cmd", 205, "bankerlist", list));
		}

		Map<String, Object> userMap(Player p, int cmd) {
			return map("cmd", cmd, "uin", p.uin, "name", p.usernum, "nick", p.nick, "leftmoney", p.money,
					"lastscore", p.lastscore);
		}

		void broadcast(String msg) {
			for (Conn c : new ArrayList<Conn>(online)) {
				c.send(msg);
			}
		}

		/** The game web API under /<game>game/api/. */
		public void handle(HttpExchange ex) throws IOException {
			String reply;
			try {
				Map<String, String> q = params(ex);
				String call = ex.getRequestURI().getPath();
				call = call.substring(call.lastIndexOf('/') + 1);
				synchronized (this) {
					reply = web(call, q);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = null;
			}
			byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}

		String web(String call, Map<String, String> q) {
			if (call.equals("get_userinfo")) {
				int uid = num(q.get("uid"));
				String nick = uid > 0 ? StubServer.nickname(uid) : null;
				if (nick == null) {
					return "0";
				}
				Player p = byUid.get(uid);
				if (p == null) {
					p = new Player();
					p.uin = nextUin++;
					p.uid = uid;
					p.usernum = String.valueOf(uid);
					byUid.put(uid, p);
					byUin.put(p.uin, p);
				}
				p.nick = nick;
				return String.valueOf(p.uin);
			}
			if (call.equals("sendJackpotMsg")) {
				Long score = num(q.get("gamble_number")) == round ? lastWinners.get(q.get("usernum")) : null;
				return score != null && String.valueOf(score).equals(q.get("money")) ? result(100, "")
						: result(101, "no such prize");
			}
			Player p = byUin.get(num(q.get("uin")));
			if (p == null) {
				return result(101, "\u7528\u6237\u4e0d\u5b58\u5728"); // no such user
			}
			if (call.equals("getMoneyBalance")) {
				return json(map("ktv_balance", StubServer.addCoins(p.uid, 0)));
			}
			if (call.equals("changeMoneyToGame")) {
				long coins = lnum(q.get("ktv_money"));
				if (coins <= 0 || coins > StubServer.addCoins(p.uid, 0)) {
					return result(101, "\u8d1d\u58f3\u4e0d\u8db3"); // not enough coins
				}
				StubServer.addCoins(p.uid, -coins);
				p.money += coins * RATE;
				notify(p, 405, "\u5212\u5165\u6210\u529f"); // moved in
				return result(100, "");
			}
			if (call.equals("changeMoneyFromGame")) {
				long money = lnum(q.get("game_money"));
				money -= money % RATE;
				if (status != 1) {
					return result(101, "\u53ea\u6709\u5728\u7b49\u5f85\u65f6\u95f4\u624d\u80fd\u5212\u51fa\u6e38\u620f\u8d44\u91d1");
				}
				if (money <= 0 || money > p.money) {
					return result(101, "\u6e38\u620f\u5e01\u4e0d\u8db3"); // not enough game money
				}
				p.money -= money;
				StubServer.addCoins(p.uid, money / RATE);
				notify(p, 406, "\u5212\u51fa\u6210\u529f"); // moved out
				return result(100, "");
			}
			return null;
		}

		void notify(Player p, int cmd, String msg) {
			if (p.conn != null) {
				p.conn.send(json(map("cmd", cmd, "leftmoney", p.money, "errormsg", msg)));
			}
		}
	}

	/** One client socket, read on its own thread; writes are serialized. */
	static class Conn implements Runnable {
		final Game game;
		final Socket socket;
		final DataOutputStream out;
		Player player;

		Conn(Game game, Socket socket) throws IOException {
			this.game = game;
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		public void run() {
			try {
				// The client checks the line with urgent data (one byte 0xFF); taken inline, it is skipped
				// between messages (no message is that long).
				socket.setOOBInline(true);
				PushbackInputStream raw = new PushbackInputStream(socket.getInputStream());
				DataInputStream in = new DataInputStream(raw);
				while (true) {
					int b;
					do {
						b = raw.read();
					} while (b == 0xFF);
					if (b < 0) {
						break;
					}
					raw.unread(b);
					Object m = Json.parse(in.readUTF());
					if (m instanceof Map) {
						@SuppressWarnings("unchecked")
						Map<String, Object> msg = (Map<String, Object>) m;
						game.handle(this, msg);
					}
				}
			} catch (IOException e) {
				// closed by the client or by logout
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			game.leave(this);
			close();
		}

		synchronized void send(String msg) {
			try {
				out.writeUTF(msg);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	static String result(int code, String msg) {
		return json(map("result_code", code, "error_msg", msg));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static int num(Object o) {
		return (int) lnum(o);
	}

	static long lnum(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return o == null ? 0 : Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Query and form parameters of a request. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String query = ex.getRequestURI().getRawQuery();
		String all = (query == null ? "" : query) + "&" + new String(body.toByteArray(), StandardCharsets.UTF_8);
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	static String json(Object v) {
		return Json.write(v);
	}
}
