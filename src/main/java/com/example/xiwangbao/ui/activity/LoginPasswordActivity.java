/*
 * Changes the signed-in user's password. toConfirmationChange validates the old, new and
 * confirmation fields with checkEditText, then asks for confirmation in a dialog. Only the
 * dialog's positive button calls toRequestServer, which sends all three values DES-encrypted. On a
 * successful call whose inner result is "true", it clears LOGIND_BANK and the session key, opens
 * the login screen and ends this one, so the user signs in again with the new password.
 */
package com.example.xiwangbao.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;

/**
 * 密码修改
 */
public class LoginPasswordActivity extends BaseActivity {

	@ViewInject(id = R.id.EditText_login_Password_old)
	EditText oldEditText;
	@ViewInject(id = R.id.EditText_login_Password_new)
	EditText newEditText;
	@ViewInject(id = R.id.EditText_login_Password_confirmation)
	EditText confirmationEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonDrawable(R.drawable.right_main_btn);
		// Each input is paired with its own clear icon.
		editTextClean(LoginPasswordActivity.this, oldEditText,
				(ImageView) findViewById(R.id.ImageView_login_Password_old));
		editTextClean(LoginPasswordActivity.this, newEditText,
				(ImageView) findViewById(R.id.ImageView_login_Password_new));
		editTextClean(LoginPasswordActivity.this, confirmationEditText, 
				(ImageView) findViewById(R.id.ImageView_login_Password_confirmation));
	}
	
	/**
	 * 确定改变
	 * @param v
	 */
	public void toConfirmationChange(View v){
		final String oldString = oldEditText.getText().toString();
		final String newString = newEditText.getText().toString();
		final String confirString =confirmationEditText.getText().toString();
		// Nothing is sent and no dialog appears unless every check passes.
		if (checkEditText(oldString,newString,confirString)) {
			String title =getString(R.string.login_password_message);
			String yes = getString(R.string.is);
			String no = getString(R.string.no);
			Tools.alertDialog(this, title, yes, no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button triggers the request; the negative one just
					// dismisses, so nothing is sent.
					toRequestServer(oldString,newString,confirString);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
			
	}
	
	/**
	 * 网络请求
	 * @param oldString
	 * @param newString
	 * @param confirString
	 */
	private void toRequestServer(String oldString,String newString,String confirString){
		Bundle bundle = new Bundle();
		// The confirmation is sent as well, although checkEditText has already required it to
		// equal the new password.
		bundle.putString("oldPassword",DES.encryptDES(oldString));
		bundle.putString("newPassword", DES.encryptDES(newString));
		bundle.putString("confirmPassword", DES.encryptDES(confirString));
		new LoadThread(this, InterfaceAddress.LOGIN_PASSWORD, bundle) {

			@Override
			protected void refreshUI(String... result) {
				try {
					Base base = JsonDataToBeanTool
							.getJsonDataToBean(result[0], Base.class);
					if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
						// Only the exact text "true" counts as changed; any other inner result
						// shows the error toast and leaves the session in place.
						if (base.getResult().getResult().equals("true")) {
							Intent intent =new Intent(LoginPasswordActivity.this,LoginActivity.class);
							// With LOGIND_BANK false, LoginActivity's back button goes home
							// instead of finishing. The session key set at login is emptied.
							Constants.LOGIND_BANK = false;
							RequestServer.sessionkey = "";
							startActivity(intent);
							finish();
							Tools.initToast(LoginPasswordActivity.this, getString(R.string.login_password_success));
						} else {
							Tools.initToast(LoginPasswordActivity.this, getString(R.string.login_password_error));
						}
					}else {
						Tools.initToast(LoginPasswordActivity.this, base.getMessage());
					}
				} catch (Exception e) {
					Tools.initToast(LoginPasswordActivity.this, getString(R.string.is_networkinfo));
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 校验输入框
	 * @param old
	 * @param passwaord
	 * @param membership
	 * @return
	 */
	private boolean checkEditText(String old,String passwaord,String membership ){
		// Checks in order: all fields non-empty, new and confirmation at least 8 characters, then
		// equality. For example, "abc12345" against "abc1234" fails the confirmation length before
		// the mismatch check. The old password's length is not checked.
		if(TextUtils.isEmpty(old)){
			Tools.initToast(LoginPasswordActivity.this, getString(R.string.login_password_old_hint));
		}else if(TextUtils.isEmpty(passwaord)){
			Tools.initToast(LoginPasswordActivity.this, getString(R.string.login_password_new_hint));
		}else if(TextUtils.isEmpty(membership)){
			Tools.initToast(LoginPasswordActivity.this, getString(R.string.login_password_confirmation_hint));
		}else if(passwaord.length() < 8){
			Tools.initToast(LoginPasswordActivity.this, getString(R.string.login_password_hint));
		}else if(membership.length() < 8){
			Tools.initToast(LoginPasswordActivity.this, getString(R.string.login_password_hint));
		}else if(!passwaord.equals(membership)){
			Tools.initToast(LoginPasswordActivity.this, getString(R.string.login_password_new_confirmation_hint));
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void rightButtonTo() {
		// The right button goes home without changing anything.
		goHomeUI(LoginPasswordActivity.this);
	}
	
}
