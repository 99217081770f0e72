/*
 * Screen where the user enters an ID card number to bind a fund account, with the name from the
 * launching intent shown above the field. toNext checks the number locally, then asks the
 * BINDING_ACCOUNT endpoint. Only when the server answers with success and isused equals "true"
 * does it open FundAccountActivity with that number.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.LoginCheck;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.IdCardTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;

/**
 * 绑定基金账号
 * 
 */
public class BindingAccountActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_binding_account_name)
	TextView nameTextView;
	@ViewInject(id = R.id.EditText_binding_account)
	EditText accountEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRightButtonDrawable(R.drawable.right_main_btn);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Shows the string passed under Constants.INTENT_KEY; without extras the label keeps
			// its layout text.
			nameTextView.setText(b.getString(Constants.INTENT_KEY));
		}
		this.editTextClean(this, accountEditText,
				(ImageView) findViewById(R.id.ImageView_binding_account));
	}

	public void toNext(View v) {
		final String noString = accountEditText.getText().toString();
		// Nothing is sent unless checkEditText passes; it has already shown the reason for any
		// failure.
		if (this.checkEditText(noString)) {
			Bundle bundle = new Bundle();
			bundle.putString("certificateNo", noString);
			new LoadThread(this, InterfaceAddress.BINDING_ACCOUNT, bundle) {
				protected void refreshUI(String... result) {
					try {
						LoginCheck bean = JsonDataToBeanTool.getJsonDataToBean(
								result[0], LoginCheck.class);
						if (bean.getCode().equals(Constants.RESULT_SUCCESS)) {
							// A success code alone is not enough: an isused value other than
							// "true" shows the server message and stays on this screen.
							if (bean.getResult().getIsused().equals("true")) {
								Intent intent = new Intent(
										BindingAccountActivity.this,
										FundAccountActivity.class);
								intent.putExtra(Constants.INTENT_KEY, noString);
								BindingAccountActivity.this.startActivity(intent);
							} else {
								Tools.initToast(BindingAccountActivity.this,
										bean.getMessage());
							}
						} else {
							Tools.initToast(BindingAccountActivity.this,
									bean.getMessage());
						}
					} catch (Exception e) {
						// Any parsing failure, including a missing result, is reported as a
						// network problem.
						Tools.initToast(BindingAccountActivity.this, getString(R.string.is_networkinfo));
						e.printStackTrace();
					}

				};
			};
		}

	}

	/**
	 * Gives three outcomes. An empty input shows the fill-in prompt, a number failing
	 * IdCardTool.isValidIdcard shows the format error, and a valid number whose birth date gives
	 * an age under 18 is rejected; only a valid number of age 18 or over returns true.
	 */
	private boolean checkEditText(String no) {
		boolean isTrue = false;
		if (TextUtils.isEmpty(no)) {
			Tools.initToast(this, this.getString(R.string.users_id_hint));// 请填写身份证号码！
		} else if (IdCardTool.isValidIdcard(no)) {
			int age = IdCardTool
					.calculateAge(IdCardTool.parseDateStringFromIdCardNo(no));
			if (age < 18) {
				Tools.initToast(this, this.getString(R.string.id_card_no_to18));
			} else {
				isTrue = true;
			}

		} else {
			Tools.initToast(this, this.getString(R.string.id_card_error));// 身份证格式有误
		}
		return isTrue;
	}

	@Override
	public void rightButtonTo() {
		// The right button returns to MainActivity instead of the empty default.
		this.goHomeUI(this);
	}
}
