/*
 * Checks the app's timed background work under Robolectric: the online heartbeat, the FM folder
 * watcher, the push poll and the download-list reconcile. Each test sets what the app reads, calls
 * Host.begin and then moves the main looper's clock with later() to bring timed work due. What the
 * app reads is the activity on top of the task list, the network state, the files in the FM folder
 * and the tasks in the DownloadManager. reports() gathers heartbeat URLs from the app's request
 * queue. task() and downloads() build the task list, and tearDown empties it again.
 */
package com.valrorio.baitu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.activity.GuideSplashActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;
import com.valrorio.baitu.utils.OtherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The online heartbeat, the FM folder watcher, the push poll and the download-list reconcile. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private Application app;
	/**
	 * Null until a test calls downloads(), which tells tearDown whether the task list needs
	 * clearing.
	 */
	private DownloadManager downloads;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Mounted storage lets task() make files in the FM folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Web.login();
	}

	@After
	public void tearDown() {
		Host.resetServer();
		// Deletes every task again, so tasks added in one test do not carry into the next.
		if (downloads != null) {
			downloads();
		}
	}

	/** The task list as this test starts it: empty. */
	private DownloadManager downloads() {
		downloads = DownloadManager.getInstance(app);
		for (DownloadInfo info : downloads.getAllTask()) {
			downloads.deleteTask(info.getFmId());
		}
		return downloads;
	}

	/** The task the download list holds for a file that is (or was) in the FM folder. */
	private DownloadInfo task(String id, boolean fileThere) throws Exception {
		DownloadInfo info = new DownloadInfo();
		info.setFmId(id);
		info.setTitle("晚安白兔 第" + id + "期");
		info.setFileName(id + ".mp3");
		info.setTargetFolder(OtherUtils.getBaiTuFmDir());
		info.setTargetPath(OtherUtils.getBaiTuFmDir() + id + ".mp3");
		// Writes 1024 zero bytes at the target path, making the folder first. A task made with
		// false has no file until a later call with the same id writes one.
		if (fileThere) {
			new File(OtherUtils.getBaiTuFmDir()).mkdirs();
			FileOutputStream out = new FileOutputStream(info.getTargetPath());
			out.write(new byte[1024]);
			out.close();
		}
		return info;
	}

	/** The device's task list: the given activity on top. */
	private void onTop(String pkg, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		task.baseActivity = task.topActivity;
		// Replaces the whole running-task list with this single task, so the app sees only the
		// given activity on top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private static void later(Duration time) {
		// Moves the main looper's clock on by time and runs what falls due in that span, so timed
		// work comes without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** The heartbeat reports that the app sends, as they finish. */
	private static List<String> reports() {
		// Synchronized because the queue's callback adds to it while the test thread reads its
		// size.
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(
				new RequestQueue.RequestFinishedListener<Object>() {
					@Override
					public void onRequestFinished(Request<Object> request) {
						// Only heartbeat URLs count, so other requests do not change the sizes
						// asserted.
						if (request.getUrl().contains("a=online")) {
							sent.add(request.getUrl());
						}
					}
				});
		return sent;
	}

	@Test
	public void heartbeatReportsWhereTheUserIsAtTheServersInterval() {
		final List<String> sent = reports();
		onTop(app.getPackageName(), IndexActivity.class.getName());
		Host.begin();
		Host.until("the first report", 10000, () -> sent.size() == 1);
		assertEquals(Host.STUB + "/?c=mobile&a=online&uid=10001&wid=1&status=1", sent.get(0));
		// In the foreground the server asks again in 60 s. The user leaves the app meanwhile.
		onTop("com.android.launcher", "com.android.launcher.Launcher");
		// 50 s is short of the 60 s interval, so no report comes yet. 15 s more (65 s in all)
		// passes it, and with the launcher on top the second report says wid=0 and status=2.
		later(Duration.ofSeconds(50));
		Host.run(300);
		assertEquals(1, sent.size());
		later(Duration.ofSeconds(15));
		Host.until("the second report", 10000, () -> sent.size() == 2);
		assertEquals(Host.STUB + "/?c=mobile&a=online&uid=10001&wid=0&status=2", sent.get(1));
		// In the background it asks again in 300 s.
		later(Duration.ofSeconds(200));
		Host.run(300);
		assertEquals(2, sent.size());
		later(Duration.ofSeconds(110));
		Host.until("the third report", 10000, () -> sent.size() == 3);
	}

	@Test
	public void heartbeatGoesOnAfterAnOfflineSpell() {
		final List<String> sent = reports();
		Web.network(app, false);
		Host.begin();
		Host.run(1000);
		assertEquals(0, sent.size());
		Web.network(app, true);
		// With the network up again, 61 s of clock bring a report without restarting anything, so
		// the heartbeat outlived the offline spell.
		later(Duration.ofSeconds(61));
		Host.until("a report once the network is back", 10000, () -> sent.size() == 1);
	}

	@Test
	public void folderWatcherDropsTheTaskOfADeletedFileWhileTheHallIsAway() throws Exception {
		Host.begin();
		DownloadManager downloads = downloads();
		DownloadInfo kept = task("1", true);
		kept.setState(3);
		downloads.addTask(kept);
		DownloadInfo gone = task("2", true);
		gone.setState(3);
		downloads.addTask(gone);
		ActivityController<IndexActivity> hall = Robolectric.buildActivity(IndexActivity.class, Web.fromSplash()).setup();
		// The hall, opened with the splash's intent, must have its local file service by the end
		// of this run.
		Host.run(1500);
		assertTrue(hall.get().getLocalFileService() != null);
		// While the hall shows, the folder is not watched.
		new File(kept.getTargetPath()).delete();
		Host.run(1500);
		assertTrue(downloads.hasTask("1"));
		// The user goes to another screen: a file deleted now takes its task with it.
		hall.pause();
		// Task 1 stays because its file went before watching began. Only file 2's deletion, made
		// while the folder is watched, removes a task.
		new File(gone.getTargetPath()).delete();
		Host.until("the task of the deleted file to go", 10000, () -> !downloads.hasTask("2"));
		assertTrue(downloads.hasTask("1"));
	}

	@Test
	public void pushPollNotifiesOnlyWhileTheAppIsAway() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		onTop(app.getPackageName(), IndexActivity.class.getName());
		Host.begin();
		// The same ten minutes that later bring the push bring none here, so only the activity on
		// top differs between the two checks.
		later(Duration.ofMinutes(10));
		Host.run(2000);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		onTop("com.android.launcher", "com.android.launcher.Launcher");
		later(Duration.ofMinutes(10));
		Host.until("the push", 10000, () -> shadowOf(nm).getNotification(20001) != null);
		Notification n = shadowOf(nm).getNotification(20001);
		assertEquals("白兔直播", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("糖糖正在直播，快来看看吧", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("糖糖开播啦", n.tickerText.toString());
		// The app is not running: the tap starts it from its splash, with the notice's room and page.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GuideSplashActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(20001, tap.getIntExtra("rid", 0));
		assertEquals(Host.STUB + "/?c=mobile_web&a=huodong&id=5", tap.getStringExtra("link"));
		assertEquals("新人报到季", tap.getStringExtra("title"));
		// The next poll has nothing new for this user.
		later(Duration.ofMinutes(10));
		Host.run(2000);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void downloadListIsReconciledWithTheFmFolderWhenTheHallStarts() throws Exception {
		Host.begin();
		DownloadManager downloads = downloads();
		// A stopped download whose file is whole, a finished one whose file is gone, a stopped one with no file.
		DownloadInfo whole = task("1", false);
		downloads.addTask(whole);
		DownloadInfo lost = task("2", true);
		lost.setState(3);
		downloads.addTask(lost);
		// The file is made and then deleted, so task 2 keeps state 3 with nothing on disk.
		new File(lost.getTargetPath()).delete();
		DownloadInfo stopped = task("3", false);
		downloads.addTask(stopped);
		// Both fileless tasks must settle at state 2 before the hall starts, so the reconcile
		// meets them stopped.
		Host.until("the downloads to stop", 5000, () -> whole.getState() == 2 && stopped.getState() == 2);
		// Writes task 1's file. The returned info is unused; only the file on disk matters to the
		// reconcile.
		task("1", true);
		Robolectric.buildActivity(IndexActivity.class, Web.fromSplash()).setup();
		Host.until("the reconcile", 10000, () -> !downloads.hasTask("2"));
		// Task 1 moves to state 3 now that its file is whole, while task 3 stays at 2 and gets no
		// file.
		assertEquals(3, whole.getState());
		assertTrue(downloads.hasTask("3"));
		assertEquals(2, stopped.getState());
		assertFalse(new File(stopped.getTargetPath()).exists());
	}
}
