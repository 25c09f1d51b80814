package com.valrorio.baitu.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.activity.GuideSplashActivity;
import com.valrorio.baitu.activity.IndexActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as a given user of the stub's data file and reads the popups that show over the hall. */
final class Hall {
	static final String[] OPENIDS = {"8F3A2C1D9B7E4F60A1B2C3D4E5F60718", "0C1D2E3F4A5B6C7D8E9F0A1B2C3D4E5F",
			"F0E1D2C3B4A5968778695A4B3C2D1E0F"};

	private Hall() {
	}

	/** Splash then hall, with user 10001..10003 stored as a QQ login (valid token) or, qq false, without a token. */
	static IndexActivity start(int uid, boolean qq) {
		return start(uid, OPENIDS[uid - 10001], qq);
	}

	static IndexActivity start(int uid, String openid, boolean qq) {
		Host.resetServer();
		Host.begin();
		android.content.SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		e.putInt("baitu_login_user_uid", uid).putString("baitu_login_user_token_id", openid);
		if (qq) {
			e.putString("baitu_login_user_qq_token", "QQTOKEN")
					.putString("baitu_login_user_expires_in", String.valueOf(System.currentTimeMillis() + 7200000));
		}
		e.commit();
		Activity splash = Robolectric.buildActivity(GuideSplashActivity.class).setup().get();
		Host.until("the host config", 10000, () -> PreferenceManager.getDefaultSharedPreferences(splash)
				.getString("interface_domain", null) != null);
		Host.until("the hall", 15000, () -> shadowOf(splash).peekNextStartedActivity() != null);
		IndexActivity hall = Host.follow(splash, IndexActivity.class);
		Host.run(1000);
		return hall;
	}

	/** The root views of the windows that show over the activity (popups), newest last. */
	static List<View> popups(Activity activity) {
		List<View> out = new ArrayList<View>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.isShown() && v.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
				out.add(v);
			}
		}
		return out;
	}

	/** The newest shown popup view with this id. */
	@SuppressWarnings("unchecked")
	static <T extends View> T view(Activity activity, int id) {
		List<View> roots = popups(activity);
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return (T) v;
			}
		}
		return null;
	}

	/** The position of the row of a list that shows this text. */
	static int position(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (row(list, i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The texts of one row of a list, as its adapter draws it. */
	static List<String> row(android.widget.ListView list, int position) {
		List<String> out = new ArrayList<String>();
		View v = list.getAdapter().getView(position, null, list);
		v.measure(0, 0);
		collectAll(v, out);
		return out;
	}

	private static void collectAll(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String t = ((TextView) view).getText().toString().trim();
			if (t.length() > 0) {
				out.add(t);
			}
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectAll(g.getChildAt(i), out);
			}
		}
	}

	/** The texts shown in the popups. */
	static List<String> popupTexts(Activity activity) {
		List<String> out = new ArrayList<String>();
		for (View v : popups(activity)) {
			out.addAll(Host.texts(v));
		}
		return out;
	}

	/** The shown view of the popups with this text. */
	static View withText(Activity activity, String text) {
		for (View v : popups(activity)) {
			View found = find(v, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
