// 支付 SDK 的替身：真正的支付 SDK 在此无法取得，这里只提供本应用调用到的部分。
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvilio.chinapay.util.Utils;

/**
 * 支付入口：收下请求 XML（extra "xml"），支付服务无法连接，一律应答未支付并返回调用方
 */
public class Initialize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.appContext = getApplicationContext();
		String xml = getIntent().getStringExtra("xml");
		Utils.setPayResult(Utils.unpaidResult(TextUtils.isEmpty(xml) ? "订单信息为空"
				: "支付服务暂不可用，订单未支付"));
		finish();
	}
}
