/*
 * Checks the free-flower button in a room. A tap before the timer has run shows a waiting popup.
 * After five minutes of main-looper time the flowers can be taken. A take the server fails shows a
 * retry toast and keeps the offer, and a successful take adds ten flowers to the package and hides
 * the offer.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Free red flowers, once every five minutes, ten a take, into the package. */
@RunWith(RobolectricTestRunner.class)
public class RoomBFlowerTest {

	@Test
	public void flowersAfterFiveMinutes() {
		final IndexActivity index = RoomBEnter.hall();
		Room room = RoomBEnter.enter(index, "糖糖");
		final View flower = index.findViewById(R.id.get_flower);
		Host.until("the flower", 5000, () -> flower.isShown());

		flower.performClick();
		Host.run(200);
		// A tap before the five minutes have passed opens a waiting popup rather than asking the
		// server.
		PopupWindow wait = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(wait != null && wait.isShowing());
		wait.dismiss();

		// idleFor advances the main looper's clock by five minutes and runs the delayed tasks that
		// fall due, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(index.findViewById(R.id.flower_txt).isShown());
		// A failed take can be tried again.
		Host.resetServer("?down=getfreeflowers");
		flower.performClick();
		Host.until("the failure", 5000, () -> "领取失败,请重试！".equals(Host.toast()));
		// Back to normal answers, so the same offer can be taken on the next tap.
		Host.resetServer();
		flower.performClick();
		Host.until("the flowers", 5000, () -> ShadowToast.getLatestToast() != null
				&& "成功领取10朵小红花，请到包裹中查收！".equals(Host.toast()));
		// A successful take hides the take-flowers text again.
		assertEquals(View.GONE, index.findViewById(R.id.flower_txt).getVisibility());
	}
}
