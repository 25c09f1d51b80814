/*
 * Stand-in for the Umeng update SDK: no update service is asked, so no update is offered. The
 * app checks its version on its own (UpdateVersion).
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}
}
