/*
 * Drives RadioActivity under Robolectric to check how FM items are downloaded from list rows, how
 * the download panel's downloading and finished lists behave, and how finished items play. Helpers
 * find a DownloadManager task by FM id, write zero-filled files into the FM download folder, and
 * reach a panel fragment's list by its tag. All tests share the DownloadManager singleton and the
 * download folder, so a file written before a tap changes what the tap does. A click is followed
 * by Host.run or Host.until before anything is asserted, because the downloads and list updates
 * the tests check land after the click returns.
 */
package com.valrorio.baitu.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;
import com.valrorio.baitu.utils.OtherUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Downloading from a row, the download panel, and playing a downloaded item. */
@RunWith(RobolectricTestRunner.class)
public class RadioDownloadTest {
	@After
	public void tearDown() {
		// JUnit runs this after each test, whether the test passed or failed.
		Host.resetServer();
	}

	/**
	 * Scans every task the manager holds and returns the first whose FM id equals id, or null when
	 * none matches; the panel test relies on that null once a download is deleted.
	 */
	private static DownloadInfo task(String id) {
		for (DownloadInfo info : DownloadManager.getInstance(RuntimeEnvironment.getApplication()).getAllTask()) {
			if (info.getFmId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Makes the FM download folder if needed and writes length zero bytes under name, so a test
	 * can put a file where a download would land before it taps a row. For example,
	 * onDisk("3.mp3", 7) leaves a 7-byte file, and a later length of 7 shows nothing was fetched
	 * over it.
	 */
	private static File onDisk(String name, int length) throws Exception {
		File dir = new File(OtherUtils.getBaiTuFmDir());
		// mkdirs returns false when the folder already exists; that is fine here, so the result is
		// not checked.
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[length]);
		out.close();
		return file;
	}

	private static ListView panelList(RadioActivity radio, String tag) {
		// Finds the panel fragment by tag and then its download_list; this throws if the fragment
		// is not yet added or has no view, so callers open the panel and let Host run first.
		return (ListView) radio.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.download_list);
	}

	/** The first row of a panel list, once it shows. */
	private static View first(RadioActivity radio, String tag) {
		final ListView list = panelList(radio, tag);
		// The label's item count and height are read once, when first is called, so a failure
		// message shows the list as it was before the wait began.
		Host.until("a row of " + tag + " (" + list.getAdapter().getCount() + " items, height " + list.getHeight() + ")",
				3000, () -> list.getChildCount() > 0);
		// Child 0 is the first row on screen, which matches adapter position 0 only while the list
		// has not been scrolled.
		return list.getChildAt(0);
	}

	@Test
	public void rowDownloadsTheItemAndCountsIt() {
		RadioActivity radio = Fm.open();
		// iv_dl_layout is the row's download button; row 0 is the item with FM id "1".
		View button = Fm.row(Fm.list(radio), 0).findViewById(R.id.iv_dl_layout);
		button.performClick();
		assertEquals("已经加入下载队列", ShadowToast.getTextOfLatestToast());
		// The button is disabled as soon as the click returns, before any byte arrives, so the
		// same item cannot be queued twice.
		assertFalse(button.isEnabled());
		// The row is looked up in the list again to check the icon the list now shows for the
		// queued item.
		assertEquals(R.drawable.diantai_list_icon_gou, Fm.background(Fm.row(Fm.list(radio), 0).findViewById(R.id.iv_dl)));
		final File file = new File(OtherUtils.getBaiTuFmDir() + "1.mp3");
		// Both checks are needed: the file reaching 417 * 50 = 20850 bytes and the task reaching
		// state 3, the state an item already on disk is recorded with.
		Host.until("the download", 15000, () -> file.length() == 417 * 50 && task("1").getState() == 3);
		// The server's page-1 list must now report download_times 41 for the item.
		assertTrue(Fm.server("c=mobile&a=fm_list&page=1").contains("\"download_times\":\"41\""));
	}

	@Test
	public void itemAlreadyOnDiskIsRecordedAsDownloadedNotFetched() throws Exception {
		RadioActivity radio = Fm.open();
		// The file is written before the tap, so the tap finds it already on disk.
		File file = onDisk("3.mp3", 7);
		Fm.row(Fm.list(radio), 2).findViewById(R.id.iv_dl_layout).performClick();
		assertEquals("已经下载完成", ShadowToast.getTextOfLatestToast());
		// State 3 is set while the click is handled; no wait comes before this check.
		assertEquals(3, task("3").getState());
		Host.run(500);
		// After 500 of Host.run the file is still 7 bytes, so no download ran over it.
		assertEquals(7, file.length());
		// The server's download count is raised even though nothing was fetched.
		assertTrue(Fm.server("c=mobile&a=fm_list&page=1").contains("\"download_times\":\"18\""));
	}

	@Test
	public void panelPausesResumesListsAndDeletesDownloads() {
		final RadioActivity radio = Fm.open();
		Fm.row(Fm.list(radio), 4).findViewById(R.id.iv_dl_layout).performClick();
		// The panel opens on its finished list, which is empty because item 5 has only been
		// queued.
		radio.findViewById(R.id.radio_dl_linear).performClick();
		Host.run(300);
		assertEquals(View.VISIBLE, radio.findViewById(R.id.no_data_linear).getVisibility());
		radio.findViewById(R.id.radio_downloading).performClick();
		Host.run(300);
		ListView downloading = panelList(radio, RadioActivity._DOWNLOADING_LIST_);
		View row = downloading.getChildAt(0);
		// Row 4 of the FM list is the item with FM id "5".
		assertEquals("晚安白兔 第5期", ((TextView) row.findViewById(R.id.fm_title)).getText());
		// The first tap on a downloading row pauses it: the task goes to state 2 and the row shows
		// download_pause.
		row.findViewById(R.id.fm_downing_layout).performClick();
		assertEquals(2, task("5").getState());
		Host.run(300);
		assertEquals(radio.getString(R.string.download_pause),
				((TextView) downloading.getChildAt(0).findViewById(R.id.fm_error)).getText());
		// A second tap on the same row starts the download again.
		downloading.getChildAt(0).findViewById(R.id.fm_downing_layout).performClick();
		final File file = new File(OtherUtils.getBaiTuFmDir() + "5.mp3");
		// Waits for 417 * 90 = 37530 bytes and for the row to leave the downloading list, which
		// happens when the download ends.
		Host.until("the download", 20000, () -> file.length() == 417 * 90 && downloading.getChildCount() == 0);
		radio.findViewById(R.id.radio_download_success).performClick();
		Host.run(300);
		final ListView done = panelList(radio, RadioActivity._DOWNLOAD_SUCCESS_LIST_);
		assertEquals("晚安白兔 第5期", ((TextView) done.getChildAt(0).findViewById(R.id.tv_file_title)).getText());
		// Deleting a finished item removes its row, its file and its task, and enables the FM list
		// row's download button again.
		done.getChildAt(0).findViewById(R.id.delete_button_layout).performClick();
		Host.run(300);
		assertEquals(0, done.getChildCount());
		assertFalse(file.exists());
		assertEquals(null, task("5"));
		assertTrue(Fm.row(Fm.list(radio), 4).findViewById(R.id.iv_dl_layout).isEnabled());
	}

	@Test
	public void downloadingListLeftHearsNoMoreOfTheDownload() {
		final RadioActivity radio = Fm.open();
		Fm.row(Fm.list(radio), 4).findViewById(R.id.iv_dl_layout).performClick();
		radio.findViewById(R.id.radio_dl_linear).performClick();
		Host.run(300);
		radio.findViewById(R.id.radio_downloading).performClick();
		Host.run(300);
		// A one-element array lets the anonymous observer change the count.
		final int[] changes = {0};
		panelList(radio, RadioActivity._DOWNLOADING_LIST_).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Moving to the finished tab leaves the downloading list while item 5 is still
		// downloading.
		radio.findViewById(R.id.radio_download_success).performClick();
		Host.run(300);
		// The count is cleared after the switch, so only changes made while the rest of the
		// download runs are counted.
		changes[0] = 0;
		Host.until("the download", 20000, () -> task("5").getState() == 3);
		assertEquals(0, changes[0]);
	}

	@Test
	public void downloadedItemPlaysFromThePanel() throws Exception {
		final RadioActivity radio = Fm.open();
		// With 3.mp3 on disk, the tap records item 3 as finished at once, so the panel's finished
		// list has it.
		onDisk("3.mp3", 7);
		Fm.row(Fm.list(radio), 2).findViewById(R.id.iv_dl_layout).performClick();
		radio.findViewById(R.id.radio_dl_linear).performClick();
		Host.run(300);
		first(radio, RadioActivity._DOWNLOAD_SUCCESS_LIST_).findViewById(R.id.play_button_layout).performClick();
		Host.until("the player", 10000, () -> radio.fmPlayerFragment.getView() != null && "晚安白兔 第3期".equals(
				((TextView) radio.fmPlayerFragment.getView().findViewById(R.id.textView_title)).getText().toString()));
		// current_id holds the FM id "3", while playingRadioId holds 2, its position in the FM
		// list.
		assertEquals("3", radio.fmPlayerFragment.current_id);
		assertEquals(2, radio.playingRadioId);
		// With the download gone, stepping back finds nothing to play.
		final View pre = radio.fmPlayerFragment.getView().findViewById(R.id.imageView_pre);
		// The wait for pre to be enabled comes before the task is deleted, so the click is not
		// lost on a disabled button.
		Host.until("the controls", 10000, () -> pre.isEnabled());
		DownloadManager.getInstance(RuntimeEnvironment.getApplication()).deleteTask("3");
		// The toast is cleared so the wait below can only match a toast raised by the pre click.
		ShadowToast.reset();
		pre.performClick();
		Host.until("the empty list", 10000, () -> "播放列表，没有可播放资源...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadedItemPlaysWhenTheListNeverLoaded() throws Exception {
		// Fm.device is called before the preference is written and before the activity is built.
		Fm.device();
		// interface_domain is set to a local address that this test expects the list request to
		// fail on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("interface_domain", "http://127.0.0.1:9").commit();
		// A finished task (state 3) is built by hand and added before the activity exists, so the
		// panel has an item even though the FM list never loads.
		DownloadInfo info = new DownloadInfo();
		info.setFmId("4");
		info.setTitle("晚安白兔 第4期");
		info.setFileName("4.mp3");
		info.setTargetFolder(OtherUtils.getBaiTuFmDir());
		info.setTargetPath(onDisk("4.mp3", 7).getPath());
		info.setState(3);
		DownloadManager.getInstance(RuntimeEnvironment.getApplication()).addTask(info);
		// Built directly rather than through Fm.open, so the activity starts with the failing
		// domain.
		final RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
		// The download panel button being enabled is taken as the sign that the list load has
		// failed.
		Host.until("the list's failure", 10000, () -> radio.findViewById(R.id.radio_dl_linear).isEnabled());
		radio.findViewById(R.id.radio_dl_linear).performClick();
		Host.run(300);
		first(radio, RadioActivity._DOWNLOAD_SUCCESS_LIST_).findViewById(R.id.play_button_layout).performClick();
		Host.until("the player", 10000, () -> radio.fmPlayerFragment.getView() != null && "晚安白兔 第4期".equals(
				((TextView) radio.fmPlayerFragment.getView().findViewById(R.id.textView_title)).getText().toString()));
		// Back hides the player; playing the item again shows it again.
		radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.run(300);
		assertFalse(radio.fmPlayerFragment.isVisible());
		// The row is fetched again with first because the panel may have redrawn its list while
		// the player was shown.
		first(radio, RadioActivity._DOWNLOAD_SUCCESS_LIST_).findViewById(R.id.play_button_layout).performClick();
		Host.run(300);
		assertTrue(radio.fmPlayerFragment.isVisible());
	}

	@Test
	public void nextSkipsADownloadWhoseFileIsGone() throws Exception {
		final RadioActivity radio = Fm.open();
		ListView list = Fm.list(radio);
		// Each file is written before its row is tapped, so items 1, 2 and 3 are all recorded as
		// finished without a download.
		for (int i = 0; i < 3; i++) {
			onDisk((i + 1) + ".mp3", 7);
			Fm.row(list, i).findViewById(R.id.iv_dl_layout).performClick();
		}
		// assertTrue makes sure 2.mp3 existed and is now gone, while item 2 stays recorded as
		// finished.
		assertTrue(new File(OtherUtils.getBaiTuFmDir() + "2.mp3").delete());
		radio.findViewById(R.id.radio_dl_linear).performClick();
		Host.run(300);
		first(radio, RadioActivity._DOWNLOAD_SUCCESS_LIST_).findViewById(R.id.play_button_layout).performClick();
		Host.until("the player", 10000, () -> radio.fmPlayerFragment.getView() != null && "晚安白兔 第1期".equals(
				((TextView) radio.fmPlayerFragment.getView().findViewById(R.id.textView_title)).getText().toString()));
		final View next = radio.fmPlayerFragment.getView().findViewById(R.id.imageView_next);
		// Next from item 1 must land on item 3; the wait also needs next enabled again, so the
		// switch has finished.
		next.performClick();
		Host.until("the third item", 10000, () -> next.isEnabled() && "晚安白兔 第3期".equals(
				((TextView) radio.fmPlayerFragment.getView().findViewById(R.id.textView_title)).getText().toString()));
	}
}
