/*
 * Signs a user in with one of two account types, chosen by methodsIndex: index 1 is validated as
 * an ID card number. toLogin checks the input with checkEditText, DES-encrypts the password and
 * posts the request. On result code "1000" it stores the customer number, contract number and
 * session key in shared statics, restores cached trading records, and records the account through
 * rememberAccount. Codes "1001" and "1002" offer dialogs that lead to binding or account-opening
 * screens. Any other failure reveals a captcha row, which checkEditText then requires. Remembered
 * accounts are kept in one list per login type and saved through SaveDataTool, and the last entry
 * prefills the input.
 */
package com.example.xiwangbao.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.example.xiwangbao.Iinterface.ILoginAccount;
import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Login;
import com.example.xiwangbao.bean.TradingRecords;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.consts.SharedPreferencesConstants;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.IdCardTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.SaveDataTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.adapter.LoginAccountAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆账户
 */
public class LoginActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener ,ILoginAccount{
	@ViewInject(id = R.id.ToggleButton_login)
	ToggleButton toggleButton;
	@ViewInject(id = R.id.EditText_login_way)
	EditText wayEditText;
	@ViewInject(id = R.id.EditText_login_password)
	EditText psdEditText;
	@ViewInject(id = R.id.EditText_login_code)
	EditText codeEditText;
	@ViewInject(id = R.id.LinearLayout_login_code)
	LinearLayout codeLinearLayout;
	@ViewInject(id = R.id.ImageView_login_way_single)
	ImageView chacheImageView;
	@ViewInject(id = R.id.btn_login_methods)
	Button methodsBtn;
	@ViewInject(id = R.id.imageView_login_code)
	ImageView codeImageView;

	/**
	 * Login type sent as loginType: 0 uses mList and LOGIN_USER; 1 uses idList and LOGIN_ACCOUNT
	 * with ID card checks. It is written to preferences only after a successful login.
	 */
	int methodsIndex;
	String[] array;
	/**
	 * Remembered accounts, oldest first. rememberAccount appends the latest login, so the last
	 * element is the one prefilled.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private ArrayList<String> idList = new ArrayList<String>();
	/**
	 * Set to true by getAccount every time a list is loaded, so the remember toggle starts checked
	 * after each switch.
	 */
	boolean isChecked;
	SaveDataTool savefile;
	LoginAccountAdapter loginAdapter; 
	/**
	 * Once set to true it is never reset in this class, so the captcha stays mandatory for the
	 * rest of the activity's life.
	 */
	boolean isCodeImage = false;// 验证码控件是否显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonDrawable(0);
		setRightButtonText(R.string.login_right_btn);

		array = getResources().getStringArray(R.array.login_methods);
		toggleButton.setOnCheckedChangeListener(this);
		toggleButton.setChecked(isChecked);
		wayEditText.setHint(getString(R.string.login_way_hint) + array[0]);
		editTextClean(LoginActivity.this, wayEditText,
				(ImageView) findViewById(R.id.ImageView_login_way));
		editTextClean(LoginActivity.this, psdEditText,
				(ImageView) findViewById(R.id.ImageView_login_password));

