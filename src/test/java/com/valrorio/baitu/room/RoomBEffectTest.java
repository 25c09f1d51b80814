/*
 * Feeds gift and award messages to a room through its BaituRoomJs bridge and waits for the
 * matching renderer over the video to start playing. A plain gift uses CommonGiftRender, a 520
 * gift ShapeRender, an award AwardRender and fireworks ActorRender. Another test counts the plain
 * gift's draw threads to check that leaving the room stops them. The width calculation used for
 * effects is checked on its own with a worked number. bridge and find are shared with the other
 * room tests.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.activity.room.RoomWebJsInterface;
import com.valrorio.baitu.activity.room.frameAnimation.ActorRender;
import com.valrorio.baitu.activity.room.frameAnimation.AwardRender;
import com.valrorio.baitu.activity.room.frameAnimation.CommonGiftRender;
import com.valrorio.baitu.activity.room.frameAnimation.FrameAnimUtils;
import com.valrorio.baitu.activity.room.frameAnimation.ShapeRender;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The chat page reports gifts and awards; the room plays the matching effect over the video. */
@RunWith(RobolectricTestRunner.class)
public class RoomBEffectTest {
	/**
	 * Returns the object the chat web view registered under BaituRoomJs, so tests can call its
	 * methods as the page would.
	 */
	static RoomWebJsInterface bridge(Room room) {
		return (RoomWebJsInterface) shadowOf(room.roomChatWebView).getJavascriptInterface("BaituRoomJs");
	}

	/**
	 * Searches depth-first in child order, checking the root itself first, and returns the first
	 * view of the given type, or null.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a gift message from a sender nickname, a gift id and a count.
	 */
	private static String gift(int gid, int count) {
		return "{\"user_data\":{\"nickname\":\"小白兔\"},\"gift_info\":{\"count\":" + count + ",\"gid\":" + gid + "}}";
	}

	@Test
	public void effectWidthScalesToTheScreen() throws Exception {
		// 300 wide on a 1080 screen is 200 on a 720 one.
		assertEquals(200, FrameAnimUtils.calWidthFromJson(new JSONObject("{\"base\":{\"w\":300,\"m\":1080}}"), 720));
	}

	@Test
	public void giftsAndAwardsPlayTheirEffects() {
		final IndexActivity index = RoomBEnter.hall();
		Room room = RoomBEnter.enter(index, "糖糖");
		RoomWebJsInterface js = bridge(room);
		final View effects = index.findViewById(R.id.widget_frameAnimView);

		js.js("gift_show", "showGiftFromServer", gift(101, 10));
		Host.until("the plain gift", 10000, () -> find(effects, CommonGiftRender.class) != null
				&& find(effects, CommonGiftRender.class).isPlaying());

		js.js("gift_show", "showGiftFromServer", gift(102, 520));
		Host.until("the heart of 520", 10000, () -> find(effects, ShapeRender.class).isPlaying());

		js.js("gift_show", "showAwardMessageFromServer", "{\"i\":500,\"award_data\":3,\"user_data\":{\"nickname\":\"小白兔\"}}");
		Host.until("the award", 10000, () -> find(effects, AwardRender.class).isPlaying());

		js.js("gift_show", "showGiftFireworksEffects", "");
		// Fireworks get the longest wait of the four effects.
		Host.until("the fireworks", 20000, () -> find(effects, ActorRender.class).isPlaying());
		// Background music has been set up by the time the fireworks play.
		assertTrue(room.room_music != null);
	}
	/** The gift draw threads that run now, other than those in before. */
	private static Set<Thread> drawing(Set<Thread> before) {
		Set<Thread> out = new HashSet<Thread>();
		// getAllStackTraces lists every live thread in the JVM. Excluding the before set leaves
		// only the draw threads started during this test.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof CommonGiftRender.DrawThread && t.isAlive() && !before.contains(t)) {
				out.add(t);
			}
		}
		return out;
	}

	@Test
	public void leavingTheRoomStopsTheGiftDrawing() {
		final IndexActivity index = RoomBEnter.hall();
		Room room = RoomBEnter.enter(index, "糖糖");
		// A snapshot of draw threads already running, so threads left over from before are not
		// counted as this gift's.
		final Set<Thread> before = drawing(new HashSet<Thread>());
		bridge(room).js("gift_show", "showGiftFromServer", gift(101, 10));
		Host.until("the plain gift", 10000, () -> !drawing(before).isEmpty());
		index.findViewById(R.id.leftButton).performClick();
		// Leaving the room must end this gift's draw threads within 3 s.
		Host.until("the drawing to stop", 3000, () -> drawing(before).isEmpty());
	}
}
