/*
 * Stand-in for the Tencent MTA analytics SDK: its settings. Nothing is collected or sent.
 */
package com.tencent.stat;

public class StatConfig {

	public static void setAutoExceptionCaught(boolean enabled) {
	}
}
