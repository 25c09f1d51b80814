package com.valrorio.baitu.room;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GuideSplashActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.activity.room.Room;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Test helper: splash, hall, then a tap on a room of the hot list, as the user goes into a room. */
final class RoomAHall {
	static IndexActivity hall;

	private RoomAHall() {
	}

	/** As a new guest: opens the hall and taps the room whose name shows; returns the room once it has started. */
	static Room enter(final String name) {
		return enter(name, 0, null);
	}

	/** As the data file's user uid (0: a new guest), logged in before the app starts. */
	static Room enter(final String name, int uid, String openid) {
		if (uid > 0) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putInt("baitu_login_user_uid", uid).putString("baitu_login_user_token_id", openid).commit();
		}
		Host.begin();
		final Activity splash = Robolectric.buildActivity(GuideSplashActivity.class).setup().get();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
		Host.until("the host config", 10000, () -> prefs.getString("interface_domain", null) != null);
		Host.until("the hall", 10000, () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		hall = Host.follow(splash, IndexActivity.class);
		Host.until("a user", 10000, () -> prefs.getInt("baitu_login_user_uid", 0) != 0);
		tap(name);
		Host.until("the room", 5000, () -> fragment() != null && fragment().isResumed());
		Host.run(1500);
		return fragment().getRoomObject();
	}

	/** Taps the room whose name shows in the hall's hot list. */
	static void tap(final String name) {
		Host.until("the hot list's rooms", 10000, () -> find(hall.getWindow().getDecorView(), name) != null);
		View v = find(hall.getWindow().getDecorView(), name);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}


	/** The popup window shown last. */
	static PopupWindow popup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static RoomFragment fragment() {
		return (RoomFragment) hall.getSupportFragmentManager().findFragmentByTag("roomFragment");
	}

	/** The view of the open room's fragment with this id. */
	static View view(int id) {
		return fragment().getView().findViewById(id);
	}

	/** The text of the open room's TextView with this id. */
	static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The shown TextView whose text is text, or null. */
	static TextView find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
