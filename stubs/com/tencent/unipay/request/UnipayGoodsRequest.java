/*
 * Stand-in for the Tencent unipay billing SDK: what a goods payment asks for.
 */
package com.tencent.unipay.request;

public class UnipayGoodsRequest {

	public String offerId;
	public String openId;
	public String openKey;
	public String sessionId;
	public String sessionType;
	public String zoneId;
	public String pf;
	public String pfKey;
	public String prodcutId;
	public String goodsTokenUrl;
	public int tokenType;
	public boolean isCanChange;
	public int resId;
	public byte[] resData;
}
