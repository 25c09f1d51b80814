/*
 * Stand-in for the app's SDL-based video player activity (a renderer): it plays nothing and
 * loads no native library. It sits on the app's BaseActivity, as the hall activity that extends
 * it expects, and keeps only the calls that the app makes: start a stream, stop it, and set up
 * the player for an activity.
 */
package org.libsdl.app;

import android.app.Activity;
import android.util.Log;

import com.valrorio.baitu.activity.BaseActivity;

public class SDLActivity extends BaseActivity {

	private static final String TAG = "SDLActivity";

	/** Would set up the video surface and audio for the activity; there is no player here. */
	public void initComponent(Activity activity) {
	}

	/** Would play the stream at url into the video surface; nothing is played. */
	public void start(String url) {
		Log.i(TAG, "no video player, not playing " + url);
	}

	public void StopVideo() {
	}
}
