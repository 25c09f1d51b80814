/*
 * Checks three overlays that the room drives from page calls. A fly screen is added to the feiping
 * layout and removed once it has crossed. A laba banner shows its text and, when clicked, moves
 * the same Room to the room id it was given. The paodao surface draws the server's last rich gift
 * and then one reported through the bridge. Drawn text is read by drawing a view onto a Canvas
 * that only records drawText calls.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.room.LabaView;
import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.activity.room.RoomWebJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Fly screens cross the video, a laba banner leads to its room, the paodao ticker shows rich gifts. */
@RunWith(RobolectricTestRunner.class)
public class RoomBTickerTest {
	/** The texts a view draws. */
	static String drawn(View view) {
		final List<String> texts = new ArrayList<String>();
		// Each drawText call is caught and its trimmed text kept, and nothing is really painted.
		// The result is the list's toString, so callers test it with contains.
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text.trim());
			}
		});
		return texts.toString();
	}

	@Test
	public void flyScreenCrossesAndLeaves() {
		final IndexActivity index = RoomBEnter.hall();
		Room room = RoomBEnter.enter(index, "糖糖");
		final AbsoluteLayout feiping = (AbsoluteLayout) index.findViewById(R.id.feiping);
		RoomBEffectTest.bridge(room).js("gift_show", "showFlyScreenFromServer",
				"{\"content\":\"晚上好\",\"user_data\":{\"nickname\":\"小白兔\"}}");
		// First exactly one child appears. The second wait has a much longer limit and lasts until
		// the fly screen has gone across and been removed.
		Host.until("the fly screen", 3000, () -> feiping.getChildCount() == 1);
		Host.until("the fly screen to cross", 30000, () -> feiping.getChildCount() == 0);
	}

	@Test
	public void labaShowsAndLeadsToItsRoom() {
		final IndexActivity index = RoomBEnter.hall();
		final Room room = RoomBEnter.enter(index, "糖糖");
		// The arguments are the target room id, the sender's nickname and the message. The banner
		// text joins the last two with a colon, as asserted below.
		RoomBEffectTest.bridge(room).showLaba("20002", "小白兔", "快来小鹿的房间");
		Host.run(300);
		LinearLayout laba = (LinearLayout) index.findViewById(R.id.laba_linear);
		assertTrue(laba.isShown());
		LabaView view = RoomBEffectTest.find(laba, LabaView.class);
		assertEquals("小白兔:快来小鹿的房间", view.getText().toString());
		laba.performClick();
		// The click changes the room in place, so the same Room object's m_rid is polled until it
		// holds the banner's room id.
		Host.until("room 20002", 5000, () -> room.m_rid == 20002);
	}

	@Test
	public void paodaoShowsTheLastRichGiftThenANewOne() {
		final IndexActivity index = RoomBEnter.hall();
		final Room room = RoomBEnter.enter(index, "糖糖");
		// Before any bridge call, the paodao already draws the rich gift the server sent on
		// entering the room.
		Host.until("the server's paodao", 5000, () -> drawn(room.paodaoSurfaceView).contains("星星点灯"));
		assertTrue(drawn(room.paodaoSurfaceView).contains("烟花x1"));
		// The gift name and giftnum from this payload are drawn joined with an x, as the check
		// below expects.
		RoomBEffectTest.bridge(room).js("video", "videoShowRichGift", "{\"time\":\"20:15\",\"nickname\":\"小白兔\","
				+ "\"tnickname\":\"糖糖\",\"img\":\"http://203.0.113.10/muploads/gift/mobile1gift100080.png\",\"giftname\":\"跑车\",\"giftnum\":2}");
		Host.run(300);
		String shown = drawn(room.paodaoSurfaceView);
		assertTrue(shown, shown.contains("小白兔") && shown.contains("跑车x2"));
	}
}
