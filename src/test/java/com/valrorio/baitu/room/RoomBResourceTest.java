/*
 * Starts the hall and follows the gift zip resources for four gift ids. Each zip is saved at
 * getZipResPath and unpacked into its getBaiTuGifResDir folder, which must then hold an info file
 * and actor1/config.json. Each folder's info value for its id must equal the value the external
 * zip directory's info file gives for that id. A second test starts the app again from the splash
 * screen and compares modification times to show unchanged zips are kept. A third calls
 * checkOneResourceFile with a null list.
 */
package com.valrorio.baitu.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.activity.GuideSplashActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.base.ResourceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The hall downloads the gift effect zips that the host config lists and unpacks each one. */
@RunWith(RobolectricTestRunner.class)
public class RoomBResourceTest {
	/**
	 * Gift ids the host config is expected to list; the first two tests walk all four in this
	 * order.
	 */
	private static final int[] GIDS = {100063, 100071, 100075, 100080};

	@Test
	public void giftZipsAreDownloadedAndUnpacked() throws Exception {
		RoomBEnter.hall();
		// Done only when every gift folder has its info file, since nothing here fixes the order
		// in which the zips finish.
		Host.until("the gift zips", 20000, () -> {
			for (int gid : GIDS) {
				if (!new File(ResourceHelper.getBaiTuGifResDir(gid), "info").exists()) {
					return false;
				}
			}
			return true;
		});
		// The external info file is one JSON object keyed by gift id as a string, which is why the
		// lookups below use "" + gid.
		JSONObject zips = new JSONObject(new String(Files.readAllBytes(new File(ResourceHelper
				.getExternalZipResourceDir(), "info").toPath()), StandardCharsets.UTF_8).trim());
		for (int gid : GIDS) {
			assertTrue(new File(ResourceHelper.getZipResPath(gid)).length() > 0);
			assertTrue(new File(ResourceHelper.getBaiTuGifResDir(gid), "actor1/config.json").exists());
			JSONObject unpacked = new JSONObject(new String(Files.readAllBytes(new File(ResourceHelper
					.getBaiTuGifResDir(gid), "info").toPath()), StandardCharsets.UTF_8).trim());
			// Equal values tie each unpacked folder to the entry the list gave for the same id.
			assertEquals(zips.getString("" + gid), unpacked.getString("" + gid));
		}
	}
	@Test
	public void giftBeforeTheZipListIsLoadedWaits() {
		// A luxury gift in a room entered before the host config listed the zips: nothing to unpack yet.
		assertFalse(new ResourceHelper().checkOneResourceFile(GIDS[0], null));
	}

	@Test
	public void unchangedZipsAreNotFetchedAgain() throws Exception {
		RoomBEnter.hall();
		// Only the last id's info file is awaited before the zips' modification times are
		// recorded.
		final File last = new File(ResourceHelper.getBaiTuGifResDir(GIDS[GIDS.length - 1]), "info");
		Host.until("the gift zips", 20000, () -> last.exists());
		long[] stamps = new long[GIDS.length];
		for (int i = 0; i < GIDS.length; i++) {
			stamps[i] = new File(ResourceHelper.getZipResPath(GIDS[i])).lastModified();
		}
		// Waits just over a second so that any rewrite lands in a later second; some file systems
		// keep modification times only to the second.
		Thread.sleep(1100);
		// The app starts again: splash, then the hall checks the listed zips once more.
		Activity splash = Robolectric.buildActivity(GuideSplashActivity.class).setup().get();
		// The splash screen starts the hall itself; the test waits for that start intent and then
		// follows it into IndexActivity.
		Host.until("the hall", 10000, () -> shadowOf(splash).peekNextStartedActivity() != null);
		Host.follow(splash, IndexActivity.class);
		Host.run(3000);
		for (int i = 0; i < GIDS.length; i++) {
			// An unchanged time for each zip means none was written again on the second start.
			assertEquals(stamps[i], new File(ResourceHelper.getZipResPath(GIDS[i])).lastModified());
		}
	}
}
