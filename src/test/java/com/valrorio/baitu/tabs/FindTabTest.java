/*
 * Opens the find tab of a hall signed in as user 10001. It checks that the entries start their
 * screens and that index_notice's counts badge the shop, exchange-shop and rank entries until a
 * click and setRedDotState clear them. It also checks that the game_power=close server option
 * hides the game entry. resetServer runs after every test, and at the start of some, so a server
 * option set by one test does not reach the next. The h2000dp qualifier gives a tall screen so
 * lower entries are laid out and can count as shown.
 */
package com.valrorio.baitu.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.FindActActivity;
import com.valrorio.baitu.activity.GameListActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.activity.RankListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The find tab: entries open their screens and carry index_notice's badges; the game switch hides one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FindTabTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/**
	 * Clicks the find tab; it counts as loaded once the rank label's text appears among the hall's
	 * texts.
	 */
	private static IndexActivity findTab() {
		final IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		hall.findViewById(R.id.find_layout).performClick();
		Host.until("the find tab", 10000, () -> Host.texts(hall).contains("排行榜"));
		return hall;
	}

	private static View badge(IndexActivity hall, int label) {
		// The badge is the label's sibling at index 1 under the same parent, so a layout that
		// moves it breaks this lookup.
		return ((ViewGroup) hall.findViewById(label).getParent()).getChildAt(1);
	}

	@Test
	public void entriesOpenTheirScreens() {
		Host.resetServer();
		IndexActivity hall = findTab();
		Host.run(1000);
		assertTrue(hall.findViewById(R.id.all_game_linear).isShown());
		// index_notice's shop, exchange-shop and rank counts badge their entries on a first start.
		int[] labels = {R.id.mall_label_txt, R.id.exchange_label_txt, R.id.rank_label_txt};
		for (int label : labels) {
			assertTrue(badge(hall, label).isShown());
		}
		int[] entries = {R.id.all_game_linear, R.id.all_activity_linear, R.id.all_fm_linear, R.id.all_rank_linear};
		Class<?>[] screens = {GameListActivity.class, FindActActivity.class, RadioActivity.class,
				RankListActivity.class};
		// Each click is checked at once against the next started intent, so entries and screens
		// must stay in the same order in both arrays.
		for (int i = 0; i < entries.length; i++) {
			hall.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
		}
		// Where the search, mall and exchange-shop entries lead is WebPagesTest's.
		hall.findViewById(R.id.mall_linear).performClick();
		hall.findViewById(R.id.exchange_mall_linear).performClick();
		// A click stores the count it saw, so the same count does not bring the badge back.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(hall).getInt("notice_excharge_shop", -1));
		// Calls setRedDotState directly so the badges are worked out again from the stored counts
		// without leaving the tab.
		hall.index_find_fragment.setRedDotState();
		for (int label : labels) {
			assertFalse(badge(hall, label).isShown());
		}
	}

	@Test
	public void closedGamesHideTheGameEntry() {
		Host.resetServer("?game_power=close");
		final IndexActivity hall = findTab();
		// The entry goes only after the server's reply, so the test waits for GONE instead of
		// checking at once.
		Host.until("the game entry to go", 10000,
				() -> hall.findViewById(R.id.all_game_linear).getVisibility() == View.GONE);
		assertTrue(hall.findViewById(R.id.all_rank_linear).isShown());
	}
}
