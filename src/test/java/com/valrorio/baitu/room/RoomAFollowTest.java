/*
 * Drives a room's follow button against the stub server. A follow that succeeds hides the button,
 * and the room then appears in the hall's follow list. A follow made under a uid the server does
 * not know shows a failure toast and leaves the button in place. Each test enters as a new guest
 * through RoomAHall and resets the server at both start and end, so a follow made in one test is
 * not seen by the next.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.room.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Following a room, which the hall's follow list then shows; and a follow the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class RoomAFollowTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	@Test
	public void followedRoomShowsInHallFollowList() {
		Host.resetServer();
		final Room room = RoomAHall.enter("糖糖");
		// The button is checked again after the click, so the test waits until the room has first
		// made it visible.
		Host.until("the follow button", 5000, () -> room.roomFavBtn.getVisibility() == View.VISIBLE);
		room.roomFavBtn.performClick();
		Host.until("the follow", 5000, () -> "关注成功".equals(Host.toast()));
		// GONE rather than INVISIBLE: after a successful follow the button takes no space in the
		// layout.
		assertEquals(View.GONE, room.roomFavBtn.getVisibility());
		// leftButton leaves the room for the hall, and the 300 ms run lets the hall settle before
		// its follow-list entry is tapped.
		RoomAHall.fragment().getView().findViewById(R.id.leftButton).performClick();
		Host.run(300);
		RoomAHall.hall.findViewById(R.id.top_my_concern_linear).performClick();
		// RoomAHall.find looks at shown views only, so the name must be visible in the follow
		// list, not just present in the view tree.
		Host.until("the followed room", 8000, () -> RoomAHall.find(RoomAHall.hall.getWindow().getDecorView(), "糖糖") != null);
	}

	@Test
	public void refusedFollowKeepsButton() {
		Host.resetServer();
		final Room room = RoomAHall.enter("糖糖");
		Host.until("the follow button", 5000, () -> room.roomFavBtn.getVisibility() == View.VISIBLE);
		// A user the server does not know: it answers result 1.
		PreferenceManager.getDefaultSharedPreferences(RoomAHall.hall).edit().putInt("baitu_login_user_uid", 99999).commit();
		room.roomFavBtn.performClick();
		Host.until("the refusal", 5000, () -> "关注失败，请重试".equals(Host.toast()));
		// After the refusal the button is still VISIBLE, unlike the GONE asserted after a
		// successful follow.
		assertEquals(View.VISIBLE, room.roomFavBtn.getVisibility());
	}
}
