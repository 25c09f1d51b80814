/*
 * Stand-in for the Tencent QQ sign-in SDK: no QQ service is reachable here, so login opens
 * nothing and never completes by itself. The session is only what the app sets (open id and
 * access token with its lifetime); it is valid while both are set and unexpired.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private String openId;
	private String accessToken;
	private long expiresAt;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getOpenId() {
		return openId;
	}

	public QQToken getQQToken() {
		return new QQToken(openId, accessToken, expiresAt);
	}

	/** There is no QQ client to ask: nothing starts and the listener is not called. */
	public void login(Activity activity, String scope, IUiListener listener) {
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	/** No QQ client sent this result, so there is no login data in it. */
	public void handleLoginData(Intent data, IUiListener listener) {
		if (listener != null)
			listener.onError(new UiError(-1, "QQ sign-in is not available", null));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
