package com.valrorio.baitu.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.activity.GuideSplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the splash stores the host config, a stored login, then the game screen as the app starts it. */
final class GameHost {
	/** User 10003 of the data file: 2,000,000 coins. */
	static final int RICH = 10003;

	/** The game screens this test opened, to leave at its end. */
	private static final java.util.List<GameActivity> opened = new java.util.ArrayList<GameActivity>();

	private GameHost() {
	}

	/** Leaves every game screen still open (its back button), so no connection outlives the test. */
	static void leaveAll() {
		for (GameActivity game : opened) {
			if (!game.isFinishing()) {
				game.findViewById(R.id.back).performClick();
			}
		}
		opened.clear();
	}

	/** Whether the popup that showed last is showing, belongs to the game screen and holds the view id. */
	static boolean shows(GameActivity game, int id) {
		PopupWindow p = popup();
		return p != null && p.isShowing() && p.getContentView().getContext() == game
				&& p.getContentView().findViewById(id) != null;
	}

	/** Runs the splash until the host config is stored, and stores uid as a past login would have. */
	static Activity splash(int uid) {
		Host.begin();
		Activity splash = Robolectric.buildActivity(GuideSplashActivity.class).setup().get();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
		Host.until("the host config", 10000, () -> prefs.getString("_FRUIT_GAME_SOCKET_PORT_", null) != null);
		prefs.edit().putInt("baitu_login_user_uid", uid).commit();
		return splash;
	}

	/** Starts the game screen of that type, as BaseActivity.JumpToGameActivity starts it. */
	static GameActivity open(Activity from, String type) {
		return open(new Intent(from, GameActivity.class).putExtra("game_type", type));
	}

	/** Starts the game screen that the intent names and gives its window focus. */
	static GameActivity open(Intent intent) {
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// The host's part: the window manager gives the shown window focus.
		game.onWindowFocusChanged(true);
		opened.add(game);
		Host.run(200);
		return game;
	}

	/** Opens the game and waits until the server's own-user message has shown. */
	static GameActivity connected(String type) {
		return connected(RICH, type);
	}

	static GameActivity connected(int uid, String type) {
		return waitConnected(open(splash(uid), type));
	}

	static GameActivity waitConnected(final GameActivity game) {
		Host.until("the game login", 10000, () -> text(game, R.id.userinfo_nickname).length() > 0);
		return game;
	}

	/** The own game money that the screen shows. */
	static long money(GameActivity game) {
		return Long.parseLong(text(game, R.id.userinfo_money).replace(",", ""));
	}

	/** Opens the exchange window with button (money_in or money_out), picks amount n (1..5), presses the button. */
	static void exchange(final GameActivity game, int button, int n) {
		game.findViewById(button).performClick();
		final View win = game.money_exchange_window.getContentView();
		Host.run(100);
		Host.until("the balances", 5000, () -> !text(win, R.id.exchange_win_pingtai_money).startsWith("\u52a0")
				&& !text(win, R.id.exchange_zijin_select).startsWith("\u52a0"));
		win.findViewById(new int[] {R.id.exchange_win_money_select1, R.id.exchange_win_money_select2,
				R.id.exchange_win_money_select3, R.id.exchange_win_money_select4, R.id.exchange_win_money_select5}[n - 1])
				.performClick();
		Host.run(200);
		win.findViewById(R.id.exchange_win_btn).performClick();
	}

	/** Waits for a chat line that contains part. */
	static void chat(final GameActivity game, final String part, long ms) {
		Host.until("chat " + part, ms, () -> {
			for (int i = 0; i < game.game_chat.chat_list.size(); i++) {
				if (game.game_chat.chat_list.get(i).content.toString().contains(part)) {
					return true;
				}
			}
			return false;
		});
	}

	/** Presses and holds a bet area for ms, as a finger does. */
	static void hold(GameActivity game, int area, long ms) {
		View v = game.findViewById(area);
		long now = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		Host.run(ms);
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + ms, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The popup window that showed last. */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for the round's phase s to begin anew, and a second more: the screen's own count may turn before the server's. */
	static void phase(final GameActivity game, final int s, long ms) {
		Host.until("a phase other than " + s, ms, () -> phaseOf(game) != s);
		Host.until("phase " + s, ms, () -> phaseOf(game) == s);
		Host.run(1000);
	}

	/** The phase the countdown shows, by its phase image. */
	static int phaseOf(GameActivity game) {
		android.graphics.drawable.Drawable d = ((android.widget.ImageView) game
				.findViewById(R.id.timeLinearLayout)).getDrawable();
		int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
		return id == R.drawable.shuiguo_time_dengdai ? 1
				: id == R.drawable.shuiguo_time_xiazhu ? 3
						: id == R.drawable.shuiguo_time_kaijiang ? 4 : 0;
	}
}
