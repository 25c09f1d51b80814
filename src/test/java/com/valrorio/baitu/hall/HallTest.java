/*
 * Checks the hall's four tabs, the badges driven by the index_notice replies, the gift animation
 * on the live tab and the starter-link path. Tests start IndexActivity through Hall and wait for
 * the server's replies with Host.until. They then click tab views and let the looper run a few
 * hundred ms before checking which fragment is visible and which label is highlighted.
 */
package com.valrorio.baitu.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.customview.BadgeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

/** The hall: its four tabs, the red dots from index_notice, the feedback badge and the live labels. */
@RunWith(RobolectricTestRunner.class)
public class HallTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/**
	 * Text color of a tab label, used to tell the highlighted tab from the others.
	 */
	private static int color(IndexActivity hall, int tv) {
		return ((TextView) hall.findViewById(tv)).getCurrentTextColor();
	}

	@Test
	public void tabsSwitchFragmentsAndHighlight() {
		Host.resetServer();
		final IndexActivity hall = Hall.fromSplash();
		// Let the start's login and red-dot replies land first.
		Host.until("the message badge", 10000, () -> Hall.badge(hall, R.id.message_layout).isShown());
		Host.run(1000);
		// The highlight color: the selected tab's label has it and the others do not.
		int on = hall.getResources().getColor(R.color.global_color);
		assertTrue(hall.index_roomlist_web.isVisible());
		hall.findViewById(R.id.message_layout).performClick();
		Host.run(300);
		assertTrue(hall.index_messages_fragment.isVisible());
		assertFalse(hall.index_roomlist_web.isVisible());
		assertEquals(on, color(hall, R.id.message_tv));
		assertTrue(on != color(hall, R.id.roomlist_tv));
		hall.findViewById(R.id.find_layout).performClick();
		Host.run(300);
		assertTrue(hall.index_find_fragment.isVisible());
		assertFalse(hall.index_messages_fragment.isVisible());
		hall.findViewById(R.id.me_layout).performClick();
		Host.run(300);
		assertTrue(hall.index_me.isVisible());
		// Pages count from 0 for the live tab, so the me tab, fourth in the bar, is page 3.
		assertEquals(3, hall.curPage());
		hall.findViewById(R.id.roomlist_layout).performClick();
		Host.run(300);
		assertTrue(hall.index_roomlist_web.isVisible());
		assertFalse(hall.index_me.isVisible());
		assertEquals(on, color(hall, R.id.roomlist_tv));
	}

	@Test
	public void redDotsFollowIndexNotice() {
		Host.resetServer();
		final IndexActivity hall = Hall.fromSplash();
		final BadgeView messages = Hall.badge(hall, R.id.message_layout);
		// A new guest has the public mails unread: one system mail and two activity mails.
		Host.until("the message badge", 10000, () -> messages.isShown());
		// 3 is the one system mail plus the two activity mails a new guest has unread.
		assertEquals("3", messages.getText().toString());
		assertTrue(Hall.badge(hall, R.id.find_layout).isShown());
		// On the live tab the task count starts the gift pack.
		assertTrue(hall.index_roomlist_web.gift_drawable.isRunning());
		// Opening the messages tab clears its badge.
		hall.findViewById(R.id.message_layout).performClick();
		Host.run(300);
		// Opening the messages tab hides its badge; the find tab's badge hides the same way below.
		assertFalse(messages.isShown());
		hall.findViewById(R.id.find_layout).performClick();
		Host.run(300);
		assertFalse(Hall.badge(hall, R.id.find_layout).isShown());
	}

	@Test
	public void pollOnMessagesTabRefreshesListInsteadOfBadge() {
		Host.resetServer();
		ActivityController<IndexActivity> c = Hall.start(new Intent().putExtra("coming", "fromsplash"));
		final IndexActivity hall = c.get();
		final BadgeView messages = Hall.badge(hall, R.id.message_layout);
		Host.until("the message badge", 10000, () -> messages.isShown());
		hall.findViewById(R.id.message_layout).performClick();
		Host.run(300);
		// Pausing and resuming makes the hall poll again; with the messages tab open, the reply
		// refreshes its list and the badge stays hidden.
		c.pause().resume();
		// 3 s gives the poll time to answer.
		Host.run(3000);
		assertFalse(messages.isShown());
		assertTrue(hall.index_messages_fragment.isVisible());
	}

	@Test
	public void starterLinkOpensItsPageInsteadOfLogin() {
		Host.resetServer();
		String link = Host.STUB + "/?c=mobile_web&a=huodong&id=5";
		IndexActivity hall = Hall.start(new Intent().putExtra("coming", "fromsplash").putExtra("link", link)
				.putExtra("title", "新人报到季")).get();
		// The link page is the first activity the hall starts, carrying the link and title extras
		// unchanged.
		Intent page = shadowOf(hall).getNextStartedActivity();
		assertEquals(OpenUrlWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(link, page.getStringExtra("link"));
		assertEquals("新人报到季", page.getStringExtra("title"));
		Host.run(2000);
		// The login and sign-in flow does not run: no guest login, no login dialog.
		assertEquals(0, Hall.uid(hall));
		assertFalse(Hall.texts().contains("QQ登录"));
	}
}
