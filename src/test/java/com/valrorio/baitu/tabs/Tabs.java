package com.valrorio.baitu.tabs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.activity.IndexActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Test helpers for the hall's tabs: start the hall as the splash does, pull and scroll its lists. */
final class Tabs {
	static final String OPENID_10001 = "8F3A2C1D9B7E4F60A1B2C3D4E5F60718";

	private Tabs() {
	}

	/**
	 * The hall as the splash opens it, with the hosts the splash stored; a uid above 0 is a user who
	 * logged in by QQ before (openid and a token that is still valid).
	 */
	static ActivityController<IndexActivity> hall(int uid, String openid) {
		SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("interface_domain", Host.STUB).putString("static_domain", Host.STUB);
		if (uid > 0) {
			e.putInt("baitu_login_user_uid", uid).putString("baitu_login_user_token_id", openid)
					.putString("baitu_login_user_qq_token", "token")
					.putString("baitu_login_user_expires_in", String.valueOf(System.currentTimeMillis() + 3600000L));
		}
		e.commit();
		Host.begin();
		ActivityController<IndexActivity> hall = Robolectric.buildActivity(IndexActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class).putExtra("coming", "fromsplash"))
				.setup();
		Host.run(200);
		return hall;
	}

	/** Scrolls the list to its last row and stops there. */
	static void scrollToEnd(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		view.setSelection(view.getCount() - 1);
		Host.run(100);
		list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static boolean shown(View v) {
		return v != null && v.isShown();
	}

	/** The rows of a room or message list (its own adapter, without header and footer views). */
	static int rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** The text footer that a room list adds under its rooms. */
	static TextView footer(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		HeaderViewListAdapter a = (HeaderViewListAdapter) view.getAdapter();
		for (int i = a.getHeadersCount() + a.getWrappedAdapter().getCount(); i < a.getCount(); i++) {
			View v = a.getView(i, null, view);
			if (v instanceof TextView) {
				return (TextView) v;
			}
		}
		return null;
	}

	/** The shown row of a list whose view holds the text; null when none does. */
	static View row(PullToRefreshListView list, String text) {
		ListView view = list.getRefreshableView();
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			if (row instanceof ViewGroup && Host.texts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** The texts that show in every window: activities, dialogs and popups. */
	static List<String> windowTexts() {
		List<String> out = new ArrayList<String>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			out.addAll(Host.texts(v));
		}
		return out;
	}

	/** A call that the user's other screens make, sent to the stub server as they would. */
	static void call(String query) throws Exception {
		InputStream in = new URL(Host.STUB + "/?" + query).openStream();
		while (in.read() != -1) {
		}
		in.close();
	}
}
