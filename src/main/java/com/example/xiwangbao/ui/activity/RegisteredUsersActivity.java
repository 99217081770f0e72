/*
 * Registers a new user. The code button checks the phone number and asks the server for an SMS
 * code; on success the handler starts a 60-second countdown that locks the button. The next button
 * runs checkEditText over name, ID card (including age 18 or over), phone, code and passwords,
 * then sends the form with DES-encrypted passwords. On success it opens FundAccountActivity with
 * the ID number.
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

import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Base;
import com.example.xiwangbao.bean.RegisteredUsers;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.IdCardTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;

public class RegisteredUsersActivity extends BaseActivity {

	@ViewInject(id = R.id.btn_registered_users) // 立即开户按钮
	Button nextBtn;

	@ViewInject(id = R.id.btn_registered_users_code)
	Button codeBtn;

	@ViewInject(id = R.id.EditText_registered_users)
	// 姓名
	EditText userEditText;

	@ViewInject(id = R.id.EditText_registered_users_id)
	// 身份证号码
	EditText idEditText;

	@ViewInject(id = R.id.EditText_registered_users_psd) // 登录密码
	EditText psdEditText;

	@ViewInject(id = R.id.EditText_registered_users_confirmation)
	// 确认密码
	EditText confirmationEditText;

	@ViewInject(id = R.id.EditText_registered_users_phone)
	// 手机号码
	EditText phoneEditText;
	
	@ViewInject(id = R.id.EditText_registered_users_code)
	// 短信验证码
	EditText codeEditText;

	/**
	 * Static handle to the live screen; onDestroy clears it only if it still points at this
	 * instance.
	 */
	public static RegisteredUsersActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRightButtonDrawable(R.drawable.right_main_btn);

		instance = this;
		// Both buttons are routed to this activity's onClick, which tells them apart by view id.
		codeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		/**
		 * 设置EditText的清除
		 */
		editTextClean(this, userEditText,
				(ImageView) findViewById(R.id.ImageView_registered_users));
		editTextClean(this, idEditText,
				(ImageView) findViewById(R.id.ImageView_registered_users_id));
		editTextClean(this, psdEditText,
				(ImageView) findViewById(R.id.ImageView_registered_users_psd));
		editTextClean(this, confirmationEditText, (ImageView) findViewById(R.id.ImageView_registered_users_confirmation));
		editTextClean(this, phoneEditText, (ImageView) findViewById(R.id.ImageView_registered_users_phone));
		editTextClean(this, codeEditText, (ImageView) findViewById(R.id.ImageView_registered_users_code));

	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; the switch then handles this screen's two
		// buttons.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_registered_users_code:
			
			String phoneString = phoneEditText.getText().toString();
			if (TextUtils.isEmpty(phoneString)) {
				Tools.initToast(this, getString(R.string.registered_users_moblie_hint));
			} else {
				// An empty number and a badly formed number each get their own toast, and no
				// request is sent.
				if (Tools.checkMobile(phoneString)) {
					
					Bundle bundle = new Bundle();
					bundle.putString("mobile", phoneString);
					
					new LoadThread(this, InterfaceAddress.REGISTERED_CODE, bundle) {

						@Override
						protected void refreshUI(String... result) {
							
							Base base = JsonDataToBeanTool.getJsonDataToBean(result[0], Base.class);
							if (base.getCode().equals(
									Constants.RESULT_SUCCESS)) {
								
								if (base.getResult().getResult().equals("true")) {
									
									// The countdown is not started here; message 0 goes to the
									// handler, which creates and starts the timer.
									Message msg = new Message();
									msg.what = 0;
									hander.sendMessage(msg);
									
								} else {
									
									Tools.initToast(RegisteredUsersActivity.this,getString(R.string.registered_users_code_fail));
								}
								
							} else {
								Tools.initToast(RegisteredUsersActivity.this,base.getMessage());
							}
					
						}
					};
				} else {
					Tools.initToast(this, getString(R.string.fund_account_phone_error));
				}
			}
			
			break;
			
		case R.id.btn_registered_users:

				String user = userEditText.getText().toString();
				// Declared final because the anonymous callback below passes it to the next
				// screen.
				final String no = idEditText.getText().toString();
				String psd = psdEditText.getText().toString();
				String confirPsd = confirmationEditText.getText().toString(); 
				String phoneString2 = phoneEditText.getText().toString();
				String codeString = codeEditText.getText().toString();

				if (this.checkEditText(user, no, psd, confirPsd, phoneString2, codeString)) {

					Bundle bundle = new Bundle();
					bundle.putString("username", user);
					bundle.putString("certificateNo", no);
					// Only the two passwords are encrypted; name, ID, phone and code are sent as
					// typed.
					bundle.putString("password", DES.encryptDES(psd));
					bundle.putString("confirmpassword", DES.encryptDES(confirPsd));
					bundle.putString("mobile", phoneString2);
					bundle.putString("msgAuthCode", codeString);

					new LoadThread(this, InterfaceAddress.REGISTERED_USER,
							bundle) {

						@Override
						protected void refreshUI(String... result) {

							// 解析注册信息
							RegisteredUsers base = JsonDataToBeanTool
									.getJsonDataToBean(result[0],
											RegisteredUsers.class);
							if (base.getCode().equals(
									Constants.RESULT_SUCCESS)) {

								Intent intent = new Intent(
										RegisteredUsersActivity.this,
										FundAccountActivity.class);
								intent.putExtra(Constants.INTENT_KEY, no);
								startActivity(intent);

							} else {
								Tools.initToast(RegisteredUsersActivity.this,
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
	 * 判断输入内容
	 * 
	 * @param user
	 * @param no
	 * @param psd
	 * @param confirPsd
	 * @return boolean
	 */
	private boolean checkEditText(String user, String no, String psd,
			String confirPsd,String phone,String code) {

		// Checks stop at the first failure with one toast, in this order: name empty, name shorter
		// than 2, ID empty, ID invalid, age under 18, phone empty, phone invalid, code empty,
		// password empty or under 8, confirmation empty or under 8, then mismatch. A one-character
		// name, for example, stops at the second check.
		if (TextUtils.isEmpty(user)) {
			// 姓名不能为空
			Tools.initToast(this, getString(R.string.registered_users_hint) );
		} else {

			if (user.length() < 2) {

				Tools.initToast(this, getString(R.string.login_way_account_hint) );
			}

			else {
				if (TextUtils.isEmpty(no)) {
					Tools.initToast(this, getString(R.string.users_id_hint) );
				} else {
						if (IdCardTool.isValidIdcard(no)) {
								
							// Age comes from the birth date in the ID number; under 18 returns
							// false at once.
							if(IdCardTool.calculateAge(IdCardTool.parseDateStringFromIdCardNo(no)) < 18) {
								
								Tools.initToast(this, getString(R.string.id_card_no_to18));
								return false;
							} 

							if (TextUtils.isEmpty(phone)) {
								Tools.initToast(this, getString(R.string.registered_users_moblie_hint));
							}else {
								if (Tools.checkMobile(phone)) {
									
									if (TextUtils.isEmpty(code)) {
										Tools.initToast(this, getString(R.string.sms_verification_hint));
									} else {
										if (TextUtils.isEmpty(psd)) {
											// 请输入密码
											Tools.initToast(this, getString(R.string.login_password_hint));
										} else if (psd.length() < 8) {
											// 长度不低于8位
											Tools.initToast(this, getString(R.string.login_password_hint));
										} else if (TextUtils.isEmpty(confirPsd)) {
											// 确认密码不能为空
											Tools.initToast(this, getString(R.string.login_password_confirmation_hint));
										} else {
											// The confirmation has its own 8-character minimum, so
											// "abcdefgh" with "abc" shows the length toast before
											// the mismatch check.
											if (confirPsd.length() < 8) {
												Tools.initToast(this, getString(R.string.login_password_hint));
											} else if(!psd.equals(confirPsd)) {
												Tools.initToast(this, getString(R.string.login_password_new_confirmation_hint));
											} else {
												return true;
											}
										}
									}
									
								} else {
									Tools.initToast(this, getString(R.string.fund_account_phone_error));
								}
							}
						} else {
							// 身份证号码错误
							Tools.initToast(this,getString(R.string.id_card_error));
						}
				}
			}
		}

		// Every path that only shows a toast falls through to false.
		return false;

	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Whole seconds left, rounded down: with 59,400 ms left, i is 59 and the button shows
			// 59 plus the resend text. Once i drops to 1 or 0, the button is re-enabled and its
			// listener is set again; onFinish does nothing.
			long i = millisUntilFinished / 1000;
			if (i > 1) {
				codeBtn.setText(i + getString(R.string.sm_verification_resend));
				// Keeps the button from sending another code request while the countdown runs.
				codeBtn.setClickable(false);
			} else {
				codeBtn.setText(getString(R.string.verification_onclick_resend));
				codeBtn.setClickable(true);
				codeBtn.setOnClickListener(RegisteredUsersActivity.this);
			}
		}

		@Override
		public void onFinish() {

		}
	}

	/**
	 * The running countdown, kept so onDestroy can cancel it.
	 */
	MyCount mc;

	/**
	 * Created when the activity is constructed, so it runs on that thread's looper; only message 0
	 * is handled.
	 */
	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message message) {

			switch (message.what) {

			case 0:

				mc = new MyCount(1000 * 60, 1000);
				mc.start();

				break;

			}
		};
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from changing the button after the screen is gone.
		if (mc != null) {
			mc.cancel();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/*
	 * 主页按钮跳转
	 */
	@Override
	public void rightButtonTo() {

		goHomeUI(this);

	}

}
