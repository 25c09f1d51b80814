/*
 * Stand-in for the Tencent MTA analytics SDK: its event and page calls. Nothing is collected or
 * sent.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
