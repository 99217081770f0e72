/*
 * Account-opened screen: both title-bar buttons and the Back key are disabled, so the only way on
 * is the buy button, which returns to the login screen.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.example.xiwangbao.consts.Constants;

/**
 * 开户成功界面
 */
public class AccountSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonVisibility(false);
		setLeftButtonVisibility(false);
	}

	/**
	 * 去购买
	 */
	public void successToBuy(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		// Clears the global Constants.LOGIND_BANK flag before going to login.
		Constants.LOGIND_BANK = false;
		// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity and removes the screens above
		// it instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/** 屏蔽物理返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes Back so this screen cannot be left that way.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
