/*
 * Stand-in for the Tencent beacon event-reporting SDK: events are accepted and dropped; nothing
 * is sent.
 */
package com.tencent.beacon.event;

import android.content.Context;

import java.util.Map;

public class UserAction {

	public static void initUserAction(Context context) {
	}

	public static void setLogAble(boolean log, boolean detail) {
	}

	public static void onUserAction(String event, boolean success, long elapse, long size, Map<String, String> params, boolean realTime) {
	}
}
