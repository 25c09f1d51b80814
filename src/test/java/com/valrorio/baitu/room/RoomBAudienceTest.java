/*
 * Hands audience lists to a room through its BaituRoomJs bridge, as the chat page would, and
 * checks the audience tab and the guard tab. One test uses the live room 20001 and removes a user
 * to see the count fall. The other jumps to room 20004 through the BaituJs bridge and expects
 * exactly the two users it was given and an empty guard list. Rows are built by hand so that each
 * row's binding code runs under the test.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.activity.room.RoomWebJsInterface;
import com.valrorio.baitu.base.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat page hands over the audience; tab 3 lists it, and the guard tab lists the room's guards. */
@RunWith(RobolectricTestRunner.class)
public class RoomBAudienceTest {
	/**
	 * Builds one user's JSON. usernum is 8800000 + uid, so 10001 gives 8810001, and wealth is the
	 * level times 10000, so level 3 gives 30000. The guard argument is written as type.
	 */
	private static String user(int uid, String nickname, int wealthLevel, int vip, int guard) {
		return "{\"uid\":" + uid + ",\"usernum\":" + (8800000 + uid) + ",\"can_sendmessage\":1,\"wealth_level\":"
				+ wealthLevel + ",\"viptype\":" + vip + ",\"type\":" + guard + ",\"is_manager\":0,\"nickname\":\""
				+ nickname + "\",\"wealth\":" + wealthLevel * 10000 + "}";
	}

	/** Builds every row as the list does when it shows them. */
	private static void rows(ListView list) {
		// Each row is built and then dropped, so an exception thrown while binding any row fails
		// the test.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.getView(i, null, list);
		}
	}

	@Test
	public void audienceAndGuardLists() {
		final IndexActivity index = RoomBEnter.hall();
		final Room room = RoomBEnter.enter(index, "糖糖");
		RoomWebJsInterface js = RoomBEffectTest.bridge(room);
		js.setUserlist("[" + user(10001, "小白兔", 3, 1, 1) + "," + user(10002, "月亮船", 2, 0, 0) + ","
				+ user(10003, "星星点灯", 5, 2, 3) + "]", "1", "5");
		Host.run(300);
		index.findViewById(R.id.roomTab3).performClick();
		Host.run(500);
		String tab = room.roomTab3Txt.getText().toString();
		// The pattern pins only the hundreds digit; 观众(612) would match, for example.
		assertTrue(tab, tab.matches("观众\\(6\\d\\d\\)"));
		ListView audience = (ListView) index.findViewById(R.id.roomUserlistView);
		// The list holds 50 rows although only three users were handed over in this call.
		assertEquals(50, audience.getAdapter().getCount());
		rows(audience);

		js.setUserOffline(user(10002, "月亮船", 2, 0, 0));
		Host.run(300);
		// After one user goes offline, the shown count has moved into the 400s.
		assertTrue(room.roomTab3Txt.getText().toString().matches("观众\\(4\\d\\d\\)"));

		index.findViewById(R.id.userlistShouhuLinearLayout).performClick();
		final ListView guards = (ListView) index.findViewById(R.id.roomUserlistShouhuView);
		// The guard count is filled in asynchronously, so the test waits for it before reading the
		// guard list.
		Host.until("the guards", 5000, () -> "2".equals(((TextView) index.findViewById(R.id.userlistShouhuTxt))
				.getText().toString()));
		assertEquals(2, guards.getAdapter().getCount());
		rows(guards);
	}
	@Test
	public void offlineRoomListsItsRealAudienceAndNoGuards() {
		final IndexActivity index = RoomBEnter.hall();
		final Room room = RoomBEnter.enter(index, "糖糖");
		((WebAppInterface) shadowOf(room.roomChatWebView).getJavascriptInterface("BaituJs")).JumpToRoom("20004");
		// The jump completes asynchronously; m_rid shows when the room has switched.
		Host.until("room 20004", 5000, () -> room.m_rid == 20004);
		RoomBEffectTest.bridge(room).setUserlist("[" + user(10001, "小白兔", 3, 1, 0) + "," + user(10002, "月亮船", 2, 0, 0)
				+ "]", "0", "0");
		Host.run(300);
		index.findViewById(R.id.roomTab3).performClick();
		Host.run(500);
		// In this room the tab shows exactly the number of users handed over.
		assertEquals("观众(2)", room.roomTab3Txt.getText().toString());
		assertEquals(2, ((ListView) index.findViewById(R.id.roomUserlistView)).getAdapter().getCount());

		index.findViewById(R.id.userlistShouhuLinearLayout).performClick();
		// With no guards, the empty view and the buy entry are shown instead of a list.
		Host.until("no guards", 5000, () -> index.findViewById(R.id.noShouhu).isShown());
		assertTrue(index.findViewById(R.id.buyShouhu).isShown());
	}
}
