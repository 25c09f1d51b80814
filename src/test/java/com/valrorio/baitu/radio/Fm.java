package com.valrorio.baitu.radio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Test helper: opens the FM list as the find tab starts it, on a device with its storage mounted. */
final class Fm {
	private Fm() {
	}

	/** A device as the splash leaves it (host stored), storage mounted, no downloads of earlier runs. */
	static void device() {
		Host.resetServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("interface_domain", Host.STUB).commit();
		// The device's decoder: every FM item, streamed or downloaded, plays for 200 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		for (DownloadInfo info : downloads.getAllTask()) {
			downloads.deleteTask(info.getFmId());
		}
		Host.begin();
	}

	static RadioActivity open() {
		device();
		final RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
		Host.until("the FM list", 10000, () -> Host.texts(radio).contains("晚安白兔 第1期"));
		return radio;
	}

	/** Signs in as the data file's user 10001, as the login dialog stores it. */
	static void login() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("baitu_login_user_uid", 10001)
				.putString("baitu_login_user_token_id", "8F3A2C1D9B7E4F60A1B2C3D4E5F60718").commit();
	}

	static ListView list(RadioActivity radio) {
		return ((PullToRefreshListView) radio.findViewById(R.id.listview_radio)).getRefreshableView();
	}

	/** Scrolls the item at position into view and returns its row. */
	static View row(ListView list, int position) {
		list.setSelection(position + list.getHeaderViewsCount());
		Host.run(200);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Taps the row of the item at position. */
	static void tap(ListView list, int position) {
		View row = row(list, position);
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(row, at, list.getAdapter().getItemId(at));
		Host.run(200);
	}

	/** The drawable resource a view's background was made from. */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** What the stub server answers now to a call of the app's interface. */
	static String server(String query) {
		try {
			InputStream in = new URL(Host.STUB + "/?" + query).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
