// 支付 SDK 的替身：真正的支付 SDK 在此无法取得，这里只提供本应用调用到的部分。
package com.lanvilio.chinapay.util;

/**
 * 支付 SDK 的全局状态
 */
public class CPGlobaInfo {

	/** 支付会话号，空串表示没有会话 */
	public static String sessionId = "";

	/**
	 * 清除上一次支付的状态
	 */
	public static void init() {
		sessionId = "";
		Utils.setPayResult("");
	}
}
