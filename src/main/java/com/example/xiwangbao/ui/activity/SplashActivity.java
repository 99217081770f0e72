/*
 * Entry screen that shows a full-screen splash layout. On each onStart it goes straight to the
 * main flow if there is no connection. Otherwise, after one second, it asks VersionUpdateTool to
 * check for an update with this package's versionName. onStop clears the pending check.
 */
package com.example.xiwangbao.ui.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.VersionUpdateTool;

/**
 * App 应用入口
 * 
 */
public class SplashActivity extends Activity {
	public static final String TAG = "SplashActivity";

	/**
	 * Static, so every instance shares one handler; onStop clears everything queued on it.
	 */
	static Handler h = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!RequestServer.isConnect(this)) {
			VersionUpdateTool.goMain(this, TAG);
		} else {
			final PackageManager manager = getPackageManager();
			try {
				final PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Without a versionName the update check is skipped and the main flow
						// starts.
						if (info != null && info.versionName != null)
							VersionUpdateTool.checkForUpdate(SplashActivity.this,
									info.versionName, TAG);
						else
							VersionUpdateTool.goMain(SplashActivity.this, TAG);
					}
				}, 1000);
			} catch (Exception e) {
				// If the package info cannot be read, the main flow starts at once.
				Log.e(TAG, "", e);
				VersionUpdateTool.goMain(this, TAG);
			}
		}
	}

	@Override
	protected void onStop() {
		// onStart posts the check again when the screen comes back.
		h.removeCallbacksAndMessages(null);
		super.onStop();
	}
}
