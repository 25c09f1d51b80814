/*
 * Stand-in for the Umeng analytics SDK: page calls are accepted and dropped; nothing is sent and
 * no online config is fetched.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
