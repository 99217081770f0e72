/*
 * Runs the redemption-application screen. onCreate reads the bank name, card number and available
 * amount from the map held by AppSingleton, then fills the views. It also fetches the next working
 * date. The index chosen in toDialogMethods decides the date text and the type sent to the server.
 * toSellResult checks the amount and asks for the trade password. toRequestServer then posts the
 * order. On success the parsed result is stored in AppSingleton before SellApplyResultActivity
 * starts.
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
import com.example.xiwangbao.bean.NextWork;
import com.example.xiwangbao.bean.SellApply;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.controls.MoneyTextWatcher;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.DateTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.NumberTool;
import com.example.xiwangbao.tools.Tools;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 申请赎回
 * 
 */
@SuppressWarnings("deprecation")
public class SellApplyActivity extends BaseActivity {

	@ViewInject(id = R.id.EditText_sell_apply)
	EditText moneyEditText;

	@ViewInject(id = R.id.tv_sell_apply_money)
	TextView moneyTextView;

	@ViewInject(id = R.id.tv_sell_apply_bank)
	TextView bankTextView;

	@ViewInject(id = R.id.btn_sell_apply)
	Button methodsBtn;

	@ViewInject(id = R.id.tv_sell_apply_end_date)
	TextView dateTextView;

	/**
	 * Shared account data from AppSingleton. The keys bankName, cardNo, availableVol and bankCode
	 * are read from it in onCreate, in the password prompt and in toRequestServer.
	 */
	Map<String, Object> map;
	
	/**
	 * Position chosen in array, starting at 0. It picks the request type: 0 sends "6" and any
	 * other value sends "3". It is passed on to the result screen and decides whether the working
	 * date is fetched.
	 */
	int index = 0;
	
	String[] array;
	
	/**
	 * Kept as a string and parsed for the amount check. If reading it from map fails in onCreate
	 * it stays "0", so every amount above 0 is refused.
	 */
	String availableVol = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRightButtonDrawable(R.drawable.right_main_btn);

		array = getResources().getStringArray(R.array.dialog_methods);
		methodsBtn.setText(array[0]);

		map = AppSingleton.getInstance(this).getMap();
		bankTextView.setText(Tools.getBankNameWithLast4No(this,map.get("bankName").toString(),
				map.get("cardNo").toString()));

		// A missing availableVol entry makes toString throw. The catch then leaves availableVol at
		// "0" and the amount labels unset, and the rest of onCreate still runs.
		try {
			availableVol = map.get("availableVol").toString();
			moneyTextView.setText(availableVol+getString(R.string.unit_money));
			moneyEditText.setHint(getString(R.string.sell_apply_money_hint)+availableVol+getString(R.string.unit_money));
		} catch (Exception e) {
			e.printStackTrace();
		}

		editTextClean(this,moneyEditText, (ImageView) findViewById(R.id.ImageView_sell_apply));
		moneyEditText.addTextChangedListener(new MoneyTextWatcher(moneyEditText));

