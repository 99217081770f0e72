// 支付 SDK 的替身：真正的支付 SDK 在此无法取得，这里只提供本应用调用到的部分。
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanvilio.chinapay.util.Utils;

/**
 * 意见反馈：提交后致谢并返回
 */
public class SubmitSujestion extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getResourceId(this, "layout", "chinapay_sujestion_info"));
		findViewById(Utils.getResourceId(this, "id", "sujestion_submit"))
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Utils.showMessage(this,
				getString(Utils.getResourceId(this, "string", "cp_sujestion_info_2")));
		finish();
	}
}
