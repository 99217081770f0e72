/*
 * Shows a web page whose address comes in the launching intent, inside the injected WebView, with
 * a loading dialog that follows the page's progress. The WebView is set up and its chrome client
 * attached before loadUrl runs, so the first progress callbacks already reach the client.
 */
package com.example.xiwangbao.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.consts.Constants;

/**
 * banner图
 * 
 */
public class BannerDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.webView_banner_detail)
	WebView web;
	String url;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonVisibility(false);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// With no extras, url stays null and is still passed to loadUrl below.
			url = b.getString(Constants.INTENT_KEY);
		}
		web.getSettings().setSupportZoom(false);
		web.getSettings().setJavaScriptEnabled(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// A cached copy is used whenever one exists, even an expired one; the network is used only
		// when nothing is cached.
		web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// The dialog is created on the first progress update below 100 and kept in the field, so
		// later page loads show it again instead of stacking dialogs.
		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Only progress 100 hides the dialog; any lower value creates it or shows it
				// again.
				if (newProgress == 100) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {
					if (dialog == null) {
						dialog = ProgressDialog.show(BannerDetailActivity.this,
								getResources().getString(R.string.dialog_title),
								getResources()
										.getString(R.string.dialog_load_content));
						// Cancelable, so the back key can dismiss the dialog while the page is
						// still loading.
						dialog.setCancelable(true);
						dialog.setContentView(R.layout.dialog_loadding);
						dialog.setIndeterminateDrawable(getResources()
								.getDrawable(R.drawable.progress_dialog_style));

					} else if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});

		web.loadUrl(url);
	}
}
