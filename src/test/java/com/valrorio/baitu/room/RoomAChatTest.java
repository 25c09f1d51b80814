/*
 * Checks the chat input and the user action popup of a Room entered from the hall. The face
 * panel's GridView pages are found by walking the view tree, and tapping a face writes its code
 * into the input box. Sending text goes through the chat WebView as a JavaScript URL, and the more
 * panel's speaker item opens OpenUrlWebActivity with a link for the room. The popup tests call the
 * room's BaituRoomJs JavaScript interface directly, as the chat page would, to load a user list or
 * open the popup for one user. Which popup actions show depends on the user's guard level and the
 * flags passed to showActionPainToLive: mute or unmute for a guard over a user, guard and gift for
 * another target. Each test resets the server before entering the room as well as after it.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.activity.room.RoomWebJsInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat input with its faces and more panel, and the popup of actions on a user. */
@RunWith(RobolectricTestRunner.class)
public class RoomAChatTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/**
	 * Depth-first walk that adds every GridView under v in child order without looking inside a
	 * GridView, so out lists the face pages in the order the ViewPager holds them.
	 */
	private static void grids(View v, List<GridView> out) {
		if (v instanceof GridView) {
			out.add((GridView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				grids(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void faceGoesIntoInputAndIsSentToChat() {
		Host.resetServer();
		Room room = RoomAHall.enter("糖糖");
		RoomAHall.view(R.id.roomChatFaceBtn).performClick();
		Host.run(200);
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.room_chat_biaoqing_linear).getVisibility());
		List<GridView> pages = new ArrayList<GridView>();
		grids(RoomAHall.view(R.id.viewPager_bq), pages);
		GridView page1 = pages.get(0);
		// The item view is built from the adapter because the grid is not laid out; position 2 is
		// the third face.
		page1.performItemClick(page1.getAdapter().getView(2, null, page1), 2, 2);
		TextView input = (TextView) RoomAHall.view(R.id.inputEditText);
		// The third face (index 2) is written as its code, face3.
		assertEquals("[#face3#]", input.getText().toString());
		// setText replaces the face code with plain text before sending.
		input.setText("你好");
		assertEquals(View.VISIBLE, room.roomSendChatBtn.getVisibility());
		room.roomSendChatBtn.performClick();
		Host.run(200);
		// The message goes out as a JavaScript call on the chat WebView, with '0' as the first
		// argument.
		assertEquals("javascript:sendMessage('0', '你好');", shadowOf(room.roomChatWebView).getLastLoadedUrl());

		RoomAHall.view(R.id.roomChatMoreBtn).performClick();
		assertEquals(View.VISIBLE, RoomAHall.view(R.id.roomMoreLinearLayout).getVisibility());
		RoomAHall.view(R.id.roomChatMoreSpeaker).performClick();
		// Choosing the speaker hides the more panel.
		assertEquals(View.GONE, RoomAHall.view(R.id.roomMoreLinearLayout).getVisibility());
		Intent next = shadowOf(RoomAHall.hall).getNextStartedActivity();
		assertEquals(OpenUrlWebActivity.class.getName(), next.getComponent().getClassName());
		// The started activity's link names the room_send_laba action for room 20001.
		assertTrue(next.getStringExtra("link").contains("a=room_send_laba&rid=20001"));
	}

	/**
	 * Builds one user-list entry as JSON: usernum is 8800000 + uid, so uid 10002 gives 8810002;
	 * guard becomes the type field and canSend becomes can_sendmessage.
	 */
	private static String user(int uid, String nickname, int guard, int canSend) {
		return "{\"uid\":" + uid + ",\"usernum\":" + (8800000 + uid) + ",\"can_sendmessage\":" + canSend
				+ ",\"wealth_level\":1,\"viptype\":0,\"type\":" + guard + ",\"is_manager\":0,\"nickname\":\""
				+ nickname + "\",\"wealth\":1000}";
	}

	@Test
	public void topGuardMutesAndUnmutesUser() {
		Host.resetServer();
		// Enters as uid 10003 with the given key, so the user list below can mark this user as a
		// guard.
		Room room = RoomAHall.enter("糖糖", 10003, "F0E1D2C3B4A5968778695A4B3C2D1E0F");
		RoomWebJsInterface js = (RoomWebJsInterface) shadowOf(room.roomChatWebView).getJavascriptInterface("BaituRoomJs");
		// The list holds this user, 10003, with type 3 and user 10002 with type 0.
		js.setUserlist("[" + user(10003, "星星点灯", 3, 1) + "," + user(10002, "月亮船", 0, 1) + "]", "1", "5");
		Host.run(300);
		// The guard level of the user comes from the audience list's own row.
		RoomAHall.view(R.id.roomTab3).performClick();
		Host.run(500);
		ListView audience = (ListView) RoomAHall.view(R.id.roomUserlistView);
		for (int i = 0; i < audience.getAdapter().getCount(); i++) {
			// Each row is built by hand because room.shouhu is set only while the row for this
			// user is built.
			audience.getAdapter().getView(i, null, audience);
		}
		// shouhu now holds 3, the type from this user's own row.
		assertEquals(3, room.shouhu);
		// With the last argument "1", the popup shows the mute action and hides the unmute action.
		js.showActionPainToLive("10002", "月亮船", "0", "0", "1");
		Host.run(200);
		PopupWindow win = RoomAHall.popup();
		assertEquals(View.GONE, win.getContentView().findViewById(R.id.roomChatActionAllowTalk).getVisibility());
		win.getContentView().findViewById(R.id.roomChatActionJinyan).performClick();
		// A toast naming the user confirms the mute request went through.
		Host.until("the mute", 5000, () -> "已禁言 月亮船".equals(Host.toast()));
		// With the last argument "0", the same popup shows unmute and hides mute.
		js.showActionPainToLive("10002", "月亮船", "0", "0", "0");
		Host.run(200);
		assertEquals(View.GONE, win.getContentView().findViewById(R.id.roomChatActionJinyan).getVisibility());
		win.getContentView().findViewById(R.id.roomChatActionAllowTalk).performClick();
		Host.until("the unmute", 5000, () -> "已恢复发言 月亮船".equals(Host.toast()));
	}

	@Test
	public void userActionPopupSendsPrivateMessageOrGift() {
		Host.resetServer();
		// Entered without a uid or key, so this user has no guard level and the mute action stays
		// hidden.
		Room room = RoomAHall.enter("糖糖");
		RoomWebJsInterface js = (RoomWebJsInterface) shadowOf(room.roomChatWebView).getJavascriptInterface("BaituRoomJs");
		js.showActionPainToLive("10002", "月亮船", "0", "0", "1");
		Host.run(200);
		PopupWindow win = RoomAHall.popup();
		assertTrue(win.isShowing());
		assertEquals("月亮船", ((TextView) win.getContentView().findViewById(R.id.nickname)).getText().toString());
		assertEquals(View.GONE, win.getContentView().findViewById(R.id.roomChatActionJinyan).getVisibility());
		// The guard action is hidden for a target whose third argument is "0".
		assertEquals(View.GONE, win.getContentView().findViewById(R.id.roomChatActionShouhu).getVisibility());
		win.getContentView().findViewById(R.id.roomChatActionSiliao).performClick();
		Host.run(300);
		// Choosing private chat closes the popup and shows the target's nickname above the input.
		assertFalse(win.isShowing());
		assertEquals("月亮船", ((TextView) RoomAHall.view(R.id.roomChatShowNick)).getText().toString());
		((TextView) RoomAHall.view(R.id.inputEditText)).setText("悄悄话");
		room.roomSendChatBtn.performClick();
		Host.run(200);
		// A private message goes out through sendPrivateMessage with the target uid 10002.
		assertEquals("javascript:sendPrivateMessage('10002', '悄悄话');", shadowOf(room.roomChatWebView).getLastLoadedUrl());

		js.showActionPainToLive("30001", "糖糖", "1", "0", "1");
		Host.run(200);
		// With the third argument "1" the guard action shows for this target.
		assertEquals(View.VISIBLE, RoomAHall.popup().getContentView().findViewById(R.id.roomChatActionShouhu).getVisibility());
		RoomAHall.popup().getContentView().findViewById(R.id.roomChatActionGift).performClick();
		// Gift opens the gift window with the target's nickname.
		assertTrue(room.room_win_gift.isVisible());
		assertEquals("糖糖", ((TextView) RoomAHall.view(R.id.roomGiftShowNick)).getText().toString());
	}
}
