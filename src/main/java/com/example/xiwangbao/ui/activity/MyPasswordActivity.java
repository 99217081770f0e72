/*
 * Offers three password actions bound as View click handlers; each only starts the matching
 * screen.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.xiwangbao.consts.Constants;

public class MyPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonDrawable(R.drawable.right_main_btn);
	}

	public void toChangeLoginPsd(View v) {
		Intent intent = new Intent(this, LoginPasswordActivity.class);
		startActivity(intent);

	}

	public void toChangeTradingPsd(View v) {
		Intent intent = new Intent(this, TrandingPasswordActivity.class);
		startActivity(intent);
	}

	public void toTradingPsd(View v) {
		Intent intent = new Intent(this, PasswordRetrieveActivity.class);
		// Value 2 makes PasswordRetrieveActivity retitle itself and send type "2".
		Constants.DIFFER_PASSWORD_SETTING = 2;
		startActivity(intent);
	}

	@Override
	public void rightButtonTo() {
		goHomeUI(this);
	}
}
