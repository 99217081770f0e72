/*
 * Opens a fund account. The user enters a name, card number and phone, picks a bank from the
 * FUND_ACCOUNT_BANK list and accepts the protocols, and the details are sent with the FUND_ACCOUNT
 * request. SdkXmlTool turns that reply into XML for the payment SDK's Initialize activity, and
 * accoreqSerial is kept for checking the outcome. When the screen resumes with an SDK result whose
 * respCode is "0000", QuerySDK(false) checks the account; a non-success reply schedules one retry
 * 5 seconds later through timer, task and hander, which calls QuerySDK(true).
 */
package com.example.xiwangbao.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Base;
import com.example.xiwangbao.bean.FundAccount;
import com.example.xiwangbao.bean.FundAccountBank;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.SdkXmlTool;
import com.example.xiwangbao.tools.Tools;
import com.lanvilio.chinapay.activity.Initialize;
import com.lanvilio.chinapay.util.CPGlobaInfo;
import com.lanvilio.chinapay.util.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基金账户开户：激活基金账户，跳转至快速开户页面
 */

public class FundAccountActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	@ViewInject(id = R.id.tv_fund_account_id)
	// 证件号
	TextView idTextView;

	@ViewInject(id = R.id.EditText_fund_account_name)
	// 姓名
	EditText nameEditText;

	@ViewInject(id = R.id.EditText_fund_account_bank_no)
	EditText banknoEditText;

	@ViewInject(id = R.id.EditText_fund_account_phone)
	EditText phoneEditText;

	@ViewInject(id = R.id.btn_fund_account_bank)
	Button bankButton;

	@ViewInject(id = R.id.btn_fund_account)
	Button nextButton;
	@ViewInject(id = R.id.CheckBox_fund_account)
	CheckBox prCheckBox;

	/**
	 * Holds the banks from the server. index picks the entry sent on submit, and array holds their
	 * names for the button and the picker dialog.
	 */
	List<FundAccountBank> list;

	/**
	 * Kept after submit so the later query callbacks can pass the same account details to
	 * PasswordSettingActivity under "key".
	 */
	Bundle bundle;
	/**
	 * Set from the FUND_ACCOUNT reply and sent with SDK_QUERY. It stays null if no account request
	 * has succeeded in this instance.
	 */
	String accoreqSerial;
	/**
	 * Replaced on each retry, because a cancelled Timer accepts no new tasks. onDestroy cancels
	 * whichever timer is current.
	 */
	private Timer timer = new Timer();

	public static FundAccountActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonDrawable(R.drawable.right_main_btn);

		// Resets the shared static flag that BuyActivity sets to 2 before opening password
		// retrieval.
		Constants.DIFFER_PASSWORD_SETTING = 0;
		instance = this;
		prCheckBox.setOnCheckedChangeListener(this);
		nextButton.setOnClickListener(this);
		editTextClean(this, nameEditText,
				(ImageView) findViewById(R.id.ImageView_fund_account_name));
		editTextClean(this, banknoEditText,
				(ImageView) findViewById(R.id.ImageView_fund_account_bank_no));
		editTextClean(this, phoneEditText,
				(ImageView) findViewById(R.id.ImageView_fund_account_phone));

		Bundle b = getIntent().getExtras();
		if (b != null) {
			String id = b.getString(Constants.INTENT_KEY);
			String name = b.getString(Constants.INTENT_KEY1);

			// A supplied name is shown and made read-only by removing its key listener; otherwise
			// the user types it in.
			if (!TextUtils.isEmpty(name)) {
				nameEditText.setKeyListener(null);
				nameEditText.setText(name);
			}
			idTextView.setText(id);
		}

		getBankData();
	}

	/**
	 * array stays null until the bank list arrives, which fundAccountBank checks for. index starts
	 * at 0, matching array[0], which is shown by default.
	 */
	String[] array;
	int index;

	/**
	 * 查询基金账号绑定银行信息
	 */
	private void getBankData() {

		new LoadThread(FundAccountActivity.this,
				InterfaceAddress.FUND_ACCOUNT_BANK) {

			@Override
			protected void refreshUI(String... result) {
				try {

					FundAccountBank fund = JsonDataToBeanTool
							.getJsonDataToBean(result[0], FundAccountBank.class);
					if (fund.getCode().equals(Constants.RESULT_SUCCESS)) {

						list = fund.getResult();

						// Names are copied in list order, so an index chosen in the dialog maps
						// straight back to list. An empty list makes array[0] throw, and the catch
						// leaves the button text unchanged.
						array = new String[list.size()];// 数组默认初始化
						for (int i = 0; i < list.size(); i++) {
							array[i] = list.get(i).getBankName();
						}
						bankButton.setText(array[0]);

					} else {
						Tools.initToast(FundAccountActivity.this, fund.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.btn_fund_account:// 下一步

			String name = nameEditText.getText().toString();

			String moblie = phoneEditText.getText().toString();
			String bankno = banknoEditText.getText().toString();
			// checkEditText also confirms that list is loaded, so list.get(index) below has a bank
			// to read.
			if (checkEditText(name, bankno, moblie)) {
				bundle = new Bundle();

				bundle.putString("bankCode", list.get(index).getBankCode());// 银行代码

				bundle.putString("cardNo", bankno);// 银行账号
				bundle.putString("investorName", name);// 真实姓名

				// certType is fixed to "0". certificateNo comes from the read-only ID label filled
				// in onCreate.
				bundle.putString("certType", "0");// 证件类型
				bundle.putString("certificateNo", idTextView.getText()
						.toString());// 证件号码
				bundle.putString("mobilePhone", moblie);// 手机号

				new LoadThread(this, InterfaceAddress.FUND_ACCOUNT, bundle) {
					@Override
					protected void refreshUI(String... result) {
						try {
							FundAccount fundAccount = JsonDataToBeanTool
									.getJsonDataToBean(result[0],
											FundAccount.class);
							if (fundAccount.getCode().equals(
									Constants.RESULT_SUCCESS)) {

								Intent intent = new Intent(
										FundAccountActivity.this,
										Initialize.class);
								// Saved here because QuerySDK needs it after the SDK activity
								// returns.
								accoreqSerial = fundAccount.getResult()
										.getAccoreqSerial();
								intent.putExtra("xml", SdkXmlTool.getXmlInfo(
										fundAccount.getResult().getMerId(),
										accoreqSerial,
										fundAccount.getResult()
												.getMerOrderTime(),
										fundAccount.getResult()
												.getCharacterCode(),
										fundAccount.getResult().getSign()));

								startActivity(intent);

							} else {
								Tools.initToast(FundAccountActivity.this,
										fundAccount.getMessage());
							}

						} catch (Exception e) {
							e.printStackTrace();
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
	 * 定时重新查询开户结果
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 0;
			// run executes on the Timer's own thread. Sending the message to hander moves the
			// query onto the thread that created the activity, where the UI callbacks can run.
			hander.sendMessage(message);
		}
	};

	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				QuerySDK(true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Reads the result the SDK left in Utils. Only a respCode of "0000" starts a query; other
		// codes and XML parse failures are ignored.
		if (Utils.getPayResult() != null && !Utils.getPayResult().equals("")) {
			System.out.println("=====" + Utils.getPayResult());
			try {
				String respCode = SdkXmlTool.getXMLDate(Utils.getPayResult())
						.get("respCode").toString();
				if (respCode.equals("0000")) {
					QuerySDK(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		CPGlobaInfo.init();
	}

	private void QuerySDK(final boolean isQuery) {

		Bundle b = new Bundle();
		b.putString("accoreqSerial", accoreqSerial);

		new LoadThread(this, InterfaceAddress.SDK_QUERY, b) {

			@Override
			protected void refreshUI(String... result) {

				try {

					Base base = (Base) JsonDataToBeanTool.getJsonDataToBean(
							result[0], Base.class);

					Intent intent = null;
					// isQuery true is the timed retry: it cancels the timer whether or not the
					// query succeeds, so there is no further retry. isQuery false is the first
					// check after the SDK; a failure there schedules the single retry.
					if (isQuery) {
						if (base.getCode().equals("YHAPP_SUCCESS")) {

							intent = new Intent(FundAccountActivity.this,
									PasswordSettingActivity.class);
							intent.putExtra("key", bundle);

						} else {
							Tools.initToast(FundAccountActivity.this,
									base.getMessage());
						}

						timer.cancel();
					} else {
						if (base.getCode().equals("YHAPP_SUCCESS")) {

							intent = new Intent(FundAccountActivity.this,
									PasswordSettingActivity.class);
							intent.putExtra("key", bundle);

						} else {

							// A TimerTask runs once and a cancelled Timer takes no more, so each
							// retry gets fresh ones.
							timer.cancel();
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									task.run();
								}
							}, 5000);
						}
					}

					if (null != intent) {

						startActivity(intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

	}

	/**
	 * 选择账户开户银行
	 */
	public void fundAccountBank(View v) {
		if (array == null) {
			Tools.initToast(this, getString(R.string.is_networkinfo));
			return;
		}

		Tools.singeDialog(FundAccountActivity.this,
				getString(R.string.bank_dialog_hint), 0, array,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// findViewById with the clicked view's id returns that same button. Its
						// text becomes the chosen bank name, and index records the choice for
						// submit.
						Button button = (Button) findViewById(v.getId());
						button.setText(array[which]);
						index = which;
						dialog.dismiss();
					}
				});
	}

	/**
	 * Each of these protocol methods opens one bundled HTML page in ProtocalActivity, passing its
	 * URL under INTENT_KEY. The View parameter lets a layout bind them as click handlers.
	 */
	public void toZXHBJJKSSH(View v) {
		Intent intent = new Intent(this, ProtocalActivity.class);
		intent.putExtra(Constants.INTENT_KEY, "file:///android_asset/zxhbjjkssh.html");
		startActivity(intent);
	}

	public void toQYXZ(View v) {
		Intent intent = new Intent(this, ProtocalActivity.class);
		intent.putExtra(Constants.INTENT_KEY, "file:///android_asset/qyxz.html");
		startActivity(intent);
	}

	/**
	 * 电子交易服务协议
	 */
	public void toDZJYFW(View v) {
		Intent intent = new Intent(this, ProtocalActivity.class);
		intent.putExtra(Constants.INTENT_KEY, "file:///android_asset/dzjyfw.html");
		startActivity(intent);
	}

	public void toXWBSYJQCGZ(View v) {
		Intent intent = new Intent(this, ProtocalActivity.class);
		intent.putExtra(Constants.INTENT_KEY, "file:///android_asset/xwbsyjqcgz.html");
		startActivity(intent);
	}

	/**
	 * 风险提示
	 */
	public void toFXTS(View v) {
		Intent intent = new Intent(this, ProtocalActivity.class);
		intent.putExtra(Constants.INTENT_KEY, "file:///android_asset/fxts.html");
		startActivity(intent);
	}

	/**
	 * Checks, in order, that name, card number and phone are filled in, that the phone passes
	 * Tools.checkMobile, and that the bank list is loaded. The first failure shows its toast and
	 * returns false.
	 */
	private boolean checkEditText(String name, String bankno, String moblie) {
		boolean bool = false;
		if (TextUtils.isEmpty(name)) {

			Tools.initToast(this, getString(R.string.fund_account_name_hint));
		} else if (TextUtils.isEmpty(bankno)) {

			Tools.initToast(this, getString(R.string.fund_account_bank_acco_hint));
		} else if (TextUtils.isEmpty(moblie)) {

			Tools.initToast(this, getString(R.string.fund_account_phone_hint));
		} else if (!Tools.checkMobile(moblie)) {
			Tools.initToast(this, getString(R.string.fund_account_phone_error));
		} else if (list == null) {
			Tools.initToast(this, getString(R.string.is_networkinfo));
		} else {
			bool = true;
		}
		return bool;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

		// The protocol checkbox controls submission. Unchecking makes the next button unclickable
		// and gray and shows a reminder toast; checking makes it clickable and orange again.
		if (isChecked) {

			nextButton.setClickable(true);
			nextButton.setBackgroundResource(R.drawable.big_orange_btn);
			nextButton.setTextAppearance(this, R.style.big_orange_btn_bg);
		} else {
			nextButton.setClickable(false);
			nextButton.setBackgroundResource(R.drawable.big_gray_btn);
			nextButton.setTextAppearance(this, R.style.big_gray_btn_bg);

			Tools.initToast(this, getString(R.string.protocol_is_checkBox));

		}

	}

	@Override
	protected void onDestroy() {
		// Cancels any pending retry so no query fires after the screen is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void rightButtonTo() {
		goHomeUI(FundAccountActivity.this);
	}
}
