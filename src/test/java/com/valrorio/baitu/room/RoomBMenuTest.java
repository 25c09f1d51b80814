/*
 * Checks the room's floating menu and the push-activity icon after entering as user 10001 through
 * RoomBEnter. The first tap on the menu button shows the games, and the first game starts
 * GameActivity for "fruit". The next tap shows the activities, and the first one opens its link in
 * OpenUrlWebActivity and stores the link in preferences. The icon opens a popup whose web view
 * loads the activity page with the user's uid, token and room id in the URL.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The room's floating menu (built-in games, activities) and the push-activity icon. */
@RunWith(RobolectricTestRunner.class)
public class RoomBMenuTest {
	@Test
	public void floatingMenuOpensGameAndActivity() {
		final IndexActivity index = RoomBEnter.hall();
		RoomBEnter.enter(index, "糖糖");
		// The menu button is added later than the room itself, so the test waits for it to exist
		// before tapping.
		Host.until("the floating menu", 8000, () -> index.findViewById(R.id.power_shrink) != null);
		index.findViewById(R.id.power_shrink).performClick();
		ViewGroup games = (ViewGroup) index.findViewById(R.id.menus_wrapper);
		ViewGroup activities = (ViewGroup) index.findViewById(R.id.menus_wrapper2);
		assertTrue(games.isShown());
		// The games wrapper holds exactly two entries, and the first one starts the fruit game.
		assertEquals(2, games.getChildCount());
		games.getChildAt(0).performClick();
		Host.run(200);
		Intent game = shadowOf(index).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("fruit", game.getStringExtra("game_type"));

		// Tapped again after the game was started, the menu shows the activities wrapper.
		index.findViewById(R.id.power_shrink).performClick();
		assertTrue(activities.isShown() && activities.getChildCount() > 0);
		activities.getChildAt(0).performClick();
		Host.run(300);
		Intent page = shadowOf(index).getNextStartedActivity();
		assertEquals(OpenUrlWebActivity.class.getName(), page.getComponent().getClassName());
		String link = page.getStringExtra("link");
		assertTrue(link, link.contains("a=huodong"));
		// The trimmed link is stored as a preference key once the activity page has been opened.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(index).contains(link.trim()));
	}

	@Test
	public void pushActivityIconOpensItsPage() {
		final IndexActivity index = RoomBEnter.hall();
		RoomBEnter.enter(index, "糖糖");
		final View icon = index.findViewById(R.id.room_activity_icon);
		// The icon shows up only after the room has loaded its push activity, so the test waits up
		// to 8 s.
		Host.until("the activity icon", 8000, () -> icon.isShown());
		icon.performClick();
		Host.run(300);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		WebView web = RoomBEffectTest.find(popup.getContentView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL carries the logged-in uid and token and ends with the room id 20001.
		assertTrue(url, url.contains("a=huodong") && url.contains("&uid=" + RoomBEnter.UID + "&openid="
				+ RoomBEnter.OPENID) && url.endsWith("&rid=20001"));
	}
}
