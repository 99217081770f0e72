/*
 * Shows the outcome of a redemption order. The index passed as INTENT_KEY picks the texts. With 0,
 * the texts include the amount and a fund arrival date, taken from the SellApply result that
 * SellApplyActivity stored in AppSingleton. Any other value changes the title and uses fixed
 * texts. The button handler opens the trading records screen.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.SellApply;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.tools.DateTool;

/**
 * 申请结果页面
 * 
 */
public class SellApplyResultActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_sell_apply_result)
	TextView resultTextView;

	@ViewInject(id = R.id.tv_sell_apply_result_money)
	TextView moneyTextView;

	@ViewInject(id = R.id.tv_sell_apply_result_content)
	TextView contentTextView;

	@ViewInject(id = R.id.tv_sell_apply_result_date)
	TextView startDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Bundle b = getIntent().getExtras();
		// The extras are read before super.onCreate so that this class's entry in Constants.map is
		// already written when the base onCreate runs. The entry is "SALE_OUT" for 0 and
		// "SALE_Q_OUT" otherwise.
		int isFast = b.getInt(Constants.INTENT_KEY);
		
		Constants.map.put("SellApplyResultActivity", isFast == 0?"SALE_OUT":"SALE_Q_OUT");
		
		super.onCreate(savedInstanceState);
		
		setRightButtonVisibility(false);

		String money = b.getString(Constants.MONEY_KEY);
		String bankNo = b.getString(Constants.INTENT_KEY1);

		Constants.isTrandingFresh = true;
		
		// Only the isFast == 0 branch uses this object.
		SellApply sellApply = AppSingleton.getInstance(this).getSellApply();
		String str,content;
		if (isFast == 0) {
			str = getString(R.string.sell)+money+getString(R.string.unit_money)+getString(R.string.sell_apply_result1);
			content = getString(R.string.sell_apply_result2)+DateTool.Date(sellApply.getZijindaozhang())+getString(R.string.sell_apply_result3);
			startDate.setText(DateTool.Date(sellApply.getZijindaozhang()));
		} else {
			setTitleString(getString(R.string.sell_apply_q_result_str));
			str = getString(R.string.sell_apply_result4)+money+getString(R.string.unit_money);
			content = getString(R.string.sell_apply_result5);
			startDate.setText(getString(R.string.sell_apply_result6));
		}
		
		moneyTextView.setText(str);
		contentTextView.setText(content);
		resultTextView.setText(getString(R.string.sell_apply_result0)+bankNo);

		
	}
	
	public void selltoTrandingRecord(View v) {
		Intent intent = new Intent(this,TradingRecordsActivity.class);
		startActivity(intent);
	}
	
}
