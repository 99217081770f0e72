// 支付 SDK 的替身：真正的支付 SDK 在此无法取得，这里只提供本应用调用到的部分。
package com.lanvilio.chinapay.util;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 支付 SDK 的公用方法与支付结果
 */
public class Utils {

	/** 由 Initialize 设置的应用上下文，按名称查资源时使用 */
	public static Context appContext;

	/** 最近一次支付结果的 XML（respCode "0000" 为已支付），空串表示还没有结果 */
	private static String payResult = "";

	private static long lastClickTime;

	public static String getPayResult() {
		return payResult;
	}

	public static void setPayResult(String result) {
		payResult = result;
	}

	/**
	 * 按类型和名称查应用的资源 id，查不到时为 0
	 */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * 500 毫秒内再次点击时为 true
	 */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && now - lastClickTime < 500) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
