/*
 * Add-debit-card screen that only hides the right title-bar button and has no other behavior.
 */
package com.example.xiwangbao.ui.activity;

import android.os.Bundle;

/**
 * 添加借记卡
 *
 */
public class AddDebitCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonVisibility(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
