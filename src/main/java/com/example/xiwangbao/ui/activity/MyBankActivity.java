/*
 * Lists the customer's bank cards. onCreate requests them for Constants.CUST_NO, and the response
 * is turned into row maps for MySimpleAdapter. Tapping a row stores that row's map in AppSingleton
 * and opens BankManagementActivity, which receives the card through the singleton instead of
 * intent extras. The right button returns home.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.MyBank;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.adapter.MySimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBankActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Passed as the adapter's last argument so MySimpleAdapter can identify this list.
	 */
	public static String TAG = "MyBankActivity";
	@ViewInject(id = R.id.listView_my_bank)
	ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); setRightButtonDrawable(R.drawable.right_main_btn);
		listview.setOnItemClickListener(this);
		toRequestServer();
	}

	private void toRequestServer() {
		Bundle bundle = new Bundle();
		bundle.putString("custNo", Constants.CUST_NO);
		new LoadThread(this, InterfaceAddress.MY_BANK, bundle) {
			@Override
			protected void refreshUI(String... result) {
				try {
					MyBank base = JsonDataToBeanTool.getJsonDataToBean(
							result[0], MyBank.class);
					if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
						// The result is converted to one map per card; from and to pair imageUrl
						// with the image view and tag with the name text.
						List<HashMap<String, Object>> debitMapList = JsonDataToBeanTool
								.beanToListmap(base.getResult(), MyBank.class);
						int[] to = { R.id.imageview_my_bank_item_name,
								R.id.tv_my_bank_item_name };
						String[] from = { "imageUrl", "tag"};
						MySimpleAdapter sa = new MySimpleAdapter(
								MyBankActivity.this, debitMapList,
								R.layout.my_bank_item, from, to, TAG);
						listview.setAdapter(sa);
					} else {
						Tools.initToast(MyBankActivity.this, base.getMessage());
					}
				} catch (Exception e) {
					// A parse failure is reported as a network problem and leaves the list without
					// an adapter.
					Tools.initToast(MyBankActivity.this, getString(R.string.is_networkinfo));
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> map = (Map<String, Object>) parent.getAdapter()
				.getItem(position);
		Intent intent = new Intent(this, BankManagementActivity.class);
		// The selected card is handed over through the singleton
		AppSingleton.getInstance(this).setMap(map);
		startActivity(intent);
	}

	@Override
	public void rightButtonTo() {
		goHomeUI(this);
	}
}
