// 支付 SDK 的替身：真正的支付 SDK 在此无法取得，这里只提供本应用调用到的部分。
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvilio.chinapay.util.Utils;

/**
 * 支持的银行列表，银行名取自字符串 cp_support_bank_info（以“、”分隔）
 */
public class SustainBankList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getResourceId(this, "layout", "chinapay_sustainbanklist"));
		String[] banks = getString(
				Utils.getResourceId(this, "string", "cp_support_bank_info")).split("、");
		ListView listView = (ListView) findViewById(Utils.getResourceId(this, "id", "lv_search"));
		listView.setAdapter(new ArrayAdapter<String>(this,
				Utils.getResourceId(this, "layout", "chinapay_bank_item"),
				Utils.getResourceId(this, "id", "bankname"), banks));
	}
}
