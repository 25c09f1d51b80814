/*
 * Checks the activities list that FindActActivity loads and its offline path. Fm.login stores user
 * 10001. Fm.device then resets the server, mounts storage, stores the interface host and clears
 * earlier downloads. Both run before the activity is built, so its list request goes to the test
 * server.
 */
package com.valrorio.baitu.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.FindActActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** The activities list (get_mail type 2) and opening one. */
@RunWith(RobolectricTestRunner.class)
public class FindActTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	@Test
	public void listShowsActivitiesAndARowOpensItsPage() {
		Fm.login();
		Fm.device();
		final FindActActivity act = Robolectric.buildActivity(FindActActivity.class).setup().get();
		// Waits for a known activity title, as the list fills only after the server replies.
		Host.until("the activities", 10000, () -> Host.texts(act).contains("新人报到季"));
		List<String> texts = Host.texts(act);
		assertTrue(texts.toString(), texts.contains("周末狂欢夜") && texts.contains("新用户首次送礼，额外送小红花。"));
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.findact_pull_to_refresh_listview))
				.getRefreshableView();
		// The first data row sits after the pull list's header views.
		View row = list.getChildAt(list.getHeaderViewsCount());
		// The first activity's state view uses this background resource.
		assertEquals(R.drawable.huodong_zhuangtai_jinxing, Fm.background(row.findViewById(R.id.activity_state)));
		// Tapping the row's click area opens the web page with the activity's link and title.
		row.findViewById(R.id.item_click).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(OpenUrlWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Host.STUB + "/?c=mobile_web&a=huodong&id=5", next.getStringExtra("link"));
		assertEquals("新人报到季", next.getStringExtra("title"));
	}

	@Test
	public void offlineShowsTheErrorAndBackStillLeaves() {
		Fm.login();
		Fm.device();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network disconnected, the activity shows the reload view instead of the
		// list.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		FindActActivity act = Robolectric.buildActivity(FindActActivity.class).setup().get();
		Host.run(300);
		assertTrue(act.findViewById(R.id.network_error_reload).isShown());
		final PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.findact_pull_to_refresh_listview);
		// A pull while offline must still end its refresh within 5 s.
		Host.pull(list);
		Host.until("the pull to end", 5000, () -> !list.isRefreshing());
		// The left button finishes the activity even in the error state.
		act.findViewById(R.id.leftButton).performClick();
		assertTrue(act.isFinishing());
	}
}
