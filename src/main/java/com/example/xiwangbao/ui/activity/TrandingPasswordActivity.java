/*
 * Changes the trading password using old, new and confirmation fields. toTradingPassword reads the
 * three fields and checks them with checkEditText. If they pass, it asks for confirmation in a
 * dialog, and only a yes calls toRequestServer. That method DES-encrypts all three values and
 * posts them to the TRADING_PASSWORD address, then shows a toast chosen from the response. Nothing
 * is sent when validation fails or the user declines.
 */
package com.example.xiwangbao.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Base;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;

/**
 * 交易密码设置
 */
public class TrandingPasswordActivity extends BaseActivity {
	@ViewInject(id = R.id.EditText_trading_password_old)
	EditText oldEditText;
	@ViewInject(id = R.id.EditText_trading_password_new)
	EditText newEditText;
	@ViewInject(id = R.id.EditText_trading_password_confirmation)
	EditText confirmationEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonDrawable(R.drawable.right_main_btn);
		editTextClean(this, oldEditText, (ImageView)findViewById(R.id.ImageView_ltrading_password_old));
		editTextClean(this, newEditText, (ImageView)findViewById(R.id.ImageView_trading_password_new));
		editTextClean(this, confirmationEditText, (ImageView)findViewById(R.id.ImageView_trading_password_confirmation));
	}
	/**
	 * Takes a View so it can serve as a click handler; the field values are captured as finals so
	 * the dialog callback sends exactly what was checked, even if the fields change while the
	 * dialog is open.
	 */
	public void toTradingPassword(View v) {
		final String oldString = oldEditText.getText().toString();
		final String newString = newEditText.getText().toString();
		final String confirString = confirmationEditText.getText().toString();
		if(checkEditText(oldString,newString,confirString)){
			
			Tools.alertDialog(this, getString(R.string.tranding_password_message), getString(R.string.is), getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					toRequestServer(oldString,newString,confirString);
				}}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		}
	}
	private void toRequestServer(String oldString,String newPassword,String confirmPassword)  {
		Bundle bundle = new Bundle();
		// Each value is encrypted separately before it goes into the bundle, and the confirmation
		// is sent too even though it was already matched locally.
		bundle.putString("oldPassword", DES.encryptDES(oldString));
		bundle.putString("newPassword", DES.encryptDES(newPassword));
		bundle.putString("confirmPassword", DES.encryptDES(confirmPassword));
		new LoadThread(this, InterfaceAddress.TRADING_PASSWORD, bundle) {
			@Override
			protected void refreshUI(String... result) {
				Base base = JsonDataToBeanTool.getJsonDataToBean(result[0], Base.class);
				// A success code alone is not enough: the nested result must be the string "true",
				// and any other value shows the error message instead.
				if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
					if (base.getResult().getResult().equals("true")) {
						Tools.initToast(TrandingPasswordActivity.this, getString(R.string.tranding_password_success));
					} else {
						Tools.initToast(TrandingPasswordActivity.this, getString(R.string.tranding_password_message_error));
					}
				} else {
					Tools.initToast(TrandingPasswordActivity.this, base.getMessage());
				}}};
	}
	/**
	 * Checks run in a fixed order and only the first failure is reported: any empty field, then
	 * any field shorter than six characters, then a mismatch. For example, old "12345" with an
	 * empty new password gives the empty-field toast, while "abcdef", "123456", "123457" gives the
	 * mismatch toast.
	 */
	private boolean checkEditText(String oldPsd,String newPsd,String confirPsd) {
		boolean result = false;
		if (TextUtils.isEmpty(oldPsd)) {
			Tools.initToast(this, getString(R.string.tranding_password_is_empty));
		}  else if (TextUtils.isEmpty(newPsd)) {
			Tools.initToast(this, getString(R.string.tranding_password_is_empty));
		} else if (TextUtils.isEmpty(confirPsd)) {
			Tools.initToast(this, getString(R.string.tranding_password_is_empty));
		} else if (oldPsd.length() < 6) {
			Tools.initToast(this, getString(R.string.password_setting_toast));
		}else if (newPsd.length() < 6) {
			Tools.initToast(this, getString(R.string.password_setting_toast));
		} else if (confirPsd.length() < 6) {
			Tools.initToast(this, getString(R.string.password_setting_toast));
		}  else if(!newPsd.equals(confirPsd)){
			Tools.initToast(this, getString(R.string.login_password_new_confirmation_hint));
		}else{
			result = true;
		}
		return result;
	}


	@Override
	public void rightButtonTo() {
		// The right button on this screen always goes to the home screen.
		goHomeUI(this);
	}

}
