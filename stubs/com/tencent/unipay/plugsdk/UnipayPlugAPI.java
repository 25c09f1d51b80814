/*
 * Stand-in for the Tencent unipay billing SDK: there is no billing service here, so nothing is
 * ever paid. LaunchPay always reports to the caller's callback a failed payment (result code -1,
 * not paid, nothing provided).
 */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.unipay.request.UnipayGoodsRequest;

public class UnipayPlugAPI {

	public UnipayPlugAPI(Context context) {
	}

	public void setEnv(String env) {
	}

	public void setLogEnable(boolean enable) {
	}

	public void setOfferId(String offerId) {
	}

	public void LaunchPay(UnipayGoodsRequest request, IUnipayServiceCallBackPro callback) {
		UnipayResponse response = new UnipayResponse();
		response.resultCode = -1;
		response.resultMsg = "billing service not available, not paid";
		response.payState = -1;
		response.provideState = -1;
		try {
			callback.UnipayCallBack(response);
		} catch (RemoteException e) {
			Log.e("UnipayPlugAPI", "callback failed", e);
		}
	}
}
