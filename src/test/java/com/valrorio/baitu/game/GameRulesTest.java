package com.valrorio.baitu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

/** What the game screen does when things go wrong, and its own countdown. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	@After
	public void tearDown() {
		GameHost.leaveAll();
		Host.resetServer();
	}

	@Test
	public void connectFailsThreeTimesThenRetryConnects() {
		Host.resetServer();
		// No login yet: the game web knows no such user and answers uin 0, three times.
		Activity splash = GameHost.splash(0);
		final GameActivity game = GameHost.open(splash, "fruit");
		Host.until("the connect error window", 10000, () -> GameHost.shows(game, R.id.game_connect_retry_botton));
		PreferenceManager.getDefaultSharedPreferences(game).edit().putInt("baitu_login_user_uid", GameHost.RICH).commit();
		GameHost.popup().getContentView().findViewById(R.id.game_connect_retry_botton).performClick();
		GameHost.waitConnected(game);
		assertEquals("\u661f\u661f\u70b9\u706f(10003)", GameHost.text(game, R.id.userinfo_nickname));
	}

	@Test
	public void userCallAnsweredWithoutANumberEndsInTheConnectError() {
		Host.resetServer();
		Activity splash = GameHost.splash(GameHost.RICH);
		// A game web that answers the user call with a JSON object, not the bare number (here the app's own user call).
		PreferenceManager.getDefaultSharedPreferences(splash).edit()
				.putString("_FRUIT_GAME_WEB_HOST_", Host.STUB + "/?c=mobile&a=get_userinfo&uid=" + GameHost.RICH + "&from=").commit();
		final GameActivity game = GameHost.open(splash, "fruit");
		Host.until("the connect error window", 10000, () -> GameHost.shows(game, R.id.game_connect_retry_botton));
	}

	@Test
	public void switchingTheGameClosesTheOldConnection() {
		Host.resetServer();
		final GameActivity game = GameHost.connected("fruit");
		final Socket old = game.socket;
		game.onNewIntent(new Intent(game, GameActivity.class).putExtra("game_type", "car"));
		game.onWindowFocusChanged(true);
		Host.until("the car game's connection", 10000, () -> game.socket != old);
		Host.until("the fruit game's connection closed", 5000, () -> old.isClosed());
	}

	@Test
	public void betWithoutChipAndExchangeWithTooFewCoins() {
		Host.resetServer();
		// User 10002 has 800 coins, less than the smallest amount to move in (1W).
		final GameActivity game = GameHost.connected(10002, "fruit");
		GameHost.phase(game, 3, 20000);
		GameHost.hold(game, R.id.dogame0, 300);
		assertEquals("\u8bf7\u5148\u9009\u62e9\u7b79\u7801", Host.toast());

		GameHost.exchange(game, R.id.money_in, 1);
		assertEquals("800", GameHost.text(game.money_exchange_window.getContentView(), R.id.exchange_win_pingtai_money));
		GameHost.chat(game, "\u3010\u7cfb\u7edf\u3011\u8d1d\u58f3\u4e0d\u8db3", 5000);
		assertTrue(!game.money_exchange_window.isShowing());
	}

	@Test
	public void countdownRunsEachPhaseForItsOwnTime() {
		Host.resetServer();
		final GameActivity game = GameHost.open(GameHost.splash(0), "fruit");
		Host.until("the connect error window", 10000, () -> GameHost.shows(game, R.id.game_connect_retry_botton));
		// A 401 with no server after it: wait with 1 s left; the screen's own countdown then runs the bet phase.
		Message m = game.myhandler.obtainMessage(9, 1, 1);
		game.myhandler.sendMessage(m);
		GameHost.phase(game, 3, 5000);
		Host.run(2500);
		assertEquals(3, GameHost.phaseOf(game));
		assertEquals(R.drawable.shuiguo_time_red_namber_1,
				shadowOf(((ImageView) game.findViewById(R.id.game_start_time1)).getDrawable()).getCreatedFromResId());
	}
}
