/*
 * Stand-in for the Tencent QQ sign-in SDK: the callback of its calls.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
