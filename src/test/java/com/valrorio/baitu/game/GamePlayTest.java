/*
 * Drives the game screen end to end against the test server through the GameHost and Host helpers.
 * Each test resets the server, opens a connected GameActivity for a game type, then clicks views
 * and waits, with time limits, for server-driven phases or chat lines. It then asserts on texts,
 * visibility, money and the socket. Waits poll a condition until it holds or the time runs out, so
 * the screen's asynchronous replies land before each assertion. After every test all game screens
 * are left and the server is reset again.
 */
package com.valrorio.baitu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.entrys.GameChatEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game screen against the game stand-in: money in and out, bets, repeat bet, the spin, chat, mute, exit. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
	/**
	 * Runs even when a test fails, so open game connections and server state never reach the next
	 * test; each test also resets the server at its own start.
	 */
	@After
	public void tearDown() {
		GameHost.leaveAll();
		Host.resetServer();
	}

	@Test
	public void exchangeInThenBetRepeatAndSpin() {
		Host.resetServer();
		final GameActivity game = GameHost.connected("fruit");
		long start = GameHost.money(game);
		// 50W coins in: 1w coins = 100w game money.
		GameHost.exchange(game, R.id.money_in, 3);
		GameHost.chat(game, "\u5212\u5165\u6210\u529f", 5000);
		// Worked number: 50W coins is 500,000 coins, times 100 gives the 50,000,000 added to the
		// balance read before the exchange; it is read only after the confirmation chat line
		// arrives.
		assertEquals(start + 50000000L, GameHost.money(game));

		// Waits up to 20 s for the server to reach phase 3, the phase in which the bets below are
		// placed.
		GameHost.phase(game, 3, 20000);
		game.findViewById(R.id.money_10w).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.money_10w_selected).getVisibility());
		// A 300 ms hold on an area places the selected chip there; the total comes back from the
		// server, hence the wait on the player's text for that area.
		GameHost.hold(game, R.id.dogame2, 300);
		Host.until("my bet", 5000, () -> "10W".equals(GameHost.text(game, R.id.dogame2_txt_my)));
		Host.until("the chip", 3000, () -> ((FrameLayout) game.findViewById(R.id.do_game_show_chouma_2)).getChildCount() == 1);
		assertEquals("10W", GameHost.text(game, R.id.dogame2_txt_big));
		// 10W of game money is 100,000, taken from the balance right after the bet.
		assertEquals(start + 50000000L - 100000L, GameHost.money(game));

		// The draw: the wheel stops, the winners window and the history show.
		Host.until("the winners window", 25000, () -> GameHost.shows(game, R.id.award_list));
		assertEquals(View.VISIBLE, game.findViewById(R.id.historyLinearLayout).getVisibility());
		assertTrue(game.awardHistoryAdapter.getCount() > 0);
		android.view.ViewGroup history = (android.view.ViewGroup) game.findViewById(R.id.historyList);
		// The history list's first child holds one view per history entry, so its child count must
		// match the adapter's count.
		assertEquals(game.awardHistoryAdapter.getCount(), ((android.view.ViewGroup) history.getChildAt(0)).getChildCount());
		String last = GameHost.text(game, R.id.userinfo_lastscore_money);
		// The last score is either 700,000 or the loss of the 100,000 stake; the assertion message
		// shows the actual text if it is neither.
		assertTrue(last, last.equals("700,000") || last.equals("-100,000"));
		game.findViewById(R.id.history_left_linearlayout).performClick();
		game.findViewById(R.id.history_right_linearlayout).performClick();

		// Next round: a new bet phase clears the areas, and repeat bet places last round's chips again.
		GameHost.phase(game, 1, 20000);
		assertEquals("0W", GameHost.text(game, R.id.dogame2_txt_my));
		GameHost.phase(game, 3, 10000);
		// Repeat bet puts last round's 10W back on area 2, shown once the server confirms the same
		// total.
		game.findViewById(R.id.game_samedo).performClick();
		Host.until("the repeated bet", 5000, () -> "10W".equals(GameHost.text(game, R.id.dogame2_txt_my)));
	}

	@Test
	public void exchangeOutOnlyWhileWaiting() {
		Host.resetServer();
		final GameActivity game = GameHost.connected("car");
		GameHost.exchange(game, R.id.money_in, 1);
		GameHost.chat(game, "\u5212\u5165\u6210\u529f", 5000);
		// Balance after the 1W move in, the base for the move out below.
		long before = GameHost.money(game);

		GameHost.phase(game, 3, 20000);
		game.findViewById(R.id.money_out).performClick();
		// During phase 3 the out button is refused with this toast.
		assertEquals("\u53ea\u6709\u5728\u7b49\u5f85\u65f6\u95f4\u624d\u80fd\u5212\u51fa\u6e38\u620f\u8d44\u91d1", Host.toast());

		GameHost.phase(game, 1, 20000);
		GameHost.exchange(game, R.id.money_out, 1);
		// The same exchange window field now carries the out-mode button label.
		assertEquals("\u5212\u51fa\u8d44\u91d1", GameHost.text(game.money_exchange_window.getContentView(), R.id.exchange_win_btntxt));
		GameHost.chat(game, "\u5212\u51fa\u6210\u529f", 5000);
		// 1W coins out is 10,000 × 100 = 1,000,000 game money.
		assertEquals(before - 1000000L, GameHost.money(game));
	}

	@Test
	public void chatWithFaceSentByKeyboard() {
		Host.resetServer();
		final GameActivity game = GameHost.connected("fruit");
		// Sending with an empty edit box only toasts.
		game.findViewById(R.id.chat_send).performClick();
		assertEquals("\u8bf7\u8f93\u5165\u6d88\u606f\u5185\u5bb9", Host.toast());

		game.findViewById(R.id.chat_face).performClick();
		PopupWindow faces = GameHost.popup();
		GridView grid = (GridView) faces.getContentView().findViewById(R.id.game_face_List);
		assertEquals(35, grid.getAdapter().getCount());
		// Item position 2 is the third face, inserted as its token with a leading space: "
		// [#face3#]".
		grid.performItemClick(null, 2, 2);
		EditText edit = (EditText) game.findViewById(R.id.game_chat_edit);
		assertEquals(" [#face3#]", edit.getText().toString());
		edit.append("\u4f60\u597d");
		// The keyboard's send action alone sends the message; the edit box is empty once the line
		// has come back.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		GameHost.chat(game, "\u4f60\u597d", 5000);
		assertEquals("", edit.getText().toString());
		// The newest chat line is the one just sent; its content starts with the sender label, and
		// the face token is turned into exactly one image span.
		GameChatEntry line = game.game_chat.chat_list.get(game.game_chat.chat_list.size() - 1);
		assertTrue(line.content.toString(), line.content.toString().startsWith("\u3010\u661f\u661f\u70b9\u706f\u3011:"));
		assertEquals(1, line.content.getSpans(0, line.content.length(), ImageSpan.class).length);
	}

	@Test
	public void muteThenBackTwiceExits() {
		Host.resetServer();
		final GameActivity game = GameHost.connected("fruit");
		// The first click mutes and shows the off icon; the second click turns music back on.
		game.findViewById(R.id.music_power).performClick();
		assertTrue(game.game_music.musicIsClose());
		assertEquals(R.drawable.shuiguo_vol_off,
				shadowOf(((ImageView) game.findViewById(R.id.music_power_img)).getDrawable()).getCreatedFromResId());
		game.findViewById(R.id.music_power).performClick();
		assertTrue(!game.game_music.musicIsClose());

		// The first back only shows a toast and keeps the screen; the back view then finishes it.
		game.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("\u518d\u6309\u4e00\u6b21\u9000\u51fa\u6e38\u620f", Host.toast());
		assertTrue(!game.isFinishing());
		game.findViewById(R.id.back).performClick();
		assertTrue(game.isFinishing());
		// The socket closes after finishing, so the test polls for it.
		Host.until("the closed connection", 5000, () -> game.socket.isClosed());
	}

	@Test
	public void keepaliveNoticesServerClose() {
		Host.resetServer();
		final GameActivity first = GameHost.connected("fruit");
		// The same player logs in again on a second screen: the stand-in closes the first connection.
		GameActivity second = GameHost.waitConnected(GameHost.open(first, "fruit"));
		Host.until("the first screen's connect error", 12000, () -> GameHost.shows(first, R.id.game_connect_retry_botton));
		// The newer connection stays open.
		assertTrue(!second.socket.isClosed());
	}
}
