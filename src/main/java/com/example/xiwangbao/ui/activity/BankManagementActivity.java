/*
 * Single-bank holdings screen: fills the bank name, icon, yesterday's income and held assets from
 * the shared AppSingleton map, and opens buying or trade records from its two rows. Both rows set
 * the global Constants.BANK_MANAGEMENT flag before opening the next screen.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;

import java.util.Map;

public class BankManagementActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_bank_management_name)
	TextView nameTextView;
	@ViewInject(id = R.id.imageView_bank_management)
	ImageView bankIconImageView;
	@ViewInject(id = R.id.tv_bank_management_yesterday)
	TextView yesterdayTextView;
	@ViewInject(id = R.id.tv_bank_management_value)
	TextView valueTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonDrawable(R.drawable.right_main_btn);
		// 交易记录
		findViewById(R.id.LinearLayout_bank_management_records).setOnClickListener(this);
		// 立即购买
		findViewById(R.id.LinearLayout_bank_management_buy).setOnClickListener(this);

		// The map is shared through AppSingleton and must already hold this bank's values.
		Map<String, Object> map = AppSingleton.getInstance(this).getMap();
		/** 加载银行头像 */
		showImageAsyn(bankIconImageView, map.get("imageUrl").toString(), R.drawable.bank_defu_icon, false);
		/** 银行名称 */
		nameTextView.setText(map.get("tag").toString());

		// Only the income and asset reads are guarded, so a missing value leaves those texts
		// unchanged, while "imageUrl" and "tag" must be present.
		try {
			// 昨日收益
			yesterdayTextView.setText(map.get("ocurrIncome").toString());
			// 保有资产
			valueTextView.setText(map.get("totalVol").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks before the rows here are checked.
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		// 去买
		case R.id.LinearLayout_bank_management_buy:
			intent = new Intent(this, BuyActivity.class);
			// The flag is set to true on both paths and is not reset on this screen.
			Constants.BANK_MANAGEMENT = true;
			break;
		// 去交易记录
		case R.id.LinearLayout_bank_management_records:
			Constants.BANK_MANAGEMENT = true;
			intent = new Intent(this, TradingRecordsActivity.class);
			break;
		default:
			break;
		}
		// Clicks on any other view start nothing.
		if (intent != null) {
			// 跳转界面
			startActivity(intent);
		}
	}

	/*** 右上角按钮 ***/
	@Override
	public void rightButtonTo() {
		goHomeUI(this);
	}
}
