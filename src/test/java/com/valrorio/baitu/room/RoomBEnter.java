/*
 * Puts the app in the state of user 10001 and brings it to the hall. It resets the server, marks
 * storage as mounted, writes the login to preferences, runs the splash screen, waits for the host
 * config and follows the splash into the hall. The login must be written before the splash starts,
 * and the hall must be followed before enter is called. hall waits until 糖糖 shows in the hot list.
 * enter then taps a named room and waits for the room fragment to resume.
 */
package com.valrorio.baitu.room;

import android.app.Activity;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.activity.GuideSplashActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.activity.room.Room;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helper: as user 10001 of the data file, splash, hall, then a tap on a room of the hot list. */
final class RoomBEnter {
	/**
	 * The uid and token written as the login before the app starts. The menu tests expect both in
	 * activity URLs.
	 */
	static final int UID = 10001;
	static final String OPENID = "8F3A2C1D9B7E4F60A1B2C3D4E5F60718";

	private RoomBEnter() {
	}

	static IndexActivity hall() {
		Host.resetServer();
		// The device has its storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// commit writes synchronously, so the login is stored before the splash activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("baitu_login_user_uid", UID).putString("baitu_login_user_token_id", OPENID).commit();
		Host.begin();
		Activity splash = Robolectric.buildActivity(GuideSplashActivity.class).setup().get();
		// The splash stores interface_domain once the host config has arrived. The hall is
		// followed only after that and after the splash has started its next activity.
		Host.until("the host config", 10000, () -> PreferenceManager.getDefaultSharedPreferences(splash)
				.getString("interface_domain", null) != null);
		Host.until("the hall", 10000, () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		final IndexActivity hall = Host.follow(splash, IndexActivity.class);
		// The wait is for 糖糖 in particular, whatever name is later passed to enter.
		Host.until("the hot list", 10000, () -> text(hall.getWindow().getDecorView(), "糖糖") != null);
		return hall;
	}

	/** Taps the room named name in the hall and returns it once it has started. */
	static Room enter(final IndexActivity hall, String name) {
		View v = text(hall.getWindow().getDecorView(), name);
		// The matching text may sit inside a clickable row, so the loop climbs to the nearest
		// ancestor that has a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		Host.until("the room", 5000, () -> fragment(hall) != null && fragment(hall).isResumed());
		// The 1500 ms run lets the room's startup work run before tests use the room.
		Host.run(1500);
		return fragment(hall).getRoomObject();
	}

	static RoomFragment fragment(IndexActivity index) {
		return (RoomFragment) index.getSupportFragmentManager().findFragmentByTag("roomFragment");
	}

	/**
	 * Views that are not shown, and their subtrees, are skipped. Text is compared trimmed and must
	 * match exactly, and the first match in depth-first child order wins.
	 */
	static TextView text(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
