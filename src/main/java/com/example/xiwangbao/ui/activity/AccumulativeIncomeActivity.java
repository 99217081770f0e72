/*
 * Accumulated income screen: shows the fund name and total passed in, then requests the day-by-day
 * income list for the current contract and binds it to a list.
 */
package com.example.xiwangbao.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.AccumulativeIncome;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.adapter.MySimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 累计收益
 */
public class AccumulativeIncomeActivity extends BaseActivity {
	public static String TAG = "AccumulativeIncomeActivity";
	@ViewInject(id = R.id.tv_accunulative_income_value)
	TextView valueTextView;
	@ViewInject(id = R.id.tv_accunulative_income_fundname)
	TextView fundnameTextView;
	@ViewInject(id = R.id.listview_accunulative_income)
	ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonVisibility(false);
		// The extras are expected to carry the total under Constants.INTENT_KEY.
		Bundle b = getIntent().getExtras();
		// 基金名称
		fundnameTextView.setText(Constants.FUNDNAME);
		// 累计收益
		String income = b.getString(Constants.INTENT_KEY);
		valueTextView.setText(income);

		fromServerGetDate();
	}

	/**
	 * 向服务器提交合同号查询累计收益的列表数据
	 * 
	 * 
	 */
	private void fromServerGetDate() {
		Bundle bundle = new Bundle();
		// The contract number comes from the global Constants.CONTRACT_NO, not from the intent.
		bundle.putString("contractNo", Constants.CONTRACT_NO);
		new LoadThread(this, InterfaceAddress.ACCUMULATIVE_INCOME, bundle) {
			@Override
			protected void refreshUI(String... result) {
				try {
					AccumulativeIncome bean = JsonDataToBeanTool.getJsonDataToBean(result[0], AccumulativeIncome.class);
					if (bean.getCode().equals(Constants.RESULT_SUCCESS)) {
						// Converts each list bean into a map keyed by field name so the adapter
						// can look up values by key.
						List<HashMap<String, Object>> data = JsonDataToBeanTool.beanToListmap(bean.getResult().getList(), AccumulativeIncome.class);
						int[] to = { R.id.tv_accumulative_income_item_date, R.id.tv_accumulative_income_item_money };
						// Matched by index with the view ids: "belogDate" fills the date view and
						// "ocurrIncome" fills the amount view.
						String[] from = { "belogDate", "ocurrIncome" };
						// TAG is handed to the adapter along with the layout and mappings.
						MySimpleAdapter sa = new MySimpleAdapter(AccumulativeIncomeActivity.this, data, R.layout.accumulative_income_item, from, to, TAG);
						listview.setAdapter(sa);

					} else {
						Tools.initToast(AccumulativeIncomeActivity.this, bean.getMessage());
					}
				} catch (Exception e) {
					// A failed parse is only logged, so the list stays empty and no message is
					// shown.
					e.printStackTrace();
				}
			}
		};

	}

}
