package com.valrorio.baitu.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Looks up the home screen's shortcuts.
 */
public class LauncherUtil {

	/** Settings providers of the common launchers; the first that answers is used. */
	private static final String[] AUTHORITIES = { "com.android.launcher.settings", "com.android.launcher2.settings",
			"com.android.launcher3.settings" };

	/** True when the launcher holds a shortcut with this title. */
	public static boolean isShortCutExist(Context context, String title) {
		ContentResolver resolver = context.getContentResolver();
		for (String authority : AUTHORITIES) {
			Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
			Cursor cursor = null;
			try {
				cursor = resolver.query(uri, new String[] { "title" }, "title=?", new String[] { title }, null);
				if (cursor != null) {
					return cursor.getCount() > 0;
				}
			} catch (Exception e) {
				// this launcher's provider is absent or not readable
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}
}
