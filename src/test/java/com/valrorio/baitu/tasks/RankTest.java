/*
 * Opens the ranking menu from the find tab of a hall that Hall.start brings up for user 10003 with
 * a stored login token. From that menu it opens each ranking screen and checks the address its web
 * view last loaded after each tab tap. menu() does the shared start and returns the menu activity.
 * url() reads the address through the Robolectric shadow of the refreshable web view. Each test
 * opens a second screen from the same menu instance after the first, so the menu has to stay
 * usable behind the screens it started.
 */
package com.valrorio.baitu.tasks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RankActivity;
import com.valrorio.baitu.activity.RankListActivity;
import com.valrorio.baitu.activity.RankRoomGiftActivity;
import com.valrorio.baitu.activity.RankUserGiftActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ranking menu of the find tab and its four ranking screens with their tabs. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
	/**
	 * The stub server is reset here as well as at the start of Hall.start, so no test leaves its
	 * server state behind.
	 */
	@After
	public void tearDown() {
		Host.resetServer();
	}

	static RankListActivity menu() {
		// User 10003 maps to the third entry of Hall.OPENIDS, and the gift rank test expects that
		// openid in its address.
		IndexActivity hall = Hall.start(10003, true);
		hall.findViewById(R.id.find_layout).performClick();
		// Lets the find tab come up before its ranking entry is tapped; without the wait the entry
		// may not be in place yet.
		Host.run(500);
		hall.findViewById(R.id.all_rank_linear).performClick();
		RankListActivity menu = Host.follow(hall, RankListActivity.class);
		// The title text confirms that Host.follow returned the ranking menu and not some other
		// started screen.
		assertTrue(Host.texts(menu).contains("排行榜"));
		return menu;
	}

	/** The address the screen's web view loads. */
	static String url(Activity screen) {
		// The shadow keeps the last URL the web view was told to load, so the value reflects the
		// most recent tab tap.
		return shadowOf(((PullToRefreshWebView) screen.findViewById(R.id.webView_common)).getRefreshableView())
				.getLastLoadedUrl();
	}

	@Test
	public void anchorAndRichRanksWithPeriodTabs() {
		RankListActivity menu = menu();
		menu.findViewById(R.id.zhubo_rank_linear).performClick();
		RankActivity anchors = Host.follow(menu, RankActivity.class);
		assertTrue(Host.texts(anchors).contains("主播排行榜"));
		// The first argument puts the actual address into the failure message. Before any tap the
		// anchor screen loads type=0. The month tab then gives type=2 and the total tab type=3,
		// each tap reloading with its own value.
		assertTrue(url(anchors), url(anchors).contains("a=rank_room&type=0"));
		anchors.findViewById(R.id.month_label).performClick();
		assertTrue(url(anchors).contains("a=rank_room&type=2"));
		anchors.findViewById(R.id.total_label).performClick();
		assertTrue(url(anchors).contains("a=rank_room&type=3"));

		// The same menu opens the second screen after the first RankActivity was started from it.
		menu.findViewById(R.id.fuhao_rank_linear).performClick();
		RankActivity rich = Host.follow(menu, RankActivity.class);
		assertTrue(Host.texts(rich).contains("富豪排行榜"));
		rich.findViewById(R.id.week_label).performClick();
		// The rich list uses a=rank_user instead of rank_room, and its week tab gives type=1.
		assertTrue(url(rich), url(rich).contains("a=rank_user&type=1"));
	}

	@Test
	public void giftRanksWithWeekAndStarTabs() {
		RankListActivity menu = menu();
		menu.findViewById(R.id.zhubo_gift_rank_linear).performClick();
		RankRoomGiftActivity anchors = Host.follow(menu, RankRoomGiftActivity.class);
		String now = url(anchors);
		// The gift rank address carries the user's uid and openid; the current week adds no
		// lastweek value.
		assertTrue(now, now.contains("a=rank_zhubo&uid=10003&openid=" + Hall.OPENIDS[2]) && !now.contains("lastweek"));
		// The radio choice is tapped before the previous-week tab, so the address loaded by the
		// tab tap carries both type=lastweek and superstar=no.
		anchors.findViewById(R.id.radio_noguanji).performClick();
		anchors.findViewById(R.id.pre_week_label).performClick();
		assertTrue(url(anchors).contains("&type=lastweek&superstar=no"));

		menu.findViewById(R.id.fuhao_gift_rank_linear).performClick();
		RankUserGiftActivity rich = Host.follow(menu, RankUserGiftActivity.class);
		assertTrue(Host.texts(rich).contains("富豪礼物榜"));
		rich.findViewById(R.id.pre_week_label).performClick();
		String last = url(rich);
		// The rich gift screen uses a=rank_fuhao, and its previous-week tab adds type=lastweek in
		// the same way.
		assertTrue(last, last.contains("a=rank_fuhao&uid=10003") && last.contains("&type=lastweek"));
	}
}
