/*
 * Exercises the room's gift window against the stub server. It covers the category tabs, the count
 * popup, sending paid gifts until coins run out, opening the window before the gift list arrives,
 * taking a once-a-day pack, and opening a golden egg from the package. The tests find views
 * through RoomAHall, which reads them from the open room fragment. They treat the newest popup
 * window as the one the last tap opened. Category 4 holds the package grids, and each grid is
 * found by the name of one of its items rather than by id.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.room.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gift window (categories, counts, sending, too few coins) and the gift packs. */
@RunWith(RobolectricTestRunner.class)
public class RoomAGiftTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/**
	 * The category tab row has five children once the gift list has loaded and none before, so
	 * tests use its child count as the loaded signal.
	 */
	private static ViewGroup categories() {
		return (ViewGroup) RoomAHall.view(R.id.room_gift_category_linear);
	}

	/**
	 * The balance as shown, as a string; before the server reports it, it reads "0".
	 */
	private static String coins() {
		return RoomAHall.text(R.id.userCoins);
	}

	@Test
	public void sendingGiftsTakesCoinsAndTooFewCoinsIsRefused() {
		Host.resetServer();
		Room room = RoomAHall.enter("糖糖");
		Host.until("the gift list", 5000, () -> categories().getChildCount() == 5);
		room.roomGiftBtn.performClick();
		assertTrue(room.room_win_gift.isVisible());
		assertEquals("热门", ((TextView) categories().getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, categories().getChildAt(0).findViewById(R.id.line).getVisibility());

		// One flower (the first gift of the first category, price 1), then 99 of them.
		RoomAHall.view(R.id.give_btn_txt).performClick();
		// The balance is read only once it is no longer "0". Reading it earlier would make first
		// 0, and the later wait for first - 99 would never match.
		Host.until("the coins", 5000, () -> !coins().equals("0"));
		// first is the balance after the single flower. For example, 1000 here means the wait
		// below looks for "901".
		final long first = Long.parseLong(coins());
		RoomAHall.view(R.id.giftNumRelativeLayout).performClick();
		PopupWindow num = RoomAHall.popup();
		// Choosing 99 in the count popup sets the count for every later send, which is why the
		// luxury send below also asks for 99.
		num.getContentView().findViewById(R.id.giftNum99).performClick();
		assertEquals("99", RoomAHall.text(R.id.roomGiftShowNum));
		RoomAHall.view(R.id.give_btn_txt).performClick();
		// Each flower costs 1, so 99 flowers lower the balance by exactly 99.
		Host.until("99 flowers paid", 5000, () -> coins().equals(String.valueOf(first - 99)));

		// The luxury category starts on the fireworks (1000 coins each); 99 of them are too dear.
		categories().getChildAt(1).performClick();
		assertEquals(View.VISIBLE, categories().getChildAt(1).findViewById(R.id.line).getVisibility());
		// The count is still 99, so this send costs 99 × 1000 = 99000 coins, more than the
		// balance.
		RoomAHall.view(R.id.give_btn_txt).performClick();
		Host.until("the refusal", 5000, () -> "贝壳不足，请先充值".equals(Host.toast()));
		// A refused send leaves the shown balance unchanged.
		assertEquals(String.valueOf(first - 99), coins());
	}

	@Test
	public void giftWindowOpensBeforeGiftListLoaded() {
		Host.resetServer();
		RoomAHall.enter("糖糖");
		RoomAHall.fragment().getView().findViewById(R.id.leftButton).performClick();
		Host.run(300);
		// In again, and the gift button tapped before the main thread has had the gift list's answer.
		RoomAHall.tap("糖糖");
		// Idling runs only the tasks already queued on the main looper, so the gift list's answer
		// has not yet filled the categories.
		shadowOf(Looper.getMainLooper()).idle();
		Room room = RoomAHall.fragment().getRoomObject();
		assertEquals(0, categories().getChildCount());
		room.roomGiftBtn.performClick();
		assertTrue(room.room_win_gift.isVisible());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RoomAHall.hall);
		// The first-show flag reads true when it is absent. It is still true after opening the
		// window while no category is loaded.
		assertTrue(prefs.getBoolean("_tab_first_show_gift", true));
		Host.until("the gift list", 5000, () -> categories().getChildCount() == 5);
		room.room_win_gift.hide();
		room.roomGiftBtn.performClick();
		// Once the list has loaded, opening the window again stores the flag as false.
		assertFalse(prefs.getBoolean("_tab_first_show_gift", true));
	}

	@Test
	public void vipPackIsTakenOncePerDay() {
		Host.resetServer();
		// Logged in as user 10001 of the data file, with its token, before the app starts, so the
		// server has a pack to offer this user.
		Room room = RoomAHall.enter("糖糖", 10001, "8F3A2C1D9B7E4F60A1B2C3D4E5F60718");
		Host.until("the gift list", 5000, () -> categories().getChildCount() == 5);
		room.roomGiftBtn.performClick();
		categories().getChildAt(4).performClick();
		Host.run(300);
		Host.until("the pack grid", 3000, () -> find(RoomAHall.view(R.id.viewPager_gift), "VIP礼包") != null);
		GridView grid = find(RoomAHall.view(R.id.viewPager_gift), "VIP礼包");
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		final PopupWindow win = RoomAHall.popup();
		Host.until("the VIP pack", 5000, () -> "领取礼包".equals(((TextView) win.getContentView().findViewById(R.id.btn)).getText().toString()));
		assertEquals("普通VIP", ((TextView) win.getContentView().findViewById(R.id.title)).getText().toString());
		win.getContentView().findViewById(R.id.btn).performClick();
		Host.until("the pack", 5000, () -> "成功领取礼包".equals(Host.toast()));
		Host.run(500);
		// The pack popup closes on its own after a successful take.
		assertTrue(!win.isShowing());

		// The same cell tapped again reopens the popup, whose button now reports the pack as
		// already taken.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Host.until("the pack taken", 5000, () -> "已领取".equals(((TextView) win.getContentView().findViewById(R.id.btn)).getText().toString()));
	}

	@Test
	public void goldenEggFromPackageGivesItsGifts() {
		Host.resetServer();
		Room room = RoomAHall.enter("糖糖", 10001, "8F3A2C1D9B7E4F60A1B2C3D4E5F60718");
		Host.until("the gift list", 5000, () -> categories().getChildCount() == 5);
		room.roomGiftBtn.performClick();
		categories().getChildAt(4).performClick();
		Host.until("the package grid", 3000, () -> find(RoomAHall.view(R.id.viewPager_gift), "金蛋") != null);
		GridView grid = find(RoomAHall.view(R.id.viewPager_gift), "金蛋");
		int egg = 0;
		// The loop ends because the wait above confirmed that the grid shows an egg cell. Its
		// index becomes both the position and the id of the item click.
		while (RoomAHall.find(grid.getChildAt(egg), "金蛋") == null) {
			egg++;
		}
		grid.performItemClick(grid.getChildAt(egg), egg, egg);
		// Sending the egg opens the popup for choosing an egg rather than sending it straight
		// away.
		RoomAHall.view(R.id.give_btn_txt).performClick();
		PopupWindow eggs = RoomAHall.popup();
		assertTrue(eggs.isShowing());
		eggs.getContentView().findViewById(R.id.egg2).performClick();
		// The award popup becomes the latest popup window. The egg popup's identity is compared so
		// the wait ends when the award appears.
		Host.until("the award", 5000, () -> RoomAHall.popup() != eggs);
		assertTrue(!eggs.isShowing());
		TextView first = (TextView) RoomAHall.popup().getContentView().findViewById(R.id.txt1);
		// The egg gives some of its contents, at least one.
		assertTrue(first.getText().toString(), first.getText().toString().matches("玫瑰X5|棒棒糖X20|烟花X1"));
	}

	/** The gift grid that shows an item named name. */
	private static GridView find(View v, String name) {
		if (v instanceof GridView && RoomAHall.find(v, name) != null) {
			return (GridView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = find(((ViewGroup) v).getChildAt(i), name);
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}
}
