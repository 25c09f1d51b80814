/*
 * Checks the FM player that RadioActivity shows when a list row is tapped: playing, next and
 * previous around the list, liking and downloading from the player, and what the back key does.
 * Helpers read the player's title, click a player button and wait for a given title, and send a
 * full back key press. Tests check the list rows and server counts after player actions, so player
 * and list are checked against the same items. The back test follows the order in which back
 * closes things: player first, then the download panel, then the activity.
 */
package com.valrorio.baitu.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.utils.OtherUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The player opened from a row, its buttons, and back. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/**
	 * Throws if the player fragment has no view yet, so callers wait for the view before calling
	 * it.
	 */
	private static String title(RadioActivity radio) {
		return ((TextView) radio.fmPlayerFragment.getView().findViewById(R.id.textView_title)).getText().toString();
	}

	/**
	 * The expected title is also the label for the wait, so a timeout names the title that never
	 * showed.
	 */
	private static void press(final RadioActivity radio, int id, final String expected) {
		radio.fmPlayerFragment.getView().findViewById(id).performClick();
		Host.until(expected, 10000, () -> title(radio).equals(expected));
	}

	/** The back key pressed and let go. */
	private static void back(RadioActivity radio) {
		// A down and an up event are both sent, making a full key press.
		radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.run(300);
	}

	@Test
	public void rowPlaysAndNextPreviousWalkTheListAround() {
		final RadioActivity radio = Fm.open();
		ListView list = Fm.list(radio);
		Fm.tap(list, 0);
		// The wait first checks the fragment and its view, because title would throw before the
		// player exists.
		Host.until("the player", 10000, () -> radio.fmPlayerFragment != null && radio.fmPlayerFragment.getView() != null
				&& title(radio).equals("晚安白兔 第1期"));
		assertEquals("1", radio.fmPlayerFragment.current_id);
		// The server's page-1 list must report view_times 1521 once the play has been counted.
		Host.until("the play counted", 10000, () -> Fm.server("c=mobile&a=fm_list&page=1").contains("\"view_times\":\"1521\""));
		press(radio, R.id.imageView_next, "晚安白兔 第2期");
		// After next, the playing mark shows on row 1, the row of item 2.
		assertEquals(View.VISIBLE, Fm.row(list, 1).findViewById(R.id.iv_radio_playing).getVisibility());
		press(radio, R.id.imageView_pre, "晚安白兔 第1期");
		// Previous from the first item wraps to the last, item 5, at list position 4.
		press(radio, R.id.imageView_pre, "晚安白兔 第5期");
		assertEquals(4, radio.playingRadioId);
		// Next from the last item wraps back to the first.
		press(radio, R.id.imageView_next, "晚安白兔 第1期");
	}

	@Test
	public void likeAndDownloadFromThePlayer() {
		// Logging in first makes the like count under uid 10001, the uid used in the server query
		// below.
		Fm.login();
		final RadioActivity radio = Fm.open();
		Fm.tap(Fm.list(radio), 2);
		Host.until("the player", 10000, () -> radio.fmPlayerFragment.getView() != null
				&& title(radio).equals("晚安白兔 第3期"));
		final View like = radio.fmPlayerFragment.getView().findViewById(R.id.imageView_zan_layout);
		like.performClick();
		// The like button disables itself once the like is done.
		Host.until("the like", 10000, () -> !like.isEnabled());
		assertEquals(R.drawable.diantai_play_xihuan_hover,
				Fm.background(radio.fmPlayerFragment.getView().findViewById(R.id.imageView_zan)));
		assertTrue(Fm.server("c=mobile&a=fm_list&page=1&uid=10001").contains("\"fav_times\":\"41\""));
		radio.fmPlayerFragment.getView().findViewById(R.id.imageView_DL_layout).performClick();
		assertEquals("已经加入下载队列", ShadowToast.getTextOfLatestToast());
		final File file = new File(OtherUtils.getBaiTuFmDir() + "3.mp3");
		// Waits for 417 * 70 = 29190 bytes in 3.mp3.
		Host.until("the download", 15000, () -> file.length() == 417 * 70);
		// The FM list row for the same item shows its download button disabled too.
		assertFalse(Fm.row(Fm.list(radio), 2).findViewById(R.id.iv_dl_layout).isEnabled());
	}

	@Test
	public void backHidesThePlayerThenClosesTheDownloadsThenLeaves() {
		final RadioActivity radio = Fm.open();
		Fm.tap(Fm.list(radio), 0);
		Host.until("the player", 10000, () -> radio.fmPlayerFragment.isVisible());
		radio.findViewById(R.id.radio_dl_linear).performClick();
		// The download panel is opened on top of the player, so back has two things to close.
		Host.run(300);
		back(radio);
		assertFalse(radio.fmPlayerFragment.isVisible());
		assertEquals(View.VISIBLE, radio.findViewById(R.id.download_fragment_container).getVisibility());
		back(radio);
		assertEquals(View.GONE, radio.findViewById(R.id.download_fragment_container).getVisibility());
		// Two back presses leave the activity running; only the third finishes it.
		assertFalse(radio.isFinishing());
		back(radio);
		assertTrue(radio.isFinishing());
	}
}
