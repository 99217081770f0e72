/*
 * About screen: shows the current year and installed version name, loads the about text and logo
 * from the server, and starts an update check when its button is pressed.
 */
package com.example.xiwangbao.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.About;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.DateTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.tools.VersionUpdateTool;

/**
 * 关于我们
 * 
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(id = R.id.ImageView_about_logo)
	ImageView logoImageView;
	@ViewInject(id = R.id.tv_about_version)
	TextView versionTextView;
	@ViewInject(id = R.id.tv_about_content)
	TextView contentTextView;

	/** 获取当前版本 */
	String oldVer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonDrawable(R.drawable.right_main_btn);
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty string is kept when package info cannot be read; a later update check then
		// fails to parse it and shows the no-update message.
		oldVer = info == null ? "" : info.versionName;
		// The year and the version are joined by a full-width space.
		versionTextView.setText(DateTool.nowYear() + "　" + oldVer);
		toRequestServer();
	}

	private void toRequestServer() {
		Bundle bundle = new Bundle();
		// The about request sends no parameters, so the bundle stays empty.
		new LoadThread(this, InterfaceAddress.ABOUT, bundle) {
			@Override
			protected void refreshUI(String... result) {
				try {
					About base = JsonDataToBeanTool.getJsonDataToBean(result[0], About.class);
					if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
						contentTextView.setText(base.getResult().getMessage());
						// The default drawable is shown until the logo loads or if it cannot be
						// loaded.
						showImageAsyn(logoImageView, base.getResult().getImgurl(), R.drawable.about_defult, false);
					} else {
						Tools.initToast(AboutActivity.this, base.getMessage());
					}
				} catch (Exception e) {
					// Any parse or field error is reported as a network problem.
					Tools.initToast(AboutActivity.this, getString(R.string.is_networkinfo));
					e.fillInStackTrace();
				}
			}
		};
	}

	/**
	 * 检查更新
	 * 
	 * @param v
	 */
	public void checkForUpdate(View v) {
		// The "AboutActivity" tag makes every no-update or failed outcome show a dialog here
		// instead of navigating to the main screen.
		VersionUpdateTool.checkForUpdate(AboutActivity.this, oldVer, "AboutActivity");
	}

	@Override
	public void rightButtonTo() {
		goHomeUI(this);
	}
}
