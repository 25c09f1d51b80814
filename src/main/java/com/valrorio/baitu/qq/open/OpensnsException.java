package com.valrorio.baitu.qq.open;

/**
 * Failure of an open-platform call, with one of the ErrorCode values.
 */
public class OpensnsException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public OpensnsException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public OpensnsException(int errorCode, Exception cause) {
		super(cause);
		this.errorCode = errorCode;
	}
}
