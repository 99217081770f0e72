/*
 * Runs the fund purchase screen. On creation it asks the server for the next two working dates and
 * for the customer's bank cards, and shows the first card. Pressing buy checks the amount against
 * Constants.minMoney, then opens a password dialog naming that card. The entered password is
 * DES-encrypted and sent with the amount and the card's bank code. A success reply finishes this
 * screen, stores the Buy bean in AppSingleton and opens BuyResultActivity, which reads it back; a
 * wrong-password code offers password retrieval instead.
 */
package com.example.xiwangbao.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Buy;
import com.example.xiwangbao.bean.MyBank;
import com.example.xiwangbao.bean.NextWork;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.DateTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.NumberTool;
import com.example.xiwangbao.tools.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BuyActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_buy_fundname)
	TextView fundnameTextView;
	@ViewInject(id = R.id.EditText_buy_money)
	EditText moneyEditText;
	@ViewInject(id = R.id.btn_buy)
	Button nextBtn;
	@ViewInject(id = R.id.tv_buy_bank)
	TextView bankTextView;
	@ViewInject(id = R.id.tv_buy_start_date)
	TextView startDateTextView;
	@ViewInject(id = R.id.tv_buy_end_date)
	TextView endDateTextView;

	/**
	 * Holds the bank cards from the MY_BANK reply. Only element 0 is read, for the label, the
	 * dialog text and the bank code sent with the purchase. It starts empty so the size check in
	 * onClick works before the reply arrives.
	 */
	List<MyBank> list;

	/**
	 * Set in onCreate so BuyResultActivity and the purchase callback can finish this screen
	 * through a static reference. It points to the most recently created instance.
	 */
	public static BuyActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Constants.BANK_MANAGEMENT decides both the right button's look here and its action in
		// rightButtonTo. When set, the button shows the home drawable; otherwise it is hidden.
		if (Constants.BANK_MANAGEMENT) {
			setRightButtonDrawable(R.drawable.right_main_btn);
		} else {
			setRightButtonVisibility(false);
		}

		nextBtn.setOnClickListener(this);

		list = new ArrayList<MyBank>();

		instance = this;
		fundnameTextView.setText(Constants.FUNDNAME);

		editTextCleanPricePoint(this, moneyEditText,
				(ImageView) findViewById(R.id.ImageView_buy_money));

		// Both requests start together, and their replies may come back in either order. Until
		// getBank fills list, pressing buy with a valid amount does nothing because list is still
		// empty.
		nextWork();
		getBank();
	}

	private void nextWork() {

		new LoadThread(InterfaceAddress.NEXT_WORK, this, false) {
			@Override
			protected void refreshUI(String... result) {
				try {
					NextWork bean = JsonDataToBeanTool
							.getJsonDataToBean(result[0], NextWork.class);
					// On success, DateTool.DateApply formats both dates into the start and end
					// labels. Any other code shows the server message. A parse failure or missing
					// field falls into the catch, which shows a generic network toast.
					if (bean.getCode().equals(Constants.RESULT_SUCCESS)) {

						startDateTextView.setText(DateTool.DateApply(bean
								.getResult().getNextworkdate()));

						endDateTextView.setText(DateTool.DateApply(bean
								.getResult().getNextnextworkdate()));
					} else {
						Tools.initToast(BuyActivity.this, bean.getMessage());
					}
				} catch (Exception e) {
					Tools.initToast(BuyActivity.this,
							getString(R.string.is_networkinfo));
					e.fillInStackTrace();
				}
			}
		};
	}

	private void getBank() {
		Bundle bundle = new Bundle();
		bundle.putString("custNo", Constants.CUST_NO);

		new LoadThread(BuyActivity.this, InterfaceAddress.MY_BANK, bundle) {
			@Override
			protected void refreshUI(String... result) {
				try {

					MyBank base = JsonDataToBeanTool
							.getJsonDataToBean(result[0], MyBank.class);
					if (base.getCode().equals(Constants.RESULT_SUCCESS)) {

						// Replaces the empty list and shows the first entry's bank name with its
						// card's last four digits. An empty result makes get(0) throw, which ends
						// in the network toast.
						list = base.getResult();
						bankTextView.setText(Tools.getBankNameWithLast4No(
								BuyActivity.this,
								base.getResult().get(0).getBankName(), base
										.getResult().get(0).getCardNo()));

					} else {
						Tools.initToast(BuyActivity.this, base.getMessage());
					}

				} catch (Exception e) {
					Tools.initToast(BuyActivity.this, getString(R.string.is_networkinfo));
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		boolean isActivity = false;

		switch (v.getId()) {

		case R.id.btn_buy:// 下一步

			final String moneyString = moneyEditText.getText().toString();

			if (TextUtils.isEmpty(moneyString)) {
				Tools.initToast(this, getString(R.string.buy_empty_toast));
			} else {

				// BigDecimal.compareTo returns -1 only when the amount is below
				// Constants.minMoney, so an amount equal to the minimum passes. Comparing as
				// BigDecimal keeps decimals such as 0.1 exact.
				if (new BigDecimal(moneyString)
						.compareTo(Constants.minMoney) == -1) {
					Tools.initToast(this, getString(R.string.buy_money_hint));
					return;
				}

				// With no card loaded the click does nothing. The message uses the last four
				// characters of the card number (for example 6222001234567890 gives 7890), then
				// the bank name and the amount.
				if (list.size() > 0) {

					String message = getString(R.string.buy_psd_message0)
							+ list.get(0)
									.getCardNo()
									.substring(
											list.get(0).getCardNo().length() - 4,
											list.get(0).getCardNo().length())
							+ list.get(0).getBankName()
							+ getString(R.string.buy_psd_message1) + moneyString
							+ getString(R.string.unit_money);
					Tools.passwordDialog(BuyActivity.this, message,
							getString(R.string.dialog_title_pass),
							new View.OnClickListener() {

								@Override
								public void onClick(View btn) {
									// The dialog passes the typed password through the clicked
									// button's tag, and it is DES-encrypted before being sent.
									// moneyString is final so this listener can capture it.
									String password = btn.getTag().toString();
									if (TextUtils.isEmpty(password)) {

										Tools.initToast(
												BuyActivity.this,
												getString(R.string.tranding_password_is_empty));
									} else {

										toRequestServer(moneyString,
												DES.encryptDES(password));
									}
								}
							});

				}
			}
			break;

		default:
			break;
		}
		if (isActivity) {
			startActivity(intent);
		}

	}

	/**
	 * Sends the purchase with the first card's bank code and branches on the reply code: success,
	 * wrong trade password (YHAPP_ERROR0012), or any other code, which is shown as a toast. This
	 * refreshUI has no try/catch around parsing, unlike the other callbacks here.
	 */
	private void toRequestServer(final String money, String password) {
		Bundle bundle = new Bundle();
		bundle.putString("contractNo", Constants.CONTRACT_NO);// 基金代码
		bundle.putString("amount", money);// 购买金额
		bundle.putString("tradePassword", password);// 交易密码(输入交易密码后DES加密后的密码)
		bundle.putString("bankCode", list.get(0).getBankCode());// 银行代码
		new LoadThread(BuyActivity.this, InterfaceAddress.BUY, bundle) {
			@Override
			protected void refreshUI(String... result) {
				Buy base = JsonDataToBeanTool.getJsonDataToBean(
						result[0], Buy.class);
				if (base.getCode().equals(Constants.RESULT_SUCCESS)) {

					// Closes this purchase screen through the static instance before the result
					// page opens.
					instance.finish();

					Intent intent = new Intent(BuyActivity.this,
							BuyResultActivity.class);
					if (money.contains(".")) {
						intent.putExtra(Constants.MONEY_KEY, NumberTool.toDouble(money));
					} else {
						intent.putExtra(Constants.MONEY_KEY, money + ".00");
					}
					// The Buy bean is stored before startActivity so that BuyResultActivity's
					// onCreate can read it from AppSingleton.
					AppSingleton.getInstance(BuyActivity.this).setBuy(base);
					startActivity(intent);

				} else if (base.getCode().equals(Constants.YHAPP_ERROR0012)) {// 交易密码错误

					Tools.alertDialog(BuyActivity.this,
							getString(R.string.tranding_password_error),
							getString(R.string.password_retrieve),
							getString(R.string.tranding_password_again),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent(
											BuyActivity.this,
											PasswordRetrieveActivity.class);
									// Sets the shared static flag to 2 before opening password
									// retrieval. FundAccountActivity resets the same flag to 0, so
									// the value left is whichever screen set it last.
									Constants.DIFFER_PASSWORD_SETTING = 2;
									startActivity(intent);
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							});

				} else {
					Tools.initToast(BuyActivity.this, base.getMessage());
				}
			}
		};
	}

	@Override
	public void rightButtonTo() {
		if (Constants.BANK_MANAGEMENT) {
			goHomeUI(this);
		} else {
			finish();
		}
	}
}
