/*
 * Stand-in for the Tencent QQ sign-in SDK: the QQ profile request. No QQ service is reachable
 * here, so it reports an error: "not signed in" without a valid session, else "not available".
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (listener == null)
			return;
		if (token == null || !token.isSessionValid())
			listener.onError(new UiError(-1, "not signed in to QQ", null));
		else
			listener.onError(new UiError(-1, "QQ profile service is not available", null));
	}
}
