package com.valrorio.baitu.hall;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.customview.BadgeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Test helpers for the hall: start it as the splash does, and read what its windows show. */
final class Hall {
	private Hall() {
	}

	/** Starts IndexActivity with the splash's stored hosts; extras as the starter gives them. */
	static ActivityController<IndexActivity> start(Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("interface_domain", Host.STUB).putString("static_domain", Host.STUB).commit();
		Host.begin();
		ActivityController<IndexActivity> c = Robolectric
				.buildActivity(IndexActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), IndexActivity.class))
				.setup();
		Host.run(200);
		return c;
	}

	/** The hall as the splash opens it (coming=fromsplash, no room, no link). */
	static IndexActivity fromSplash() {
		return start(new Intent().putExtra("coming", "fromsplash").putExtra("rid", 0)).get();
	}

	/** The root views of the windows that show now: activities, dialogs and popups. */
	static List<View> windows() {
		List<View> out = new ArrayList<View>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.isShown()) {
				out.add(v);
			}
		}
		return out;
	}

	/** The texts that show in every window, dialogs and popups included. */
	static List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (View v : windows()) {
			out.addAll(Host.texts(v));
		}
		return out;
	}

	/** The window (dialog or popup) that shows the text; null when none does. */
	static View window(String text) {
		for (View v : windows()) {
			List<String> t = Host.texts(v);
			if (t.contains(text)) {
				return v;
			}
		}
		return null;
	}

	/** The badge that the hall put on a tab (the target's BadgeView child). */
	static BadgeView badge(Activity a, int target) {
		ViewGroup group = (ViewGroup) a.findViewById(target);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) group.getChildAt(i);
			}
		}
		return null;
	}


	/** Presses and releases BACK on the activity's window, as the device delivers it. */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.run(100);
	}

	/** Clicks the view that shows the text in any window. */
	static void click(String text) {
		View w = window(text);
		if (w == null) {
			throw new AssertionError("nothing shows " + text + ": " + texts());
		}
		View v = find(w, text);
		// The listener may sit on the row that holds the label.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		Host.run(100);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static int uid(Activity a) {
		return PreferenceManager.getDefaultSharedPreferences(a).getInt("baitu_login_user_uid", 0);
	}
}
