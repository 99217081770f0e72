/*
 * Shows the current fund's daily income figures for one contract. onCreate fills the header from
 * Constants and from the value passed by the launching intent, then calls toRequestServer. That
 * method posts the contract number and, when the reply succeeds, binds the returned rows to the
 * list. Constants.IS_SEVEN decides which field of each row is read: either the seven-day rate with
 * its percent sign removed, or the per-unit income. The largest value of that field is kept in the
 * class-level static maxNumber.
 */
package com.example.xiwangbao.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Income;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.adapter.MySimpleAdapter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 收益
 */
public class IncomeActivity extends BaseActivity {
	public static String TAG = "IncomeActivity";
	@ViewInject(id = R.id.listview_income)
	ListView listview;
	@ViewInject(id = R.id.tv_income_fundname)
	TextView fundnameTextView;
	@ViewInject(id = R.id.tv_income_value)
	TextView valueTextView;
	@ViewInject(id = R.id.tv_income_value_title)
	TextView valueTitleTextView;
	/**
	 * Holds the largest value of the chosen field from the last successful reply, and is reset to
	 * 0 when the reply has no rows.
	 */
	public static float maxNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonVisibility(false);

		fundnameTextView.setText(Constants.FUNDNAME);
		Bundle bundle = getIntent().getExtras();
		if (Constants.IS_SEVEN) {
			valueTitleTextView.setText(getString(R.string.seven_rate));
			setTitleString(getString(R.string.seven_rate));
		} else {
			valueTitleTextView.setText(getString(R.string.income_unit));
			setTitleString(getString(R.string.income));
		}
		// The headline value comes from the launcher under INTENT_KEY1 and is shown as received,
		// before the request starts.
		valueTextView.setText(bundle.getString(Constants.INTENT_KEY1));
		toRequestServer();
	}

	/**
	 * 网络请求
	 */
	private void toRequestServer() {
		Bundle bundle = new Bundle();
		bundle.putString("contractNo", Constants.CONTRACT_NO);
		new LoadThread(IncomeActivity.this, InterfaceAddress.INCOME, bundle) {

			@Override
			protected void refreshUI(String... result) {
				Income base = JsonDataToBeanTool.getJsonDataToBean(result[0],
						Income.class);
				if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
					List<Income> lits = base.getResult();
					if (lits.isEmpty()) {
						// 还没有每日数据：空列表
						maxNumber = 0;
					} else if (Constants.IS_SEVEN) {
						// Seeds the maximum from the first row. For example, "2.35%" becomes
						// "2.35" and then 2.35f.
						maxNumber = new BigDecimal(lits.get(0).getIncomeratio()
								.replace("%", "")).floatValue();
					} else {
						maxNumber = new BigDecimal(lits.get(0).getHfIncome())
								.floatValue();
					}
					int i = 0;
					// The index is incremented before it is read, so rows 1 to size-1 are
					// compared. With 3 rows, i takes 1 then 2. With a single row, 0 < 0 fails and
					// the loop is skipped.
					while (i < lits.size() - 1) {
						i++;
						float mMax;
						if (Constants.IS_SEVEN) {
							mMax = new BigDecimal(lits.get(i).getIncomeratio()
									.replace("%", "")).floatValue();
						} else {
							mMax = new BigDecimal(lits.get(i).getHfIncome())
									.floatValue();
						}
						maxNumber = Math.max(maxNumber, mMax);
					}
					// 实例化数据
					List<HashMap<String, Object>> providesList = JsonDataToBeanTool
							.beanToListmap(lits, Income.class);

					// The from keys and to ids pair by position: "date" fills the date view and
					// "tag" fills the value view.
					int[] to = { R.id.tv_income_item_date,
							R.id.tv_income_item_value };
					String[] from = { "date", "tag" };
					MySimpleAdapter simpleAdapter = new MySimpleAdapter(
							IncomeActivity.this, providesList,
							R.layout.income_item, from, to, TAG);
					listview.setAdapter(simpleAdapter);
				} else {
					Tools.initToast(IncomeActivity.this, base.getMessage());
				}
			}
		};
	}

}