		// index still holds its initial 0 here, so the date request runs on every creation.
		if (index == 0) {
			nextWork();
		}

	}
	
	/**
	 * 选择赎回方式
	 */
	public void toDialogMethods(View v) {
		// The dialog opens with the current index checked. Picking the first entry fetches the
		// working date again; any other entry shows a fixed text instead of a date.
		Tools.singeDialog(this, getString(R.string.sell_apply_dialog_methods), index, array,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						methodsBtn.setText(array[which]);
						index = which;
						dialog.dismiss();
						if (index == 0) {
							nextWork();
						} else {
							dateTextView.setText(getString(R.string.sell_apply_result6));
						}
					}
				});
	}

	/**
	 * 提交按钮
	 */
	public void toSellResult(View v) {
		final String moneyString = moneyEditText.getText().toString();
		
		// The checks run in order: empty input, then below Constants.minMoney, then above
		// availableVol. compareTo returns -1 only for strictly smaller values, so an amount equal
		// to the minimum passes. For example, with availableVol "100" an entry of "150" parses to
		// 150 > 100 and shows the over-limit toast.
		if (TextUtils.isEmpty(moneyString)) {
			Tools.initToast(this, getString(R.string.sell_apply_money_empty));
		} else if (new BigDecimal(moneyString).compareTo(Constants.minMoney) == -1) {
			Tools.initToast(this, getString(R.string.sell_apply_hint));
		} else if (Double.parseDouble(moneyString) > Double.parseDouble(availableVol)) {
			Tools.initToast(this,getString(R.string.sell_apply_money_pass_hint));
		} else {
			// 弹出输入密码框
			Tools.passwordDialog(this, getString(R.string.sell_apply_psd_message0)
					+ map.get("cardNo")
							.toString()
							.substring(
									map.get("cardNo").toString().length() - 4,
									map.get("cardNo").toString().length())
					+ map.get("bankName").toString()
					+ getString(R.string.sell_apply_psd_message1) + moneyString + getString(R.string.unit_money),
					getString(R.string.dialog_title_pass), new View.OnClickListener() {

						@Override
						public void onClick(View btn) {
							// The typed password arrives as the clicked button's tag. The dialog
							// message shows the last four characters of cardNo; a 16-character
							// number gives substring(12, 16).
							String password = btn.getTag().toString();
							if (TextUtils.isEmpty(password)) {
								Tools.initToast(SellApplyActivity.this,
										getString(R.string.tranding_password_is_empty));
							} else {
								toRequestServer(moneyString, password);
							}
						}
					});
		}
	}

	/**
	 * money is final because the response callback passes it to the result screen. The password
	 * goes through DES.encryptDES before it is put in the bundle.
	 */
	private void toRequestServer(final String money, String password) {
		Bundle bundle = new Bundle();
		bundle.putString("contractNo", Constants.CONTRACT_NO);
		bundle.putString("applicationVol", money);
		bundle.putString("type", index == 0 ? "6" : "3");
		bundle.putString("cardNo", map.get("cardNo").toString());
		bundle.putString("tradePassword", DES.encryptDES(password));
		bundle.putString("bankCode", map.get("bankCode").toString());

		new LoadThread(this, InterfaceAddress.SELL_APPLY, bundle) {

			@Override
			protected void refreshUI(String... result) {
				// On success the result screen receives the index, the amount and the bank label
				// text. The parsed result is saved in AppSingleton before startActivity, because
				// SellApplyResultActivity reads it from there.
				SellApply base = JsonDataToBeanTool.getJsonDataToBean(result[0], SellApply.class);
				if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
					Intent intent = new Intent(SellApplyActivity.this, SellApplyResultActivity.class);
					intent.putExtra(Constants.INTENT_KEY, index);
					intent.putExtra(Constants.MONEY_KEY, NumberTool.toDouble(money));
					intent.putExtra(Constants.INTENT_KEY1, bankTextView.getText().toString());
					AppSingleton.getInstance(SellApplyActivity.this).setSellApply(base.getResult());
					startActivity(intent);
				} else {
					// 如果密码错误，新增找回交易密码界面
					if (base.getCode().equals(Constants.YHAPP_ERROR0012)) {
						// For YHAPP_ERROR0012 the user can open password retrieval or dismiss the
						// dialog and retry. Any other failure code shows the server message as a
						// toast.
						Tools.alertDialog(SellApplyActivity.this, getString(R.string.tranding_password_error), getString(R.string.password_retrieve), getString(R.string.tranding_password_again), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(SellApplyActivity.this,PasswordRetrieveActivity.class);
								// Sets the shared flag to 2 before retrieval starts.
								// SmsVerificationActivity sends type "2" when it finds this value.
								Constants.DIFFER_PASSWORD_SETTING = 2;
								startActivity(intent);
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					} else {
						Tools.initToast(SellApplyActivity.this, base.getMessage());
					}
				}
			}
		};
	}

	/**
	 * 赎回工作日
	 */
	private void nextWork() {
		// Any exception while parsing or reading the response ends in the network-info toast, not
		// just a failure code.
		new LoadThread(InterfaceAddress.NEXT_WORK,this, false) {

			@Override
			protected void refreshUI(String... result) {
				try {
					NextWork bean = JsonDataToBeanTool.getJsonDataToBean(
							result[0], NextWork.class);
					if (bean.getCode().equals(Constants.RESULT_SUCCESS)) {
						
						dateTextView.setText(DateTool.DateApply(bean.getResult().getNextworkdate()));
						
					} else {
						Tools.initToast(SellApplyActivity.this,bean.getMessage());
					}
				} catch (Exception e) {
					Tools.initToast(SellApplyActivity.this,getString(R.string.is_networkinfo));
					e.fillInStackTrace();
				}
			}
		};
	}
	
	@Override
	public void rightButtonTo() {
		goHomeUI(this);
	}
}
