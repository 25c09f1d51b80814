/*
 * Checks the room's screen furniture once a guest has entered through RoomAHall. Tapping the video
 * header toggles a room-info header; the four tabs switch between public chat, private chat,
 * audience list and more panel; the more panel opens the fans popup and the recharge page. The tab
 * tests read the last URL loaded into the chat web view, because the chat tabs switch by running
 * javascript in the same page rather than loading a new one. The recharge test then replays the
 * recharge result into the hall and checks that the chat page is loaded again.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RechargeWebActivity;
import com.valrorio.baitu.activity.room.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video header, the four tabs and the more panel of a room. */
@RunWith(RobolectricTestRunner.class)
public class RoomAPanelsTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	@Test
	public void videoHeaderShowsRoomInfoAndHidesAgain() {
		Host.resetServer();
		RoomAHall.enter("糖糖");
		// The flower button shows while the info header is hidden, and is swapped out while the
		// header shows.
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.get_flower).getVisibility());
		RoomAHall.view(R.id.vedio_top_view).performClick();
		// The title is filled in asynchronously with the room's details, so the test waits for it
		// before checking the rest of the header.
		Host.until("the room info", 5000, () -> RoomAHall.text(R.id.title).equals("糖糖"));
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.back_title).getVisibility());
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.room_info_view).getVisibility());
		assertEquals(View.GONE, RoomAHall.view(R.id.get_flower).getVisibility());
		// The flower count comes from the stub server's data for this room, with its unit
		// appended.
		assertEquals("520朵", RoomAHall.text(R.id.room_flower_txt_num));
		assertTrue(RoomAHall.text(R.id.open_state).startsWith("开播："));
		// A second tap on the same view hides the header again and brings back the flower button.
		RoomAHall.view(R.id.vedio_top_view).performClick();
		assertEquals(View.GONE, RoomAHall.view(R.id.back_title).getVisibility());
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.get_flower).getVisibility());
	}

	@Test
	public void tabsSwitchChatUserListAndMore() {
		Host.resetServer();
		Room room = RoomAHall.enter("糖糖");
		RoomAHall.view(R.id.roomTab2).performClick();
		// The private-chat tab runs a script in the existing chat page, so the page's state is
		// kept.
		assertEquals("javascript:showSiliao()", shadowOf(room.roomChatWebView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.roomTab2Line).getVisibility());
		RoomAHall.view(R.id.roomTab3).performClick();
		// The audience tab's visibility changes are checked only after posted work has run.
		Host.run(300);
		assertEquals(View.GONE, room.roomChatWebView.getVisibility());
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.roomUserlistLinearLayout).getVisibility());
		assertEquals(View.GONE, RoomAHall.view(R.id.roomChatBottom).getVisibility());
		RoomAHall.view(R.id.roomTab4).performClick();
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.roomMoreContent).getVisibility());
		// The more tab hides the audience list that the previous tab showed.
		assertEquals(View.GONE, RoomAHall.view(R.id.roomUserlistLinearLayout).getVisibility());
		RoomAHall.view(R.id.roomTab1).performClick();
		assertEquals("javascript:showGongliao()", shadowOf(room.roomChatWebView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, room.roomChatWebView.getVisibility());
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.roomChatBottom).getVisibility());
	}

	@Test
	public void morePanelOpensFansPopupAndRecharge() {
		Host.resetServer();
		RoomAHall.enter("糖糖");
		RoomAHall.view(R.id.roomTab4).performClick();
		RoomAHall.view(R.id.roomMoreFans).performClick();
		Host.run(300);
		assertTrue(RoomAHall.popup().isShowing());
		RoomAHall.popup().dismiss();
		RoomAHall.view(R.id.roomMorePay).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so the same intent is
		// replayed to the hall below.
		Intent next = shadowOf(RoomAHall.hall).getNextStartedActivity();
		assertEquals(RechargeWebActivity.class.getName(), next.getComponent().getClassName());
		// 20001 is the rid of the room the hall lists as 糖糖.
		assertEquals(20001, next.getIntExtra("rid", 0));
		// Back from recharging, the chat page loads again.
		shadowOf(RoomAHall.hall).receiveResult(next, Activity.RESULT_OK, new Intent());
		Host.run(200);
		String chat = shadowOf(RoomAHall.fragment().getRoomObject().roomChatWebView).getLastLoadedUrl();
		// A new guest's uid is given out at run time, so it is read from preferences rather than
		// fixed in the test.
		int uid = PreferenceManager.getDefaultSharedPreferences(RoomAHall.hall).getInt("baitu_login_user_uid", 0);
		assertTrue(chat, chat.startsWith(Host.STUB + "/?c=mobile_web&a=roomwin_chat&"));
		assertTrue(chat, chat.contains("&rid=20001&uid=" + uid + "&"));
	}
}
