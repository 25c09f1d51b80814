/*
 * Checks entering a Room from the hall's hot list and leaving it by its left button or by pressing
 * back twice. Entry is checked by the room id, an SDLActivity log line that ends with the room's
 * stream address, the chat WebView's JavaScript interface and the hall views the room hides.
 * Leaving is checked by the room fragment being gone, the hall list showing the anchor again, the
 * chat WebView being emptied and the hall's local file service no longer reporting the room.
 * inRoom reads the service's private isRoom flag through reflection, so it depends on that field's
 * name.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Field;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.activity.room.RoomWebJsInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Into a room from the hall's hot list, and back out. */
@RunWith(RobolectricTestRunner.class)
public class RoomAEnterTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	@Test
	public void roomFromHotListPlaysVideoAndLoadsChat() {
		Host.resetServer();
		// Old log lines are cleared so only lines written while entering this room are scanned.
		ShadowLog.clear();
		Room room = RoomAHall.enter("糖糖");
		assertEquals(20001, room.m_rid);
		boolean played = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDLActivity")) {
			// Any SDLActivity line ending with the stream address for room 20001 counts as
			// playback started.
			played |= item.msg.endsWith("rtmp://live.example:1935/stream/20001");
		}
		assertTrue(played);
		assertTrue(shadowOf(room.roomChatWebView).getJavascriptInterface("BaituRoomJs") instanceof RoomWebJsInterface);
		// The audience tab shows "-" before any user list has arrived.
		assertEquals("观众(-)", room.roomTab3Txt.getText().toString());
		// The room covers the hall: its list and tab bar are hidden.
		assertEquals(View.GONE, RoomAHall.hall.findViewById(R.id.live_hall_footer_linear).getVisibility());
		assertEquals(View.GONE, RoomAHall.hall.findViewById(R.id.layout_fragment_containor).getVisibility());
	}

	@Test
	public void leaveButtonGoesBackToHallAndReportsOutOfRoom() throws Exception {
		Host.resetServer();
		Room room = RoomAHall.enter("糖糖");
		assertTrue(inRoom());
		RoomAHall.fragment().getView().findViewById(R.id.leftButton).performClick();
		Host.run(500);
		assertNull(RoomAHall.fragment());
		assertNotNull(RoomAHall.find(RoomAHall.hall.getWindow().getDecorView(), "糖糖"));
		// Leaving loads empty data into the chat WebView.
		assertEquals("", shadowOf(room.roomChatWebView).getLastLoadDataWithBaseURL().data);
		assertFalse(inRoom());
	}

	@Test
	public void backTwiceLeavesRoomBackOnceOnlyWarns() throws Exception {
		Host.resetServer();
		RoomAHall.enter("糖糖");
		// Only ACTION_DOWN is sent; the first press just shows the warning toast and leaves the
		// room open.
		RoomAHall.hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(200);
		assertNotNull(RoomAHall.fragment());
		assertEquals(RoomAHall.hall.getString(R.string.please_again_click_exit_room), Host.toast());
		// A second press leaves the room but does not finish the hall activity.
		RoomAHall.hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(500);
		assertNull(RoomAHall.fragment());
		assertEquals(View.VISIBLE, RoomAHall.hall.findViewById(R.id.layout_fragment_containor).getVisibility());
		assertFalse(RoomAHall.hall.isFinishing());
		assertFalse(inRoom());
	}

	/** What the online report tells the server: in the room (wid 2) or not. */
	private static boolean inRoom() throws Exception {
		// Fails at once if the service is missing; a missing isRoom field throws
		// NoSuchFieldException instead.
		Object service = RoomAHall.hall.getLocalFileService();
		assertNotNull(service);
		Field f = service.getClass().getDeclaredField("isRoom");
		f.setAccessible(true);
		return f.getBoolean(service);
	}
}
