package com.valrorio.baitu.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Startup login (guest, stored QQ user), the login dialog, the daily sign-in prompt and QQ re-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static final String SIGN_IN = "每日签到";

	@After
	public void tearDown() {
		Host.resetServer();
	}

	/** A user as an earlier QQ login left it in the preferences. */
	private static void storeQQUser(int uid, String openid) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("baitu_login_user_uid", uid).putString("baitu_login_user_token_id", openid)
				.putString("baitu_login_user_qq_token", "token" + uid)
				.putString("baitu_login_user_expires_in", String.valueOf(System.currentTimeMillis() + 3600000L))
				.commit();
	}

	@Test
	public void guestLoginShowsLoginDialogThenSignInPrompt() {
		Host.resetServer();
		final IndexActivity hall = Hall.fromSplash();
		Host.until("the login dialog", 10000, () -> Hall.texts().contains("继续以游客身份"));
		int uid = Hall.uid(hall);
		assertTrue(uid > 0);
		Host.until("the guest's account in the dialog", 5000, () -> Hall.texts().contains("游客" + Hall.uid(hall)));
		assertTrue(Hall.texts().contains(String.valueOf(8800000 + uid)));
		// A new guest has not signed in today: going on as guest opens the sign-in prompt.
		Hall.click("继续以游客身份");
		assertFalse(Hall.texts().contains("继续以游客身份"));
		Host.until("the sign-in prompt", 5000, () -> Hall.texts().contains(SIGN_IN));
	}

	@Test
	public void backClosesLoginDialogWithoutPromptWhenSignedToday() {
		Host.resetServer();
		// User 10003 signed in today; its QQ token is gone, so it gets the login dialog.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("baitu_login_user_uid", 10003).putString("baitu_login_user_token_id", "F0E1D2C3B4A5968778695A4B3C2D1E0F")
				.commit();
		final IndexActivity hall = Hall.fromSplash();
		Host.until("the login dialog", 10000, () -> Hall.texts().contains("星星点灯"));
		assertEquals(10003, Hall.uid(hall));
		View dialog = Hall.window("星星点灯");
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(300);
		assertNull(Hall.window("星星点灯"));
		assertFalse(Hall.texts().contains(SIGN_IN));
	}

	@Test
	public void storedQQUserSignedTodayGetsNoPrompt() {
		Host.resetServer();
		storeQQUser(10003, "F0E1D2C3B4A5968778695A4B3C2D1E0F");
		IndexActivity hall = Hall.fromSplash();
		Host.until("the hall's rooms", 10000, () -> Hall.texts().contains("糖糖"));
		Host.run(1500);
		assertFalse(Hall.texts().contains(SIGN_IN));
		assertFalse(Hall.texts().contains("QQ登录"));
	}

	@Test
	public void failedLoginToastsAndShowsNoDialog() {
		Host.resetServer("?down=login");
		IndexActivity hall = Hall.fromSplash();
		Host.until("the login error", 20000, () -> "登录异常[102]，重新登录试试！".equals(Host.toast()));
		assertEquals(0, Hall.uid(hall));
		assertFalse(Hall.texts().contains("QQ登录"));
		assertFalse(hall.isFinishing());
	}

	@Test
	public void guestRechargeAsksForQQLoginAndOpensNothing() {
		Host.resetServer();
		IndexActivity hall = Hall.fromSplash();
		Host.until("the login dialog", 10000, () -> Hall.texts().contains("继续以游客身份"));
		Hall.click("继续以游客身份");
		hall.findViewById(R.id.me_layout).performClick();
		Host.run(1000);
		shadowOf(hall).clearNextStartedActivities();
		hall.findViewById(R.id.account_money_linear).performClick();
		Host.run(1000);
		// The QQ stand-in never completes, so recharge never opens and the guest stays.
		assertNull(shadowOf(hall).getNextStartedActivity());
		assertTrue(hall.index_me.isVisible());
	}

	@Test
	public void roomPageReloginInDirectRoomWaitsForQQ() {
		Host.resetServer();
		IndexActivity a = Hall.start(new Intent().putExtra("rid", 20001)).get();
		Host.run(1000);
		shadowOf(a).clearNextStartedActivities();
		// The room's chat page asks for a QQ login through its JS bridge (type 1: recharge after it).
		a.jsObject.reLogin("1");
		Host.run(1000);
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
