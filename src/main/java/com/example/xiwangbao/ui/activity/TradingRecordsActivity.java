/*
 * Shows a paged list of trading records for the contract in Constants.CONTRACT_NO, fetched from
 * the server through LoadThread. onResume reuses the list cached in AppSingleton unless
 * Constants.isTrandingFresh is set or the cache is empty, in which case page 1 is requested.
 * Pull-down reloads page 1, and pull-up asks for the next page until an empty page sets
 * isLastPage. Each response replaces or extends allList, and setData rebuilds the adapter from the
 * whole list. Tapping a row stores that record in AppSingleton for TradingRecordsDetailActivity to
 * read.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.TradingRecords;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.adapter.MySimpleAdapter;
import com.example.xiwangbao.ui.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交易记录
 */
public class TradingRecordsActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener{
	@ViewInject(id = R.id.listview_trading_records)
	ListView listView;
	@ViewInject(id = R.id.refresh_view)
	PullToRefreshView mPullToRefreshView;
	@ViewInject(id = R.id.LinearLayout_trading_records_empty)
	LinearLayout linearLayout;
	List<TradingRecords> allList;
	/**
	 * One-based number of the page being requested; a value of 1 makes refreshUI replace allList,
	 * and anything higher makes it append.
	 */
	int pageNo = 1;
	/**
	 * Set once a later page comes back empty, which stops onFooterRefresh from advancing pageNo;
	 * it is cleared again only when page 1 loads.
	 */
	boolean isLastPage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.BANK_MANAGEMENT){
			setRightButtonDrawable(R.drawable.right_main_btn);
		}else{
			setRightButtonVisibility(false);
		}
		Tools.initToast(this, getString(R.string.trading_records_toast));
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView.setOnItemClickListener(this);
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.isTrandingFresh) {
			toRequestServer(true);
		} else {
			try {
				allList = AppSingleton.getInstance(this).getTradingList();
				if (allList != null && allList.size() > 0) {
					// Reset so setData treats the cached list as a first page: it decides footer
					// visibility and does not jump to the end.
					pageNo = 1;
					setData();
				} else {
					toRequestServer(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * isHint is passed straight to LoadThread, and every caller here passes true.
	 */
	private void toRequestServer(final boolean isHint) {
		List<Bundle> bundList = new ArrayList<Bundle>();
		Bundle bundle = new Bundle();
		bundle.putString("contractNo", Constants.CONTRACT_NO);
		bundle.putString("recordNo", "10");
		bundle.putString("pageNo", pageNo+"");
		bundList.add(bundle);
		new LoadThread(this, bundList, isHint, InterfaceAddress.TRANDING_RECORDS) {

			@Override
			protected void refreshUI(String... result) {
				try {
					TradingRecords base = JsonDataToBeanTool.getJsonDataToBean(result[0], TradingRecords.class);
					// Cleared on any parseable response, even a failure code, so the next onResume
					// shows the cached list instead of fetching again.
					Constants.isTrandingFresh = false;
					if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
						if (pageNo == 1) {
							isLastPage = false;
							// Only page 1 is stored in AppSingleton and its raw JSON saved in
							// preferences under the CONTRACT_NO key; later pages are appended in
							// memory.
							allList = base.getResult().getAssetLit();
							AppSingleton.getInstance(TradingRecordsActivity.this).setTradingList(allList);
							edit.putString(Constants.CONTRACT_NO, result[0]);
							edit.commit();
						} else {
							List<TradingRecords> list = base.getResult().getAssetLit();
							// An empty later page marks the end and leaves allList unchanged, but
							// pageNo stays incremented and setData still scrolls to the last row.
							if(list.size() == 0){
								isLastPage = true;
								mPullToRefreshView.mFooterView.setVisibility(View.GONE);
								Tools.initToast(TradingRecordsActivity.this, getString(R.string.trading_records_last_page));
							}else{
								allList.addAll(list);
							}
						}

						// allList can be null here when page 1 came back without a list.
						if (allList != null) {
							setData();
						} else {
							mPullToRefreshView.mFooterView.setVisibility(View.GONE);
						}
					} else {
						mPullToRefreshView.mFooterView.setVisibility(View.GONE);
						Tools.initToast(TradingRecordsActivity.this, base.getMessage());
					}
				} catch (Exception e) {
					// Any failure while parsing or reading the response, including a null field,
					// ends here and shows the network error toast.
					e.printStackTrace();
					mPullToRefreshView.mFooterView.setVisibility(View.GONE);
					Tools.initToast(TradingRecordsActivity.this, getString(R.string.is_networkinfo));
				}
			}};
	}
	private void setData() {
		if (pageNo == 1) {
			// The load-more footer appears only when the first page holds more than six items: 10
			// records show it, 4 hide it.
			if (allList.size() > 6) {
				mPullToRefreshView.mFooterView.setVisibility(View.VISIBLE);
			} else {
				mPullToRefreshView.mFooterView.setVisibility(View.GONE);
			}
		}
		// A new adapter is built from the entire allList on every call, and the four keys fill the
		// four row text views in the same order.
		List<HashMap<String, Object>> mapList = JsonDataToBeanTool.beanToListmap(allList, TradingRecords.class);
		String[] from = { "tag", "applyVol", "confirmFlagMsgForClient", "transactionDate" };
		MySimpleAdapter adapter = new MySimpleAdapter(this, mapList, R.layout.trading_records_item, from, new int[] {R.id.tv_trading_records_name, R.id.tv_trading_records_amount, R.id.tv_trading_records_result, R.id.tv_trading_records_date });
		listView.setAdapter(adapter);
		listView.setEmptyView(linearLayout);
		if (pageNo > 1) {
			// After loading more, this jumps to the newest row: two pages of 10 give selection 19.
			listView.setSelection(allList.size() - 1);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, TradingRecordsDetailActivity.class);
		// position indexes allList directly because the adapter rows are built from it in the same
		// order.
		AppSingleton.getInstance(this).setTradingItem(allList.get(position));
		startActivity(i);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The refresh waits one second before resetting to page 1 and requesting it.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNo = 1;
				toRequestServer(true);
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		},1000);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// On the last page only the footer animation is completed and nothing is
				// requested.
				if(!isLastPage){
					pageNo++;
					toRequestServer(true);
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		},1000);
	}
	@Override
	public void rightButtonTo() {
		// Matches the choice in onCreate: with BANK_MANAGEMENT the button goes home, otherwise it
		// only closes this screen.
		if(Constants.BANK_MANAGEMENT){
			goHomeUI(this);
		}else{
			finish();
		}
	}
}
