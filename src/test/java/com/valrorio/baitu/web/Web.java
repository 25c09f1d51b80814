package com.valrorio.baitu.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Test helper: the hall as user 10001 of the data file after a login, and what a web screen shows. */
final class Web {
	static final int UID = 10001;
	static final String OPENID = "8F3A2C1D9B7E4F60A1B2C3D4E5F60718";

	private Web() {
	}

	/** Stores what the splash and a login store, then opens the hall. */
	static IndexActivity hall() {
		login();
		Host.begin();
		final IndexActivity hall = Robolectric.buildActivity(IndexActivity.class, fromSplash()).setup().get();
		try {
			Host.until("the hot list's rooms", 10000, () -> Host.texts(hall).contains("糖糖"));
		} catch (AssertionError e) {
			throw new AssertionError(Host.texts(hall).toString(), e);
		}
		return hall;
	}

	/** The intent the splash starts the hall with. */
	static Intent fromSplash() {
		return new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class).putExtra("coming", "fromsplash");
	}

	static void login() {
		Host.resetServer();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("interface_domain", Host.STUB).putInt("baitu_login_user_uid", UID)
				.putString("baitu_login_user_token_id", OPENID).commit();
	}

	/** The device's network state, as the system reports it. */
	static void network(Context context, boolean up) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	static WebView view(Activity activity) {
		return ((PullToRefreshWebView) activity.findViewById(R.id.web_view)).getRefreshableView();
	}

	static String url(Activity activity) {
		return shadowOf(view(activity)).getLastLoadedUrl();
	}

}
