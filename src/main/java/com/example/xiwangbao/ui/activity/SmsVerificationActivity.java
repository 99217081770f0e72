/*
 * Handles the SMS code step for the phone number passed in as INTENT_KEY. A 60-second lock on the
 * resend button starts when the screen opens and again after each successful resend. Both starts
 * go through a message to hander. toAuthentication sends the typed code, the mobile number and a
 * type taken from Constants.DIFFER_PASSWORD_SETTING. On a "true" result it opens
 * AuthenticationActivity. onDestroy cancels the running countdown.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Base;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;

/**
 * 短信验证
 * 
 */
public class SmsVerificationActivity extends BaseActivity {

	@ViewInject(id = R.id.EditText_sms_verification)
	EditText editText;

	@ViewInject(id = R.id.btn_sms_verification_code)
	Button codeBtn;

	String code, phone;

	@ViewInject(id = R.id.tv_sms_verification_phone)
	TextView phoneTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRightButtonDrawable(R.drawable.right_main_btn);

		codeBtn.setOnClickListener(this);

		editTextClean(this, editText,
				(ImageView) findViewById(R.id.ImageView_sms_verification));

		Bundle b = getIntent().getExtras();
		if (b != null) {
			phone = b.getString(Constants.INTENT_KEY);
			code = b.getString(Constants.CODE);
			phoneTextView.setText(phone);
		}

		// Starts the first countdown at once, so the resend button is locked for the first minute.
		Message msg = new Message();
		msg.what = 0;
		hander.sendMessage(msg);

	}

	/**
	 * 下一步，跳页
	 */
	public void toAuthentication(View v) {
		final String smsCode = editText.getText().toString();
		if (TextUtils.isEmpty(smsCode)) {
			Tools.initToast(this, getString(R.string.sms_verification_hint));
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("msgAuthCode", smsCode);
			bundle.putString("mobile", phone);
			// Only the values 2 and 1 add a type; any other setting sends the request without one.
			if (Constants.DIFFER_PASSWORD_SETTING == 2) {
				bundle.putString("type", "2");
			} else if (Constants.DIFFER_PASSWORD_SETTING == 1) {
				bundle.putString("type", "1");
			}

			new LoadThread(this, InterfaceAddress.SMS_VERIFICATION, bundle) {

				@Override
				protected void refreshUI(String... result) {
					Base base = JsonDataToBeanTool.getJsonDataToBean(
							result[0], Base.class);

					if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
						// A success code alone is not enough: the nested result must also be the
						// string "true". The hasOpened value is passed on as INTENT_KEY1.
						if (base.getResult().getResult().equals("true")) {
							Intent intent = new Intent(
									SmsVerificationActivity.this,
									AuthenticationActivity.class);
							String type=base.getResult().getHasOpened();
							intent.putExtra(Constants.INTENT_KEY1, type);
							intent.putExtra(Constants.INTENT_KEY, phone);
							startActivity(intent);
						} else {
							Tools.initToast(
									SmsVerificationActivity.this,
									SmsVerificationActivity.this
											.getString(R.string.password_retrieve_fail));
						}
					} else {
						Tools.initToast(SmsVerificationActivity.this,
								base.getMessage());
					}

				}
			};
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the resend button is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sms_verification_code:
			Bundle bundle = new Bundle();
			bundle.putString("mobile", phone);
			if (Constants.DIFFER_PASSWORD_SETTING == 2) {
				bundle.putString("type", "2");
			} else if (Constants.DIFFER_PASSWORD_SETTING == 1) {
				bundle.putString("type", "1");
			}

			new LoadThread(this, InterfaceAddress.RETRIEVE_TRANDING_PSD, bundle) {

				@Override
				protected void refreshUI(String... result) {
					Base base = JsonDataToBeanTool.getJsonDataToBean(
							result[0], Base.class);
					if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
						// A "true" answer restarts the countdown through the same handler message
						// used in onCreate.
						if (base.getResult().getResult().equals("true")) {
							Message msg = new Message();
							msg.what = 0;
							hander.sendMessage(msg);
						} else {
							Tools.initToast(
									SmsVerificationActivity.this,
									SmsVerificationActivity.this
											.getString(R.string.password_retrieve_fail));
						}
					} else {
						Tools.initToast(SmsVerificationActivity.this,
								base.getMessage());
					}
				}
			};
		}
	}

	MyCount mc;

	/**
	 * Message 0 replaces mc with a new 60-second timer that ticks every second. mc is kept so that
	 * onDestroy can cancel it.
	 */
	Handler hander = new Handler() {
		@Override
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case 0:
				mc = new MyCount(60000, 1000);
				mc.start();
				break;
			}
		};
	};

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Counts whole seconds, rounded down. 59500 ms gives 59, so the button is locked and
			// shows 59 plus the resend text. 1500 ms gives 1, which takes the else branch. The
			// button is therefore unlocked on that tick, not in the empty onFinish.
			long time = millisUntilFinished / 1000;
			if (time > 1) {
				codeBtn.setText(time
						+ getString(R.string.sm_verification_resend));
				codeBtn.setClickable(false);
			} else {
				codeBtn.setText(getString(R.string.verification_onclick_resend));
				codeBtn.setClickable(true);
				codeBtn.setOnClickListener(SmsVerificationActivity.this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Without this, ticks would keep setting codeBtn after the activity is gone.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void rightButtonTo() {
		goHomeUI(this);
	}

}
