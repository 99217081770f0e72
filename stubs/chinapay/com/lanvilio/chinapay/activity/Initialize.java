// 支付 SDK 的替身：真正的支付 SDK 在此无法取得，这里只提供本应用调用到的部分。
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanvilio.chinapay.util.Utils;

/**
 * 支付入口：支付服务无法连接，一律应答未支付（respCode 不是 "0000"）并返回调用方
 */
public class Initialize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.appContext = getApplicationContext();
		Utils.setPayResult("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CpPay><respCode>9999</respCode>"
				+ "<respDesc>支付服务暂不可用，订单未支付</respDesc></CpPay>");
		finish();
	}
}
