/*
 * Shows the outcome of a purchase made in BuyActivity. The amount comes from the intent extra
 * Constants.MONEY_KEY, and the message and two dates come from the Buy bean that BuyActivity
 * stored in AppSingleton before starting this screen.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Buy;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.tools.DateTool;

/**
 * 购买结果页
 */

public class BuyResultActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_buy_result_money)
	TextView moneyTextView;
	@ViewInject(id = R.id.tv_buy_result_content)
	TextView contentTextView;
	@ViewInject(id = R.id.tv_buy_result_start_date)
	TextView startDate;
	@ViewInject(id = R.id.tv_buy_result_end_date)
	TextView endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRightButtonVisibility(false);
		// 购买成功后交易记录列表需要更新，需要重新获取
		Constants.isTrandingFresh = true;

		Buy buy = AppSingleton.getInstance(this).getBuy();
		String money = getIntent().getExtras().getString(Constants.MONEY_KEY);

		// The amount string goes between the title and unit strings, for example 500.00 as
		// formatted by BuyActivity.
		moneyTextView.setText(getString(R.string.buy_result_money_title)
				+ money + getString(R.string.unit_money));

		contentTextView.setText(buy.getResult().getMessage());
		startDate.setText(DateTool.Date(buy.getResult().getJisuanshouyi()));
		endDate.setText(DateTool.Date(buy.getResult().getShouyidaozhang()));
	}

	/**
	 * Closes BuyActivity through its static instance, then this screen, then opens the trading
	 * records list. The list reloads because onCreate set isTrandingFresh.
	 */
	public void toTrandingRecord(View v) {

		BuyActivity.instance.finish();
		finish();
		Intent intent = new Intent(BuyResultActivity.this,
				TradingRecordsActivity.class);
		startActivity(intent);

	}
}