		// Restores the login type of the last successful login, defaulting to 0.
		methodsIndex = sharedPreferences.getInt(
				SharedPreferencesConstants.LOGIN_INDEX, 0);
		// Must be created before getAccount below, which reads the saved list through it.
		savefile = new SaveDataTool(this);
		methodsBtn.setText(array[methodsIndex]);
		getAccount(methodsIndex);
	}

	/**
	 * 登陆
	 * 
	 * @param v
	 */
	public void toLogin(View v) {
		final String account = wayEditText.getText().toString();
		final String password = psdEditText.getText().toString();
		String codeString = codeEditText.getText().toString();
		if (checkEditText(account, password, codeString)) {
			Bundle bundle = new Bundle();
			// The type travels as the index text, "0" or "1". Only the password is encrypted; the
			// account and captcha are sent as typed.
			bundle.putString("loginType", methodsIndex + "");
			bundle.putString("loginNum", account);
			bundle.putString("password", DES.encryptDES(password));
			bundle.putString("authCode", codeString);
			new LoadThread(LoginActivity.this, InterfaceAddress.LOGIN, bundle) {

				@Override
				protected void refreshUI(String... result) {
					// Any exception while parsing or reading the reply, such as a missing field,
					// ends in the network-error toast.
					try {
						final Login base = JsonDataToBeanTool
								.getJsonDataToBean(result[0], Login.class);
						if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
							// The outer code marks a successful call, and the inner code picks the
							// outcome: "1000" signed in, "1001" binding offer, "1002" registration
							// offer, anything else failure.
							if (base.getResult().getCode().equals("1000")) {
								// After a logout, the new customer number is compared with the one
								// saved at the previous login. The same customer just closes this
								// screen; a different one goes home. Execution continues after
								// either call, so the session fields below are set in both cases.
								if (Constants.LOGIN_OUT) {
									Constants.LOGIN_OUT = false;
									String staString = sharedPreferences.getString(Constants.YHAPP_LOGOUT, "");
									if (staString.equals(base.getResult()
											.getCustNo())) {
										finish();
									} else {
										goHomeUI(LoginActivity.this);
									}
								} else {
									goHomeUI(LoginActivity.this);
								}
								// Shared statics read elsewhere; for example, IncomeActivity sends
								// CONTRACT_NO as contractNo.
								Constants.CUST_NO = base.getResult()
										.getCustNo();
								Constants.CONTRACT_NO = base.getResult()
										.getContractNo();
								RequestServer.sessionkey = base.getResult()
										.getSessionKey();
								// This saved customer number is what the logout comparison above
								// reads on the next login.
								edit.putString(Constants.YHAPP_LOGOUT, Constants.CUST_NO);
								edit.putInt(SharedPreferencesConstants.LOGIN_INDEX, methodsIndex);
								edit.commit();
								// The preferences key is the value of the contract number just
								// assigned. Cached trading JSON under that key is restored into
								// AppSingleton; otherwise the list is set to null.
								String str = sharedPreferences.getString(
										Constants.CONTRACT_NO, "");
								if (!TextUtils.isEmpty(str)) {
									TradingRecords fundMarket = JsonDataToBeanTool
											.getJsonDataToBean(str,
													TradingRecords.class);
									List<TradingRecords> lits = fundMarket
											.getResult().getAssetLit();
									AppSingleton.getInstance(
											LoginActivity.this)
											.setTradingList(lits);
								}else {
									AppSingleton.getInstance(
											LoginActivity.this)
											.setTradingList(null);
								}
								// Reads the input field and the toggle as they are when the reply
								// arrives.
								rememberAccount();
							} else if (base.getResult().getCode()
									.equals("1001")) {
								Tools.alertDialog(
										LoginActivity.this,
										getString(R.string.login_binding),
										getString(R.string.login_binding_confirm),
										getString(R.string.login_binding_cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														LoginActivity.this,
														BindingAccountActivity.class);
												// The binding screen receives the user name returned
												// by the server.
												intent.putExtra(Constants.INTENT_KEY, base
														.getResult()
														.getUserName());
												startActivity(intent);
												dialog.dismiss();
											}
										}, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
							} else if (base.getResult().getCode()
									.equals("1002")) {
								Tools.alertDialog(
										LoginActivity.this,
										getString(R.string.login_register),
										getString(R.string.login_binding_confirm),
										getString(R.string.login_binding_cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														LoginActivity.this,
														FundAccountActivity.class);
												// The account-opening screen receives the
												// certificate number under INTENT_KEY and cn under
												// INTENT_KEY1.
												intent.putExtra(Constants.INTENT_KEY, base
														.getResult()
														.getCertificateNo());
												intent.putExtra(Constants.INTENT_KEY1, base
														.getResult().getCn());
												startActivity(intent);
												dialog.dismiss();
											}
										}, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
							} else {
								Tools.initToast(LoginActivity.this, base
										.getResult().getMessage());
								// A fresh captcha is loaded and shown. Setting isCodeImage makes
								// an empty captcha fail the next checkEditText.
								toRefreshCode(codeImageView);// 刷新验证码
								isCodeImage = true;// 已经显示了验证码
								codeLinearLayout.setVisibility(View.VISIBLE);
							}
						} else {
							Tools.initToast(LoginActivity.this,
									base.getMessage());
							// Same captcha handling as above, for a failed outer code.
							toRefreshCode(codeImageView);// 刷新验证码
							isCodeImage = true;// 已经显示了验证码
							codeLinearLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						Tools.initToast(LoginActivity.this, getString(R.string.is_networkinfo));
						e.printStackTrace();
					}
				}
			};
		}

	}

	/**
	 * 验证输入框
	 * 
	 * @param account
	 *            账号
	 * @param password
	 *            密码
	 * @param code
	 *            验证码
	 * @return
	 */
	private boolean checkEditText(String account, String password, String code) {
		// Checks run in order and stop at the first failure, which shows a toast and returns
		// false. The empty-account toast names the label on the current method button.
		if (TextUtils.isEmpty(account)) {
			Tools.initToast(LoginActivity.this, getString(R.string.login_way_hint) + methodsBtn.getText().toString());
		} else if (methodsIndex == 1
				&& !IdCardTool.isValidIdcard(account)) {
			Tools.initToast(LoginActivity.this,
					getString(R.string.id_card_error));
			return false;
		} else if (methodsIndex == 1
				&& IdCardTool.calculateAge(IdCardTool
						.parseDateStringFromIdCardNo(account)) < 18) {
			Tools.initToast(LoginActivity.this,
					getString(R.string.id_card_no_to18));
			return false;
		} else if (TextUtils.isEmpty(password)) {
			Tools.initToast(LoginActivity.this,
					getString(R.string.login_password_empty_toast));
		} else if (isCodeImage && TextUtils.isEmpty(code)) {
			Tools.initToast(LoginActivity.this,
					getString(R.string.code_hint));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 选择登陆方式 手机号或身份证
	 * 
	 * @param v
	 */
	public void loginMethods(final View v) {
		// The single-choice dialog preselects the current methodsIndex.
		Tools.singeDialog(LoginActivity.this,
				getString(R.string.login_methods_dialog), methodsIndex, array,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Button button = (Button) findViewById(v.getId());
						button.setText(array[which]);
						methodsIndex = which;
						wayEditText
								.setHint(getString(R.string.login_way_hint)
										+ array[which]);
						// Switching type clears the input and loads the other type's saved list.
						// The new index is not stored until a successful login.
						getAccount(methodsIndex);// 显示账号
						dialog.dismiss();
					}
				});
	}

	// 获得账号
	private void getAccount(int methodsIndex) {
		// Cleared first so the field stays empty if reading the file fails. In that case the
		// exception is printed and the previous list is kept.
		wayEditText.setText("");
		try {
			isChecked = true;
			if (methodsIndex == 0) {
				mList = savefile.getFile(Constants.LOGIN_USER);
				if (mList.size() > 0) {
					String username = mList.get(mList.size() - 1);
					wayEditText.setText(username);
				} else {
					wayEditText.setText("");
				}
			} else {
				idList = savefile.getFile(Constants.LOGIN_ACCOUNT);
				if (idList.size() > 0) {
					String account = idList.get(idList.size() - 1);
					wayEditText.setText(account);
				} else {
					wayEditText.setText("");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs whether or not loading succeeded, so the toggle ends up checked.
		toggleButton.setChecked(isChecked);
	}

	private void rememberAccount() {
		String input = wayEditText.getText().toString();
		if (methodsIndex == 1) {
			// Remove-then-add moves the entry to the end, keeping one copy and putting the latest
			// last. For example, [a, b] after logging in as a becomes [b, a].
			if (toggleButton.isChecked()) {
				idList.remove(input);
				idList.add(input);
			} else {
				for (int i = 0; i < idList.size(); i++) {
					if (idList.get(i).equals(input)) {
						idList.remove(input);
					}
				}
			}
			// The whole list is saved whether the entry was kept or dropped.
			savefile.saveFile(Constants.LOGIN_ACCOUNT, idList);
		} else {
			if (toggleButton.isChecked()) {
				mList.remove(input);
				mList.add(input);
			} else {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).equals(input)) {
						mList.remove(input);
					}
				}
			}
			savefile.saveFile(Constants.LOGIN_USER, mList);
		}

	}

	// 账户显示
	public void toAccountChache(View v) {
		// The popup opens only when the current type's list is non-empty, and its adapter is kept
		// for deleteAccount.
		if (methodsIndex == 0) {
			if (mList.size() > 0) {
				loginAdapter = Tools.initLoginAccount(this, wayEditText, mList,this);
			}
		} else {
			if (idList.size() > 0) {
				loginAdapter = Tools.initLoginAccount(this, wayEditText, idList,this);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// rememberAccount reads the toggle itself, so this field only mirrors it.
		this.isChecked = isChecked;
		toggleButton.setChecked(isChecked);// 记住账号勾选
	}

	/**
	 * 刷新验证码
	 * @param v
	 */
	public void toRefreshCode(View v) {
		code(codeImageView);
	}
	
	/**
	 * 忘记密码
	 * @param v
	 */
	public void toPasswordRetrieve(View v) {
		Intent intent = new Intent(this,PasswordRetrieveActivity.class);
		Constants.DIFFER_PASSWORD_SETTING= 1;
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		// A bank-login flag finishes back to the previous screen; every other case goes home.
		case R.id.btn_base_left:
				if (Constants.LOGIND_BANK) {
				finish();
			} else if (Constants.LOGIN_OUT) {
				Constants.LOGIND_BANK = false;
				goHomeUI(LoginActivity.this);
			} else {
				goHomeUI(LoginActivity.this);
			}
			break;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// Back follows the same rule as the left button. It returns true, so default back handling
		// does not run; other keys are delegated.
		case KeyEvent.KEYCODE_BACK:
			if (Constants.LOGIND_BANK) {
				finish();
			} else if (Constants.LOGIN_OUT) {
				Constants.LOGIND_BANK = false;
				goHomeUI(LoginActivity.this);
			} else {
				goHomeUI(LoginActivity.this);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void rightButtonTo() {
		// The right button opens user registration.
		Intent intent = new Intent(this, RegisteredUsersActivity.class);
		startActivity(intent);
		
	}

	@Override
	public void deleteAccount(int deleteIndex) {
		
		if (methodsIndex == 0) {
			mList.remove(deleteIndex);
			savefile.saveFile(Constants.LOGIN_USER, mList);
			if (mList.size()>0) {
				String str = mList.get(mList.size() - 1);
				wayEditText.setText(str);
			} else {
				wayEditText.setText("");
			}
		} else {
			idList.remove(deleteIndex);
			savefile.saveFile(Constants.LOGIN_ACCOUNT, idList);
			if (idList.size()>0) {
				String str = idList.get(idList.size() - 1);
				wayEditText.setText(str);
			} else {
				wayEditText.setText("");
			}
		}
		// Closes the popup if it is still showing before the adapter is refreshed.
		if (Tools.dialog.isShowing()) {
			Tools.dialog.dismiss();
		}
		loginAdapter.notifyDataSetChanged();
	}

}
