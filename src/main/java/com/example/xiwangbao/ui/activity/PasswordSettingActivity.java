/*
 * Lets the user enter and confirm a new password in one of three modes set by the shared static
 * Constants.DIFFER_PASSWORD_SETTING: 0 sets a trade password, 1 resets the login password and 2
 * resets the trade password. onCreate reads the mode to choose the title, the length cap and which
 * extras to keep. tofinish reads it again to validate through checkEditText and send DES-encrypted
 * values. Mode 0 posts the bundle it received and opens AccountSuccessActivity on success. Modes 1
 * and 2 go through toPasswordSettings, which builds a new request from the stored certificate
 * number, so the mode must hold its value from onCreate until the reply arrives.
 */
package com.example.xiwangbao.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Base;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;

/**
 * <p>
 * 类 名 称：PasswordSettingActivity.java
 * <p>
 * 类 注 释：交易密码设置
 * <p>
 */
public class PasswordSettingActivity extends BaseActivity {

	// 交易密码
	@ViewInject(id = R.id.EditText_password_setting_resetting)
	EditText psdEditText;
	// 确认交易密码
	@ViewInject(id = R.id.EditText_password_setting)
	EditText settingsEditText;
	// 标题TextView
	@ViewInject(id = R.id.tv_password_setting_resetting)
	TextView tv;

	// 上一页面传递过来的bundle
	Bundle bundle = null;

	/**
	 * Certificate number read from the intent extras in modes 1 and 2. It stays null in mode 0 or
	 * when no extras are passed, and is sent both as is and DES-encrypted under "sign".
	 */
	String certificateNo;

	/**
	 * Static handle to the live screen, set in onCreate; onDestroy clears it only while it still
	 * points at this instance, so a newer screen is not cleared when an older one is destroyed.
	 */
	public static PasswordSettingActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stores a mode key under this class name before super.onCreate runs: 0 gives
		// "TRANSPWDSET", 2 gives "TRANSPWDRESET", and any other value, including 1, gives
		// "LOGINPWDRESET".
		Constants.map.put("PasswordSettingActivity", (Constants.DIFFER_PASSWORD_SETTING == 0 ? "TRANSPWDSET"
				: Constants.DIFFER_PASSWORD_SETTING == 2 ? "TRANSPWDRESET"
						: "LOGINPWDRESET"));
		super.onCreate(savedInstanceState);
		this.setRightButtonDrawable(R.drawable.right_main_btn);

		instance = this;

		/**
		 * 设置EditText的清除
		 */
		editTextClean(this, psdEditText,
				(ImageView) findViewById(R.id.ImageView_password_setting_resetting));
		editTextClean(this, settingsEditText,
				(ImageView) findViewById(R.id.ImageView_password_setting));

		// Mode 0 keeps the whole bundle passed under Constants.INTENT_KEY; tofinish later adds the
		// encrypted passwords to it and sends it.
		if (Constants.DIFFER_PASSWORD_SETTING == 0) {
			tv.setText(getString(R.string.setting_password));
			bundle = getIntent().getBundleExtra(Constants.INTENT_KEY);

			// 设置输入最大不超过6位
			InputFilter[] filters = { new InputFilter.LengthFilter(6) };
			psdEditText.setFilters(filters);
			psdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			settingsEditText.setFilters(filters);
			settingsEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (Constants.DIFFER_PASSWORD_SETTING == 1) {
			setTitleString(getString(R.string.logind_password_settings_str));
			Bundle b = this.getIntent().getExtras();

			if (b != null) {

				certificateNo = b.getString(Constants.INTENT_KEY);

			}

			// The 8-character cap and the minimum of 8 in checkEditText mean a login password must
			// be exactly 8 characters long.
			InputFilter[] filters = { new InputFilter.LengthFilter(8) };
			psdEditText.setFilters(filters);
			psdEditText.setHint(getString(R.string.login_password_hint));
			settingsEditText.setHint(getString(R.string.login_password_hint));
			settingsEditText.setFilters(filters);
		} else if (Constants.DIFFER_PASSWORD_SETTING == 2) {
			setTitleString(getString(R.string.tranding_password_setting_str));

			Bundle b = this.getIntent().getExtras();

			if (b != null) {

				certificateNo = b.getString(Constants.INTENT_KEY);

			}

			// As in mode 0, the 6-character cap together with the 6-character minimum allows
			// exactly 6 characters.
			InputFilter[] filters = { new InputFilter.LengthFilter(6) };
			psdEditText.setFilters(filters);
			psdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			settingsEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			settingsEditText.setFilters(filters);
		}

	}

