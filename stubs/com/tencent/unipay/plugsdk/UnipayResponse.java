/*
 * Stand-in for the Tencent unipay billing SDK: the result of a payment.
 */
package com.tencent.unipay.plugsdk;

public class UnipayResponse {

	public int resultCode;
	public String resultMsg;
	public int payChannel;
	public int payState;
	public int provideState;
	public String extendInfo;
}
