/*
 * Stand-in for the Alibaba IM/feedback SDK: the callback of its calls.
 */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

	void onSuccess(Object... result);

	void onError(int code, String info);

	void onProgress(int progress);
}
