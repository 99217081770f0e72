/*
 * Shows an agreement page by loading the URL passed under Constants.INTENT_KEY into a WebView; the
 * right title-bar button returns home.
 */
package com.example.xiwangbao.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.example.xiwangbao.consts.Constants;

/**
 * <p>
 * 类 名 称：ProtocalActivity.java
 * <p>
 * 类 注 释：购买协议
 * <p>
 */
public class ProtocalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRightButtonDrawable(R.drawable.right_main_btn);

		// WebView，载入协议内容
		WebView protocalWebView = (WebView) findViewById(R.id.WebView_protocal);

		Bundle b = this.getIntent().getExtras();

		// Without extras the WebView stays blank, and any exception from loadUrl is only printed.
		if (b != null) {
			String str = b.getString(Constants.INTENT_KEY);

			try {
				protocalWebView.loadUrl(str);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void rightButtonTo() {
		goHomeUI(this);

	}
}
