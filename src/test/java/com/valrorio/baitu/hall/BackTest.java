/*
 * Checks the hall's back handling, its non-Wi-Fi warning and the result code that returns it to
 * the live tab. The Hall helpers start IndexActivity as the splash does, then read or click texts
 * across all showing windows, dialogs and popups included. Each test resets the test server first
 * and again afterwards.
 */
package com.valrorio.baitu.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MyShouhuWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Back and the exit dialog, the Wi-Fi warning, and results that send the user back to the hall. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {
	/**
	 * The warning's exact text; Hall.window finds its dialog by it and returns null once the
	 * dialog is gone.
	 */
	private static final String NO_WIFI = "当前不是Wi-Fi网络，观看直播会消耗流量。";

	@After
	public void tearDown() {
		Host.resetServer();
	}

	@Test
	public void backAsksBeforeExitAndKeepsTheHall() {
		Host.resetServer();
		IndexActivity hall = Hall.fromSplash();
		// Waits for the hot list's rooms so the hall is loaded before back is pressed.
		Host.until("the hot list's rooms", 10000, () -> Hall.texts().contains("糖糖"));
		Hall.back(hall);
		// The first back only opens the exit question dialog.
		assertTrue(Hall.texts().contains("确定要退出吗？"));
		// The key went to the dialog only: the hall and its live list are still there.
		assertFalse(hall.isFinishing());
		assertTrue(hall.index_roomlist_web.fragment_live_hall.isAdded());
		// Cancel closes the dialog and leaves the hall running.
		Hall.click("取消");
		assertFalse(Hall.texts().contains("确定要退出吗？"));
		assertFalse(hall.isFinishing());
		Hall.back(hall);
		// A second back followed by the exit choice finishes the activity.
		Hall.click("退出");
		assertTrue(hall.isFinishing());
	}

	@Test
	public void wifiWarningShowsOnceOffWifi() {
		Host.resetServer();
		ActivityController<IndexActivity> c = Hall.start(new Intent().putExtra("coming", "fromsplash"));
		// The warning is checked when the window gains focus; the 100 ms run lets it show.
		c.windowFocusChanged(true);
		Host.run(100);
		assertNotNull(Hall.window(NO_WIFI));
		Hall.click("知道了");
		assertNull(Hall.window(NO_WIFI));
		// Dismissing stores this flag, which is why a later focus gain shows no warning.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(c.get()).getBoolean("has_warned_wifi_unused", false));
		c.windowFocusChanged(false);
		c.windowFocusChanged(true);
		Host.run(100);
		assertNull(Hall.window(NO_WIFI));
	}

	@Test
	public void noWifiWarningOnWifi() {
		Host.resetServer();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi as the active network, the same start and focus show no warning, unlike the
		// default network of the previous test.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ActivityController<IndexActivity> c = Hall.start(new Intent().putExtra("coming", "fromsplash"));
		c.windowFocusChanged(true);
		Host.run(100);
		assertNull(Hall.window(NO_WIFI));
	}

	@Test
	public void goToHallResultReturnsToLiveTab() {
		Host.resetServer();
		IndexActivity hall = Hall.fromSplash();
		hall.findViewById(R.id.me_layout).performClick();
		Host.run(500);
		// Clearing earlier starts makes the next started activity the guard page opened by the
		// click below.
		shadowOf(hall).clearNextStartedActivities();
		hall.findViewById(R.id.my_guard_linear).performClick();
		Intent guard = shadowOf(hall).getNextStartedActivity();
		assertEquals(MyShouhuWebActivity.class.getName(), guard.getComponent().getClassName());
		// The guard page's "go to hall" answers 201.
		shadowOf(hall).receiveResult(guard, IndexActivity.RESULT_CIDE_GO_TO_HALL, new Intent());
		Host.run(500);
		// Page 0 is the live tab.
		assertEquals(0, hall.curPage());
		assertTrue(hall.index_roomlist_web.isVisible());
		assertFalse(hall.index_me.isVisible());
	}
}
