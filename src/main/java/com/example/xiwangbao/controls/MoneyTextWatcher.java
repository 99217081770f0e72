/*
 * Keeps an EditText holding a money amount in shape after each edit. A leading dot is dropped, and
 * a leading zero not followed by a dot is dropped. Digits past the second one after the dot are
 * cut off, and the cursor moves to the end after the last two changes.
 */
package com.example.xiwangbao.controls;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MoneyTextWatcher implements TextWatcher {
	private EditText moneyEdt;
	public MoneyTextWatcher(EditText moneyEdt) {
		this.moneyEdt = moneyEdt;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable edit) {
		// The listener is detached while setText rewrites the field, so the rewrite does not call
		// afterTextChanged again; it is attached again at the end.
		moneyEdt.removeTextChangedListener(this);// 解除文字改变事件
		// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
		String money = edit.toString();
		if (money.length() > 0) {

			if (money.charAt(0) == '.') {
				moneyEdt.setText(money.substring(1)); // 去除第一位的"."
			}

			// For example "05" becomes "5", while "0.5" is kept because its second character is
			// the dot.
			if (money.charAt(0) == '0' && money.length() > 1
					&& money.charAt(1) != '.') {
				moneyEdt.setText(money.substring(1)); // 去除多余的0

				moneyEdt.setSelection(moneyEdt.getText().toString().length());
			}
			int dotIndex = money.indexOf(".");
			if (dotIndex > 0) {
				String tempString = money.substring(dotIndex + 1);

				if (tempString.length() > 2) { // 截取两位小数

					String amount = moneyEdt.getText().toString();
					// For "12.345" the dot is at index 2, so the first 5 characters are kept,
					// giving "12.34".
					moneyEdt.setText(amount.substring(0, dotIndex + 3));
					// amount.substring(0, dotIndex + 3)是含头不含尾的
					moneyEdt
							.setSelection(moneyEdt.getText().toString().length());

				}
			}

		}
		moneyEdt.addTextChangedListener(this);// 添加文字改变事件
	}

}
