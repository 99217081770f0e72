/*
 * First step of password retrieval: checks a phone number and verification code, then asks the
 * server about them. The request type comes from the static Constants.DIFFER_PASSWORD_SETTING,
 * which the previous screen sets, so that value must be in place before this activity starts. On a
 * successful answer whose inner result is "true", phone and code are passed on to
 * SmsVerificationActivity.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Base;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;

public class PasswordRetrieveActivity extends BaseActivity {

	@ViewInject(id = R.id.btn_password_retrieve)
	Button nextBtn;
	@ViewInject(id = R.id.EditText_password_retrieve_code)
	EditText codeEditText;
	@ViewInject(id = R.id.ImageView_password_retrieve)
	ImageView codeImageView;
	@ViewInject(id = R.id.EditText_password_retrieve_phone)
	EditText phoneEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The verification image and the next button share this activity's onClick.
		setRightButtonDrawable(R.drawable.right_main_btn);codeImageView.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		if (Constants.DIFFER_PASSWORD_SETTING == 2) {
			setTitleString(getString(R.string.tranding_password_str));
		}
		editTextClean(this, phoneEditText,(ImageView)findViewById(R.id.ImageView_password_retrieve_phone));
		editTextClean(this, codeEditText,(ImageView)findViewById(R.id.ImageView_password_retrieve_code));
		// Loads a verification image at start; tapping the image calls code again to replace it.
		code(codeImageView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.ImageView_password_retrieve:
			code(codeImageView);
			break;
		case R.id.btn_password_retrieve:
			// Declared final so the anonymous LoadThread can forward them in the next intent.
			final String phoneString = phoneEditText.getText().toString();
			final String codeString = codeEditText.getText().toString();
			if (checkEditText(phoneString, codeString)) {
				Bundle bundle = new Bundle();
				bundle.putString("mobile", phoneString);
				bundle.putString("authCode", codeString);
				// Only settings 1 and 2 add a type; any other value sends the request without one.
				if (Constants.DIFFER_PASSWORD_SETTING == 2) {
					bundle.putString("type", "2");
				} else if (Constants.DIFFER_PASSWORD_SETTING == 1) {
					bundle.putString("type", "1");
				}
				new LoadThread(this, InterfaceAddress.RETRIEVE_TRANDING_PSD,
						bundle) {
					@Override
					protected void refreshUI(String... result) {
						Base base = JsonDataToBeanTool.getJsonDataToBean(
								result[0], Base.class);
						if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
							// Moving on needs both a success code and an inner result of exactly
							// "true"; a success with any other inner result shows the failure
							// toast.
							if (base.getResult().getResult().equals("true")) {
								Intent intent = new Intent(
										PasswordRetrieveActivity.this,
										SmsVerificationActivity.class);
								intent.putExtra(Constants.INTENT_KEY, phoneString);
								intent.putExtra(Constants.CODE, codeString);
								startActivity(intent);
							} else {
								Tools.initToast(PasswordRetrieveActivity.this,
										getString(R.string.password_retrieve_fail));
							}
						} else {
							Tools.initToast(PasswordRetrieveActivity.this,
									base.getMessage());
						}
					}
				};
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted: empty phone, invalid phone via
	 * Tools.checkMobile, then empty code.
	 */
	private boolean checkEditText(String phone, String code) {
		boolean isValid = false;
		if (TextUtils.isEmpty(phone)) {
			Tools.initToast(this,
					getString(R.string.password_retrieve_phone_hint));
		} else if (!Tools.checkMobile(phone)) {
			Tools.initToast(this, getString(R.string.fund_account_phone_error));
		} else if (TextUtils.isEmpty(code)) {
			Tools.initToast(this, getString(R.string.code_hint));
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void rightButtonTo() {
		goHomeUI(this);
	}
}
