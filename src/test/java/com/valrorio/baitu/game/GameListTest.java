/*
 * Tests two paths into the game screen against the stub server, each starting from a stored login
 * of user RICH. The first goes from the Find tab to the game list page, calls the page's
 * JavaScript bridge for the car ranking, and checks the popup's day and month rows before pressing
 * Enter. The second opens a room from the hot list, checks that its more panel starts the game
 * list, then starts the fruit game from the floating menu.
 */
package com.valrorio.baitu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.activity.GameListActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.base.WebAppInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ways into the games: Find tab -> game list page -> its rank popup -> Enter; the room's more panel and floating menu. */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {
	@After
	public void tearDown() {
		GameHost.leaveAll();
		Host.resetServer();
	}

	@Test
	public void gameListRankPopupEntersCarGame() {
		Host.resetServer();
		Activity splash = GameHost.splash(GameHost.RICH);
		Host.run(2500);
		final IndexActivity hall = Host.follow(splash, IndexActivity.class);
		View tab = hall.findViewById(R.id.find_tv);
		// Climbs from the label to the nearest ancestor that has a click listener, since that view
		// is the one that takes the tap.
		while (!tab.hasOnClickListeners()) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
		Host.until("the find tab", 5000, () -> hall.findViewById(R.id.all_game_linear) != null
				&& hall.findViewById(R.id.all_game_linear).isShown());
		hall.findViewById(R.id.all_game_linear).performClick();
		GameListActivity list = Host.follow(hall, GameListActivity.class);
		assertEquals("\u6e38\u620f", GameHost.text(list, R.id.title));
		WebView web = ((PullToRefreshWebView) list.findViewById(R.id.web_view)).getRefreshableView();
		// The loaded page URL carries the game_list action and the uid 10003 that GameHost.splash
		// stored.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("a=game_list&uid=10003"));

		// The page's script asks for the car game's ranking.
		((WebAppInterface) shadowOf(web).getJavascriptInterface("BaituJs")).gameRank("car");
		// Lets the main looper show the popup that the bridge call asked for.
		Host.run(200);
		final PopupWindow rank = GameHost.popup();
		assertTrue(rank.isShowing());
		assertEquals("\u8d5b\u8f66\u6e38\u620f\u6392\u884c\u699c", GameHost.text(rank.getContentView(), R.id.rank_title));
		final ListView rows = (ListView) rank.getContentView().findViewById(R.id.listview_rank);
		// Rows arrive from the stub asynchronously; the day tab is expected to hold one row and
		// the month tab two.
		Host.until("the day ranking", 5000, () -> rows.getAdapter().getCount() == 1);
		assertEquals("\u6708\u4eae\u8239", GameHost.text(rows.getAdapter().getView(0, null, rows), R.id.textView_name));
		rank.getContentView().findViewById(R.id.radioButton_rank_month).performClick();
		Host.until("the month ranking", 5000, () -> rows.getAdapter().getCount() == 2);
		assertEquals("\u661f\u661f\u70b9\u706f", GameHost.text(rows.getAdapter().getView(0, null, rows), R.id.textView_name));

		rank.getContentView().findViewById(R.id.textView_Enter).performClick();
		assertTrue(!rank.isShowing());
		// Enter starts the game through an intent fired by the list activity, which GameHost.open
		// builds and waitConnected holds until a nickname shows.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		GameActivity game = GameHost.waitConnected(GameHost.open(next));
		assertEquals(R.drawable.kuche_logo,
				shadowOf(((ImageView) game.findViewById(R.id.top_img)).getDrawable()).getCreatedFromResId());
		// The game screen shows the month ranking's first name followed by the uid in parentheses.
		assertEquals("\u661f\u661f\u70b9\u706f(10003)", GameHost.text(game, R.id.userinfo_nickname));
	}

	@Test
	public void roomMorePanelOpensGameListAndFloatingMenuOpensFruitGame() {
		Host.resetServer();
		Activity splash = GameHost.splash(GameHost.RICH);
		Host.run(2500);
		final IndexActivity hall = Host.follow(splash, IndexActivity.class);
		// Waits for a room label in the hot list, matched by exact trimmed text among the shown
		// views.
		Host.until("the hot list's rooms", 10000, () -> find(hall.getWindow().getDecorView(), "\u7cd6\u7cd6") != null);
		View v = find(hall.getWindow().getDecorView(), "\u7cd6\u7cd6");
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		Host.until("the room", 5000, () -> {
			// The room opens as a fragment tagged roomFragment inside the hall rather than as a
			// new activity, so readiness is judged by the fragment being resumed.
			RoomFragment f = (RoomFragment) hall.getSupportFragmentManager().findFragmentByTag("roomFragment");
			return f != null && f.isResumed();
		});
		// The more panel's game entry opens the game list.
		hall.findViewById(R.id.roomMoreGame).performClick();
		// Only the started intent is checked here; the game list activity itself is not built.
		assertEquals(GameListActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());

		// The floating menu's first game entry is the fruit game.
		Host.until("the floating menu", 10000, () -> hall.findViewById(R.id.menus_wrapper) != null
				&& ((ViewGroup) hall.findViewById(R.id.menus_wrapper)).getChildCount() > 0);
		hall.findViewById(R.id.power_shrink).performClick();
		((ViewGroup) hall.findViewById(R.id.menus_wrapper)).getChildAt(0).performClick();
		Intent next = shadowOf(hall).getNextStartedActivity();
		// The fruit game is chosen through the game_type extra, the same key that
		// GameHost.open(Activity, String) sets.
		assertEquals("fruit", next.getStringExtra("game_type"));
		GameActivity game = GameHost.waitConnected(GameHost.open(next));
		assertEquals(R.drawable.shuiguo_logo,
				shadowOf(((ImageView) game.findViewById(R.id.top_img)).getDrawable()).getCreatedFromResId());
	}

	/** The shown TextView whose text is text, or null. */
	private static View find(View view, String text) {
		// A hidden view and its whole subtree are skipped, so only what the screen shows can
		// match.
		if (!view.isShown()) {
			return null;
		}
		// Matching is on trimmed text equality, not containment, and the first match in
		// depth-first child order wins.
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
