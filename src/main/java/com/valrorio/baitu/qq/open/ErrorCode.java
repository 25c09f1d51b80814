/*
 * Holds the integer codes for failures reported by the openQQ calls: empty or invalid parameters,
 * malformed response data, failed signature generation and network errors.
 */
package com.valrorio.baitu.qq.open;

/**
 * openQQ返回的错误码定义
 * 
 */
public class ErrorCode {
    
	private static final long serialVersionUID = -1679458253208555786L;
	/** 参数为空 -- 1801 */
    public static final int PARAMETER_EMPTY = 1801;
    /** 参数错误 -- 1802 */
    public static final int PARAMETER_INVALID = 1802;
    /** 返回的数据格式错误 -- 1803 */
    public static final int RESPONSE_DATA_INVALID = 1803;
    /** 生成签名失败 -- 1804*/
    public static final int MAKE_SIGNATURE_ERROR = 1804;
    /** 网络错误 -- 1900 */
    public static final int NETWORK_ERROR = 1900;
}
