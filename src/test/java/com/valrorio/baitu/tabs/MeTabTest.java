/*
 * Opens the me tab for a signed-in user, for a guest and with a failing server, and checks what it
 * shows and where two buttons lead. User 10001's name, ID, coin counts and level progress come
 * from the server's get_userinfo reply. A guest gets a uid only after start, and sees the QQ login
 * button instead of quit. The last test destroys the hall while the profile request may still be
 * open, and checks that the me fragment is not added afterwards.
 */
package com.valrorio.baitu.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The me tab: profile, coins and level from the server, and where its buttons lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MeTabTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/**
	 * The hot list wait comes before the tab click. The profile counts as loaded once
	 * LinearLayout_has_login is shown.
	 */
	private static IndexActivity meTab(int uid, String openid) {
		final IndexActivity hall = Tabs.hall(uid, openid).get();
		Host.until("the hot list", 10000, () -> Host.texts(hall).contains("糖糖"));
		hall.findViewById(R.id.me_layout).performClick();
		Host.until("the profile", 10000, () -> Tabs.shown(hall.findViewById(R.id.LinearLayout_has_login)));
		return hall;
	}

	@Test
	public void qqUserSeesProfileAndButtonsLead() {
		Host.resetServer();
		IndexActivity hall = meTab(10001, Tabs.OPENID_10001);
		assertTrue(Host.texts(hall).contains("小白兔"));
		assertTrue(Host.texts(hall).contains("ID:8810001"));
		// Coin amounts are shown with thousands separators, both the balance and the amount still
		// needed.
		assertTrue(Host.texts(hall).contains("52,000贝壳"));
		assertTrue(Host.texts(hall).contains("还差350,001贝壳"));
		assertEquals(12, ((ProgressBar) hall.findViewById(R.id.progressBar_level)).getProgress());
		assertTrue(hall.findViewById(R.id.quit_linear).isShown());
		assertFalse(hall.findViewById(R.id.qqLoginBtn).isShown());

		// Where the VIP, follow, guard, car and recharge buttons lead is WebPagesTest's and RechargeTest's.
		hall.findViewById(R.id.imageView_change_name).performClick();
		Intent name = shadowOf(hall).getNextStartedActivity();
		assertEquals(OpenUrlWebActivity.class.getName(), name.getComponent().getClassName());
		// Only the query part carrying the action, the uid and an openid key is checked; the
		// failure message is the link itself.
		assertTrue(name.getStringExtra("link"), name.getStringExtra("link").contains("a=nickname&uid=10001&openid="));
		hall.findViewById(R.id.circleImageView_my_img).performClick();
		// Tapping the avatar opens another window, so the window texts outnumber the hall's own.
		assertTrue(Tabs.windowTexts().toString(), Tabs.windowTexts().size() > Host.texts(hall).size());
	}

	@Test
	public void guestSeesQQLogin() {
		Host.resetServer();
		// A uid of 0 with a null openid starts the hall as a guest.
		final IndexActivity hall = Tabs.hall(0, null).get();
		// The guest's uid is above 0 only after one has been assigned.
		Host.until("the guest login", 10000, () -> hall.getUID(hall) > 0);
		hall.findViewById(R.id.me_layout).performClick();
		Host.until("the profile", 10000, () -> Tabs.shown(hall.findViewById(R.id.LinearLayout_has_login)));
		assertTrue(Host.texts(hall).contains("游客" + hall.getUID(hall)));
		assertTrue(hall.findViewById(R.id.qqLoginBtn).isShown());
		assertFalse(hall.findViewById(R.id.quit_linear).isShown());
	}

	@Test
	public void failedProfileTellsToCheckTheNetwork() {
		Host.resetServer("?down=get_userinfo");
		final IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		hall.findViewById(R.id.me_layout).performClick();
		// The toast uses its own view, so the text is read from its toast_show_text view.
		Host.until("the network toast", 15000, () -> ShadowToast.getLatestToast() != null
				&& "网络不可用，请检查网络连接".equals(((TextView) ShadowToast.getLatestToast().getView()
						.findViewById(R.id.toast_show_text)).getText().toString()));
		assertFalse(hall.findViewById(R.id.LinearLayout_has_login).isShown());
		// After the failure neither the profile nor the loading view stays on screen.
		assertFalse(hall.index_me.getView().findViewById(R.id.loading).isShown());
	}

	@Test
	public void profileThatComesAfterTheHallIsLeftIsDropped() {
		Host.resetServer();
		ActivityController<IndexActivity> controller = Tabs.hall(10001, Tabs.OPENID_10001);
		final IndexActivity hall = controller.get();
		Host.until("the hot list", 10000, () -> Host.texts(hall).contains("糖糖"));
		hall.findViewById(R.id.me_layout).performClick();
		// Idling the main looper lets the tab click be handled before the hall goes through pause,
		// stop and destroy.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		Host.run(2000);
		// The profile reply comes in after destroy, and the me fragment is found not added.
		assertFalse(hall.index_me.isAdded());
	}
}
