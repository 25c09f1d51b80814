/*
 * Drives the app's start against the local stub server. One test waits until the splash has stored
 * the host config, checks the stored domain and port, then follows to the hall and waits for a
 * room name. The other makes the config request fail and checks that no domain is stored and that
 * the hall still opens.
 */
package com.valrorio.baitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valrorio.baitu.activity.GuideSplashActivity;
import com.valrorio.baitu.activity.IndexActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, host config, then the hall with the data file's rooms. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void tearDown() {
		// Puts the stub back in its normal mode, so a "?down=config" reset cannot carry over into
		// the next test.
		Host.resetServer();
	}

	@Test
	public void splashStoresHostConfigAndOpensHallWithRooms() {
		Host.resetServer();
		Host.begin();
		Activity splash = Robolectric.buildActivity(GuideSplashActivity.class).setup().get();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
		Host.until("the host config", 10000, () -> prefs.getString("interface_domain", null) != null);
		Host.run(2500);
		assertEquals(Host.STUB, prefs.getString("interface_domain", null));
		// The socket port is read back as a string, so it is stored as one.
		assertEquals("18091", prefs.getString("_FRUIT_GAME_SOCKET_PORT_", null));
		final Activity hall = Host.follow(splash, IndexActivity.class);
		Host.until("the hot list's rooms", 10000, () -> Host.texts(hall).contains("糖糖"));
	}

	@Test
	public void hallOpensWhenHostConfigFails() {
		Host.resetServer("?down=config");
		Host.begin();
		Activity splash = Robolectric.buildActivity(GuideSplashActivity.class).setup().get();
		Host.run(2500);
		// With the config request failing, the domain key is never written and stays absent.
		assertNull(PreferenceManager.getDefaultSharedPreferences(splash).getString("interface_domain", null));
		Activity hall = Host.follow(splash, IndexActivity.class);
		Host.run(500);
		assertFalse(hall.isFinishing());
	}
}
