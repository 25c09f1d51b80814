/*
 * Calls the room's BaituRoomJs bridge methods directly, as the chat page would, and checks what
 * the room shows in response. It covers the audience count, the unread badge, the host's nickname,
 * calls back into the page, the chat input, the coin balance, the follow button and launching a
 * game. The room applies several calls only after a short run of the looper, so assertions follow
 * Host.run.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.activity.room.RoomWebJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls the chat page makes on its BaituRoomJs bridge, and the room's answers. */
@RunWith(RobolectricTestRunner.class)
public class RoomBBridgeTest {
	@Test
	public void chatPageDrivesTheRoom() {
		final IndexActivity index = RoomBEnter.hall();
		Room room = RoomBEnter.enter(index, "糖糖");
		RoomWebJsInterface js = RoomBEffectTest.bridge(room);

		js.updateUserNum("128");
		js.atShowMsg();
		js.atShowMsg();
		js.setLiverNick("30001", "糖糖");
		// js quotes its argument into a javascript: URL. The Java text it's \ ok becomes
		// showMessage('it\'s \\ ok'), with the quote and the backslash both escaped.
		js.js("chat", "showMessage", "it's \\ ok");
		Host.run(300);
		assertEquals("观众(128)", room.roomTab3Txt.getText().toString());
		assertTrue(room.badgenumView.isShown());
		// Two atShowMsg calls give a badge count of 2.
		assertEquals(2, room.badgenumView.getBadgeCount());
		assertEquals("糖糖", ((TextView) index.findViewById(R.id.roomGiftShowNick)).getText().toString());
		assertEquals("javascript:showMessage('it\\'s \\\\ ok')", shadowOf(room.roomChatWebView).getLastLoadedUrl());

		index.findViewById(R.id.roomTab2).performClick();
		// Opening the private-chat tab hides the badge.
		assertEquals(View.GONE, room.badgenumView.getVisibility());

		room.room_win_chat_input.inputEditText.setText("你好");
		js.resetInput();
		js.updateCoins("700", "0");
		// 700 under "0" and then 300 under "1" leave 1000 shown, so the second call added to the
		// balance instead of replacing it.
		js.updateCoins("300", "1");
		Host.run(300);
		assertEquals("", room.room_win_chat_input.inputEditText.getText().toString());
		assertEquals("1000", ((TextView) index.findViewById(R.id.userCoins)).getText().toString());

		js.hideFavBtn();
		Host.run(300);
		assertEquals(View.GONE, room.roomFavBtn.getVisibility());
		js.showFavBtn();
		Host.run(300);
		assertEquals(View.VISIBLE, room.roomFavBtn.getVisibility());

		js.goToGame("car");
		Host.run(300);
		Intent game = shadowOf(index).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// The game name is passed to GameActivity as the game_type extra.
		assertEquals("car", game.getStringExtra("game_type"));
	}
}
