/*
 * Stand-in for the Tencent MTA analytics SDK: the device id (mid). It is a random id made on
 * first use and kept in the app's private preferences, so it stays the same for this install.
 */
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatMid {

	private static final String PREFS = "mta_mid";
	private static final String KEY = "mid";

	public static synchronized String getMid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String mid = prefs.getString(KEY, null);
		if (mid == null) {
			mid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY, mid).commit();
		}
		return mid;
	}
}
