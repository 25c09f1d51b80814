/*
 * Checks the version check on IndexActivity's me tab and the update download it can start. meTab
 * builds the activity as the splash would, with the coming extra set to fromsplash, taps the me
 * tab and waits for the update row to show. In the first test the device is on a mobile network
 * and the installed version is older, so the check runs silently, the tap shows the update notes,
 * a no-Wi-Fi warning comes before the download, and a notification shows while it runs. The
 * downloaded package is read through the shadow package manager as this app at 1.1 with no
 * signatures; it is then deleted, not installed. In the second test the installed version is 1.1,
 * so the tap only says it is the latest.
 */
package com.valrorio.baitu.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;
import com.valrorio.baitu.utils.OtherUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The version check from the me tab, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/** The hall as the splash opens it, on its me tab. */
	private static IndexActivity meTab() {
		// Fm.device is called before the activity is built.
		Fm.device();
		final IndexActivity hall = Robolectric.buildActivity(IndexActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class).putExtra("coming", "fromsplash"))
				.setup().get();
		Host.run(200);
		hall.findViewById(R.id.me_layout).performClick();
		// The null check comes first because the row is not in the hierarchy until the me tab is
		// built.
		Host.until("the me tab", 10000, () -> hall.findViewById(R.id.update_version_linear) != null
				&& hall.findViewById(R.id.update_version_linear).isShown());
		return hall;
	}

	@Test
	public void olderVersionGetsTheExplainAndDownloadsTheUpdate() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected TYPE_MOBILE network is not Wi-Fi, which is what makes the warning dialog
		// appear after confirm.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		final IndexActivity hall = meTab();
		// The check runs before any tap, changing current_version on its own.
		Host.until("the silent check", 10000, () -> "发现新版本".equals(
				((TextView) hall.findViewById(R.id.current_version)).getText().toString()));
		hall.findViewById(R.id.update_version_linear).performClick();
		Host.until("the update dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.update_version_content) != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1. 电台节目可以下载到本地收听\n2. 修复已知问题",
				((TextView) dialog.getWindow().findViewById(R.id.update_version_content)).getText().toString());
		dialog.getWindow().findViewById(R.id.comfirm_button).performClick();
		// Not on Wi-Fi: the user is warned first.
		final AlertDialog noWifi = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// no_wifi_update is the choice to update anyway on the mobile network.
		noWifi.getWindow().findViewById(R.id.no_wifi_update).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification exists while the update downloads.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// What the device's package parser reads from the stand-in's package: this app, 1.1, not signed.
		final File apk = new File(OtherUtils.getBaiTuApkDir() + "1.0_baitu-1.1.apk");
		PackageInfo parsed = new PackageInfo();
		parsed.packageName = app.getPackageName();
		parsed.versionName = "1.1";
		// The archive info is registered for the exact path the package is saved to, so it must
		// match the name the download writes.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), parsed);
		Host.until("the update", 15000, () -> app.getString(R.string.update_version_success)
				.equals(ShadowToast.getTextOfLatestToast()));
		// The notification is removed once the update is done.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// Not signed by the app's own key: the package is deleted, not installed.
		assertFalse(apk.exists());
		// No install screen was started.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The manager reports no update download in progress afterwards.
		assertFalse(DownloadManager.getInstance(app).getDownloadingApKStatus());
	}

	@Test
	public void currentVersionIsToldItIsLatest() {
		Application app = RuntimeEnvironment.getApplication();
		// Set before meTab builds the activity, so the check sees 1.1 as the installed version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		IndexActivity hall = meTab();
		// No wait condition is used here; the check is given 1000 of Host.run to finish before the
		// text is read.
		Host.run(1000);
		assertEquals("当前版本 1.1", ((TextView) hall.findViewById(R.id.current_version)).getText().toString());
		hall.findViewById(R.id.update_version_linear).performClick();
		// The expected toast text starts with a space.
		Host.until("the answer", 10000, () -> " 当前已经是最新的版本。".equals(ShadowToast.getTextOfLatestToast()));
	}
}
