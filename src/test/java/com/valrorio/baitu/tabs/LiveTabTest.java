/*
 * Runs the hall's live tab against the server as user 10001. It checks the top bar buttons, the
 * offline error page, paging and pull-down on the hot list, and the other four lists picked by
 * their radio labels. It also checks replies that come back after the user has moved on.
 * resetServer options such as down=room_list or empty=king_star make a list request fail or come
 * back empty, and the After hook clears them. Tabs.rows and the footer text show how many pages
 * are in and whether a list has reported its end.
 */
package com.valrorio.baitu.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MyLastVisitedWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live tab: its top bar, the hall's five room lists, paging, pull-down and their error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LiveTabTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/**
	 * The hot list counts as loaded once the room named 糖糖 shows among the hall's texts.
	 */
	private static IndexActivity hallWithRooms() {
		final IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		Host.until("the hot list", 10000, () -> Host.texts(hall).contains("糖糖"));
		return hall;
	}

	@Test
	public void topBarOpensHistoryTasksAndMyConcern() {
		Host.resetServer();
		final IndexActivity hall = hallWithRooms();
		hall.findViewById(R.id.imageView_Top_history).performClick();
		assertEquals(MyLastVisitedWebActivity.class.getName(),
				shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
		hall.findViewById(R.id.imageView_Top_Gift).performClick();
		// The task list opens in a window of its own, so windowTexts is read instead of the hall's
		// texts.
		Host.until("the task list", 10000, () -> Tabs.windowTexts().contains("修改昵称"));

		hall.findViewById(R.id.top_my_concern_linear).performClick();
		Host.until("the followed rooms", 10000, () -> Host.texts(hall).contains("安琪"));
		// While the followed rooms show, the room lists with their 热门 label are gone; the
		// room-list button brings them back and drops the followed rooms.
		assertFalse(Host.texts(hall).contains("热门"));
		hall.findViewById(R.id.top_room_list__linear).performClick();
		Host.run(300);
		assertTrue(Host.texts(hall).contains("热门"));
		assertFalse(Host.texts(hall).contains("安琪"));
	}

	@Test
	public void offlineStartShowsErrorPageUntilReload() {
		Host.resetServer();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is what the hall sees as offline; the original info is kept to put
		// back later.
		shadowOf(cm).setActiveNetworkInfo(null);
		final IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		Host.run(500);
		View reload = hall.findViewById(R.id.network_error_reload);
		assertTrue(reload.isShown());
		reload.performClick();
		// A reload while still offline leaves the error page up.
		assertTrue(reload.isShown());
		// The saved network info is restored before the second reload, which then fills the hot
		// list and hides the error page.
		shadowOf(cm).setActiveNetworkInfo(online);
		reload.performClick();
		Host.until("the hot list", 10000, () -> Host.texts(hall).contains("糖糖"));
		assertFalse(reload.isShown());
	}

	@Test
	public void hotListPagesToItsEndAndPullDownStartsOver() {
		Host.resetServer();
		IndexActivity hall = hallWithRooms();
		final PullToRefreshListView hot = (PullToRefreshListView) hall.findViewById(R.id.fragment_gridvew);
		// Page 1 holds 3 rows and page 2 brings the total to 5. A third request adds nothing and
		// turns the footer into the end text.
		assertEquals(3, Tabs.rows(hot));
		Tabs.scrollToEnd(hot);
		Host.until("page 2", 10000, () -> Tabs.rows(hot) == 5);
		assertEquals("正在加载更多…", Tabs.footer(hot).getText().toString());
		Tabs.scrollToEnd(hot);
		Host.until("the end of the list", 10000, () -> "已经到底了".equals(Tabs.footer(hot).getText().toString()));
		assertEquals(5, Tabs.rows(hot));

		// A pull-down drops the paged rows and starts over from page 1. The scroll after it loads
		// page 2 again, so paging was reset with it.
		Host.pull(hot);
		Host.until("page 1 again", 10000, () -> Tabs.rows(hot) == 3);
		assertFalse(hot.isRefreshing());
		Tabs.scrollToEnd(hot);
		Host.until("page 2 again", 10000, () -> Tabs.rows(hot) == 5);
	}

	@Test
	public void hotListIsNotReloadedWhenSwipedBackTo() {
		Host.resetServer();
		final IndexActivity hall = hallWithRooms();
		// Gives the poster pager time to fill before it is moved on by one.
		Host.run(2000);
		// The user moves the posters on by one, swipes to the next list and back.
		ViewPager posters = (ViewPager) hall.findViewById(R.id.auto_viewpager);
		int poster = posters.getCurrentItem() + 1;
		posters.setCurrentItem(poster);
		ViewPager pager = (ViewPager) hall.findViewById(R.id.viewPager_hall);
		// Page 1 of the hall pager is the list under cuichan_label; page 0 is the hot list under
		// live_label.
		pager.setCurrentItem(1);
		Host.until("the next list", 10000, () -> ((RadioButton) hall.findViewById(R.id.cuichan_label)).isChecked());
		pager.setCurrentItem(0);
		Host.run(500);
		assertTrue(((RadioButton) hall.findViewById(R.id.live_label)).isChecked());
		// A reload would have put the posters back to their first page (the posters also move on by themselves).
		assertTrue(posters.getCurrentItem() >= poster);
	}

	@Test
	public void failedPageIsAskedForAgain() {
		Host.resetServer();
		IndexActivity hall = hallWithRooms();
		final PullToRefreshListView hot = (PullToRefreshListView) hall.findViewById(R.id.fragment_gridvew);
		// From here on the room_list request fails, so the page-2 request ends in the error toast
		// and the 3 rows stay.
		Host.resetServer("?down=room_list");
		Tabs.scrollToEnd(hot);
		Host.until("the error toast", 10000, () -> "刷新失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, Tabs.rows(hot));
		// With the server reset, the same scroll asks for page 2 again, which shows the failed
		// page was not counted as loaded.
		Host.resetServer();
		Tabs.scrollToEnd(hot);
		Host.until("page 2", 10000, () -> Tabs.rows(hot) == 5);
	}

	@Test
	public void eachListShowsItsRoomsToTheEnd() {
		Host.resetServer();
		final IndexActivity hall = hallWithRooms();
		// Each pair is a radio label and the id of the list it shows, in order after the hot list;
		// names holds a room expected in each list.
		int[][] lists = {{R.id.cuichan_label, R.id.pull}, {R.id.super_label, R.id.pull_ssr},
				{R.id.diamond_label, R.id.pull_dr}, {R.id.newstar_label, R.id.pull_nsr}};
		String[] names = {"糖糖", "晴天", "果果", "芊芊"};
		for (int i = 0; i < lists.length; i++) {
			final String name = names[i];
			final int id = lists[i][1];
			hall.findViewById(lists[i][0]).performClick();
			// The list is looked up inside the condition because its view exists only once its
			// page has been created.
			Host.until(name, 10000, () -> hall.findViewById(id) != null
					&& Host.texts(hall.findViewById(id)).contains(name));
			final PullToRefreshListView list = (PullToRefreshListView) hall.findViewById(id);
			assertEquals(2, Tabs.rows(list));
			Tabs.scrollToEnd(list);
			// The first of these lists hides its footer at the end, while the other three show the
			// end text.
			if (i == 0) {
				Host.until("the footer to go", 10000, () -> Tabs.footer(list).getVisibility() == View.GONE);
			} else {
				Host.until("the end of " + name, 10000,
						() -> "已经到底了".equals(Tabs.footer(list).getText().toString()));
			}
		}
	}

	@Test
	public void pageReplyAfterTheListIsLeftIsDropped() {
		Host.resetServer();
		final IndexActivity hall = hallWithRooms();
		hall.findViewById(R.id.cuichan_label).performClick();
		Host.until("the king star list", 10000, () -> hall.findViewById(R.id.pull) != null
				&& Host.texts(hall.findViewById(R.id.pull)).contains("糖糖"));
		Host.resetServer("?down=room_list");
		// The page request fails now, and the user leaves before its reply is handled.
		Tabs.scrollToEnd((PullToRefreshListView) hall.findViewById(R.id.pull));
		// The user goes to the last list before the failed page's reply comes in.
		((ViewPager) hall.findViewById(R.id.viewPager_hall)).setCurrentItem(4, false);
		// Jumping four pages at once without animation removes the king star list's view, so
		// R.id.pull is no longer found.
		assertNull(hall.findViewById(R.id.pull));
		Host.run(1000);
		// Once the failed reply's time has passed, the newstar label is still checked, so the late
		// reply did not move the pager back.
		assertTrue(((RadioButton) hall.findViewById(R.id.newstar_label)).isChecked());
	}

	@Test
	public void noKingStarsHidesThatTab() {
		// The king star list comes back empty, which removes that tab from the pager.
		Host.resetServer("?empty=king_star");
		final IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		// Done when the king star label is gone and the hot list's view exists.
		Host.until("the king star tab to go", 10000, () -> hall.findViewById(R.id.cuichan_label) == null
				&& hall.findViewById(R.id.fragment_gridvew) != null);
		assertTrue(hall.findViewById(R.id.super_label).isShown());
		// The hot list, still the current page after the king star page goes, loads without a pull.
		final PullToRefreshListView hot = (PullToRefreshListView) hall.findViewById(R.id.fragment_gridvew);
		Host.until("the hot list without a pull", 10000, () -> Tabs.rows(hot) == 3);
		// A second reply without king stars (the pull-down) leaves the tabs as they are.
		Host.pull(hot);
		Host.until("the hot list", 10000, () -> Tabs.rows(hot) == 3 && !hot.isRefreshing());
		// The labels that remain still pick their lists after the tab was removed.
		hall.findViewById(R.id.diamond_label).performClick();
		Host.until("the diamond list", 10000, () -> hall.findViewById(R.id.pull_dr) != null
				&& Host.texts(hall.findViewById(R.id.pull_dr)).contains("果果"));
		assertTrue(((RadioButton) hall.findViewById(R.id.diamond_label)).isChecked());
	}
}
