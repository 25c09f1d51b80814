/*
 * Starts a sound through the room page's script bridge and waits for the file to be downloaded. It
 * then reads the private SoundPool inside room_music and checks that the cached file was played.
 * The cache file is named by OtherUtils.md5_code of the URL inside getBaiTuPathDir. That lets the
 * test know the path before the download begins.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.base.WebAppInterface;
import com.valrorio.baitu.utils.OtherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;

/** A page asks for a sound; the room downloads it once, keeps it a day and plays it. */
@RunWith(RobolectricTestRunner.class)
public class RoomBMusicTest {
	@Test
	public void pageSoundIsDownloadedCachedAndPlayed() throws Exception {
		final IndexActivity index = RoomBEnter.hall();
		Room room = RoomBEnter.enter(index, "糖糖");
		// The object registered on the chat WebView under the name BaituJs is called directly, as
		// a page script would call it.
		WebAppInterface page = (WebAppInterface) shadowOf(room.roomChatWebView).getJavascriptInterface("BaituJs");
		String url = "http://static.cdn.example/flash/haliluya.mp3";
		final File cached = new File(OtherUtils.getBaiTuPathDir(), OtherUtils.md5_code(url));
		page.startMusic(url, 0);
		// The file counts as downloaded once it has any length; the test gives it up to 8000 ms.
		Host.until("the sound file", 8000, () -> cached.length() > 0);
		Host.run(500);
		// soundPool is private to room_music's class, so reflection with setAccessible is how the
		// test reaches the pool whose plays it checks.
		Field field = room.room_music.getClass().getDeclaredField("soundPool");
		field.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(room.room_music));
		// The device's decoder reports the file loaded.
		pool.notifyPathLoaded(cached.getAbsolutePath(), true);
		// Lets the load callback run before asserting that the cached file's path, not the URL, is
		// the one that was played.
		Host.run(200);
		assertTrue(pool.wasPathPlayed(cached.getAbsolutePath()));
	}
}
