/*
 * Stand-in for the Tencent QQ sign-in SDK: the session (open id, access token and when it
 * expires) that its calls carry.
 */
package com.tencent.connect.auth;

public class QQToken {

	private final String openId;
	private final String accessToken;
	private final long expiresAt;

	public QQToken(String openId, String accessToken, long expiresAt) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.expiresAt = expiresAt;
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