	/**
	 * 完成
	 * 
	 * @param v
	 */
	public void tofinish(View v) {

		String psd = psdEditText.getText().toString();
		String confirPsd = settingsEditText.getText().toString();

		// When a check fails, checkEditText has already shown a toast, so nothing is sent.
		if (this.checkEditText(psd, confirPsd)) {
			if (Constants.DIFFER_PASSWORD_SETTING == 0) {

				// Both fields are encrypted before being added to the bundle that came from the
				// previous screen.
				bundle.putString("tradepass", DES.encryptDES(psd));
				bundle.putString("confirmtradepass", DES.encryptDES(confirPsd));

				// The request is built from the address and bundle; refreshUI receives the raw
				// JSON reply in result[0].
				new LoadThread(this, InterfaceAddress.SETTINGS_PASSWORD, bundle) {

					@Override
					protected void refreshUI(String... result) {

						// 解析密码设置
						try {
							Base base = JsonDataToBeanTool
									.getJsonDataToBean(result[0], Base.class);
							if (base.getCode().equals(Constants.RESULT_SUCCESS)) {

								Intent intent = new Intent(
										PasswordSettingActivity.this,
										AccountSuccessActivity.class);
								startActivity(intent);

							} else {
								Tools.initToast(PasswordSettingActivity.this,
										base.getMessage());
							}
						} catch (Exception e) {
							// Any parse error or missing field in the reply ends here with the
							// network-info toast.
							Tools.initToast(PasswordSettingActivity.this, getString(R.string.is_networkinfo));
							e.printStackTrace();
						}
					}
				};
			}

			else if (Constants.DIFFER_PASSWORD_SETTING == 1) {

				this.toPasswordSettings(InterfaceAddress.LOGIN_PASSWORD_SETTINGS,
						psd, confirPsd);
			} else {
				// Every mode other than 0 and 1 is sent to the trade-password address.
				this.toPasswordSettings(
						InterfaceAddress.TRANDING_PASSWORD_SETTINGS, psd,
						confirPsd);
			}

		}

	}

	/**
	 * 交易密码设置URL请求,忘记密码设置URL请求
	 */
	private void toPasswordSettings(String path, String psd, String cofiPsd) {
		// "newPassword" and "confirmPassword" hold the encrypted inputs, and "sign" holds the
		// encrypted certificate number.
		Bundle b = new Bundle();

		b.putString("certificateNo", certificateNo);
		b.putString("newPassword", DES.encryptDES(psd));
		b.putString("confirmPassword", DES.encryptDES(cofiPsd));
		b.putString("sign", DES.encryptDES(certificateNo));

		new LoadThread(this, path, b) {

			@Override
			protected void refreshUI(String... result) {

				Base base = JsonDataToBeanTool.getJsonDataToBean(result[0],
						Base.class);

				// Success needs the outer code to equal RESULT_SUCCESS and the nested result
				// string to be "true". A success code with any other result shows the
				// mode-specific error toast at 237.
				if (base.getCode().equals(Constants.RESULT_SUCCESS)) {

					if (base.getResult().getResult().equals("true")) {

						if (Constants.DIFFER_PASSWORD_SETTING == 1) {

							Tools.alertDialog(
									PasswordSettingActivity.this,
									PasswordSettingActivity.this.getString(R.string.password_setting_success),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

											// Clears the session key and LOGIND_BANK so the user
											// must sign in again with the new password. CLEAR_TOP
											// with SINGLE_TOP returns to a LoginActivity already
											// in the stack instead of stacking a new one.
											RequestServer.sessionkey = "";
											Intent intent = new Intent(
													PasswordSettingActivity.this,
													LoginActivity.class);

											Constants.LOGIND_BANK = false;
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
										}
									});

						} else if (Constants.DIFFER_PASSWORD_SETTING == 2) {

							Tools.alertDialog(
									PasswordSettingActivity.this,
									PasswordSettingActivity.this
											.getString(R.string.tranding_password_setting_success),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

											// After a trade-password reset, confirming the dialog
											// returns to the home screen.
											goHomeUI(PasswordSettingActivity.this);
										}
									});

						}

					} else {

						if (Constants.DIFFER_PASSWORD_SETTING == 1) {

							Tools.initToast(
									PasswordSettingActivity.this,
									PasswordSettingActivity.this
											.getString(R.string.retrieve_logind_password_error));
						} else if (Constants.DIFFER_PASSWORD_SETTING == 2) {

							Tools.initToast(
									PasswordSettingActivity.this,
									PasswordSettingActivity.this
											.getString(R.string.retrieve_tranding_password_error));
						}

					}

				} else {

					// A non-success code shows the server's own message.
					Tools.initToast(PasswordSettingActivity.this, base.getMessage());

				}

			}
		};
	}

	/**
	 * 判断输入内容
	 * 
	 * @param psd
	 * @param confirPsd
	 * @return boolean
	 */
	private boolean checkEditText(String psd, String confirPsd) {

		// Checks run in order and stop at the first failure, showing one toast each: empty
		// password, empty confirmation, the mode's minimum length, then equality. For example,
		// "12345" in mode 2 fails on length, and "123456" with "123457" fails on equality.
		if (TextUtils.isEmpty(psd)) {
			Tools.initToast(this, getString(R.string.tranding_password_is_empty));
		} else {
			if (TextUtils.isEmpty(confirPsd)) {
				Tools.initToast(this, getString(R.string.tranding_password_is_empty));
			} else {
				if (Constants.DIFFER_PASSWORD_SETTING == 0) {
					if (psd.length() < 6) {
						Tools.initToast(this, getString(R.string.password_setting_toast));
						return false;
					}
				} else if (Constants.DIFFER_PASSWORD_SETTING == 1) {
					if (psd.length() < 8) {
						Tools.initToast(this, getString(R.string.login_way_account_hint));
						return false;
					}
				} else if (Constants.DIFFER_PASSWORD_SETTING == 2) {
					if (psd.length() < 6) {
						Tools.initToast(this, getString(R.string.password_setting_toast));
						return false;
					}
				}
				// Only the first field's length is checked; a shorter confirmation is caught here
				// because it cannot equal the password.
				if (!confirPsd.equals(psd)) {
					Tools.initToast(this, getString(R.string.login_password_new_confirmation_hint));
				} else {
					return true;
				}
			}
		}

		// Every branch that shows a toast without returning early ends here with false.
		return false;

	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void rightButtonTo() {

		// The right title-bar button always returns to the home screen.
		goHomeUI(this);

	}
}
