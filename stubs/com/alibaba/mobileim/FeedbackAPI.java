/*
 * Stand-in for the Alibaba feedback SDK: there is no feedback service here, so there is never an
 * unread reply (the count is 0) and no feedback screen to open (the intent is null).
 */
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class FeedbackAPI {

	public static void getFeedbackUnreadCount(String uid, IWxCallback callback) {
		if (callback != null)
			callback.onSuccess(Integer.valueOf(0));
	}

	public static Intent getFeedbackActivityIntent() {
		return null;
	}
}
