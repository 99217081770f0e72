/*
 * Drives the home screen, which has a logged-out layout and a logged-in layout, chosen on each
 * onResume from the network state and RequestServer.sessionkey. The logged-out path shows fund
 * name, seven-day rate and an animated number. It reuses values cached in sharedPreferences while
 * the stored MAIN_TIME date is not older than today, and otherwise requests fresh ones. The
 * logged-in path always requests account figures. Response values kept in fields, plus static
 * Constants flags set just before startActivity, carry the data into the screens that onClick
 * opens. The banner is fetched or loaded from cache in the same day-based way.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.MyHope;
import com.example.xiwangbao.bean.Notice;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.consts.SharedPreferencesConstants;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.DateTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.view.RiseNumberTextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseMainActivity {

	@ViewInject(id = R.id.LinearLayout_pager)
	LinearLayout LinearLayout_pager;
	@ViewInject(id = R.id.LinearLayout_main_logined)
	LinearLayout loginedLinearLayout;
	@ViewInject(id = R.id.tv_main_no_login_fundname)
	TextView fundnameTextView;
	@ViewInject(id = R.id.tv_main_nologin_seven_rate_value)
	TextView sevenRateTextView;
	@ViewInject(id = R.id.tv_main_logined_fundname)
	TextView loginFundnameTextView;
	@ViewInject(id = R.id.tv_main_logined_seven_rate)
	TextView logindsevenRateTextView;
	@ViewInject(id = R.id.tv_main_logined_total_rate_value)
	TextView logindtotalTextView;
	@ViewInject(id = R.id.tv_main_logined_yesterday_value)
	TextView yesterdayTextView;
	@ViewInject(id = R.id.tv_main_logined_total_hold_value)
	TextView logindholdTextView;
	@ViewInject(id = R.id.btn_main_no_login)
	Button nologinBtn;
	@ViewInject(id = R.id.tv_main_logined_income)
	TextView loginIncomeTextView;
	@ViewInject(id = R.id.RiseNumberTextView_main_nologin_number_left)
	RiseNumberTextView numbertextView;
	@ViewInject(id = R.id.ViewPager_main)
	ViewPager viewPager;

	/**
	 * True until the first logged-in resume, which is the only request sent with isHint true;
	 * noLogin sets it back, so the next login shows the hint again.
	 */
	boolean isLoginFist = true;
	/**
	 * totalIncome, sevenincome and income stay null until a successful response fills them;
	 * onClick passes whatever they hold at click time as intent extras.
	 */
	String totalIncome;
	String sevenincome;
	String income;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftButtonVisibility(false);
		nologinBtn.setOnClickListener(this);
		findViewById(R.id.btn_main_logined_tranding_record).setOnClickListener(
				this);
		yesterdayTextView.setOnClickListener(this);
		logindsevenRateTextView.setOnClickListener(this);
		logindtotalTextView.setOnClickListener(this);
		logindholdTextView.setOnClickListener(this);
		loginIncomeTextView.setOnClickListener(this);
		findViewById(R.id.btn_main_logined_buy).setOnClickListener(this);
		findViewById(R.id.btn_main_logined_sell).setOnClickListener(this);

		// Called only from onCreate, so the notice dialog can appear at most once per activity
		// instance, not on every resume.
		getNotice();

	}

	private void getNotice() {
		new LoadThread(this, null, false, InterfaceAddress.LOGINED_NOTICE) {
			 @Override protected void refreshUI(String...result) {
				 Notice bean =
						JsonDataToBeanTool.getJsonDataToBean(result[0], Notice.class);
				// The dialog is shown only when the call succeeds and carries a non-empty message;
				// a blank message is silently ignored.
				if (bean.getCode().equals(Constants.RESULT_SUCCESS) &&!TextUtils.isEmpty(bean.getResult().getMessage())) {
					Tools.alertDialogNotice(MainActivity.this, getString(R.string.dialog_notice_title), bean.getResult().getMessage());
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a connection the logged-out layout is shown even if a session key exists.
		if (!RequestServer.isConnect(this)) {
			noLogin();
		} else {
			if (TextUtils.isEmpty(RequestServer.sessionkey)) {
				noLogin();
			} else {
				setTitleString(getString(R.string.my_hope_str));
				((LinearLayout) nologinBtn.getParent())
						.setVisibility(View.GONE);
				loginedLinearLayout.setVisibility(View.VISIBLE);

				if (isLoginFist) {
					isLoginFist = false;
					toRequestServer(true);
				} else {
					toRequestServer(false);
				}
			}
		}
		// The banner is set up only while imageViews is empty, so later resumes keep the pages
		// already loaded.
		if (imageViews.size() == 0) {
			try {
				// The banner is fetched again once a day, otherwise the cached one is shown
				String t = sharedPreferences.getString(SharedPreferencesConstants.BANNER_TIME, "");
				if (TextUtils.isEmpty(t)) {
					getBanner(viewPager, LinearLayout_pager);
				} else {
					// Both dates are parsed as integers; a current value greater than the stored
					// one means a newer day, so the banner is downloaded again.
					if (Integer.valueOf(DateTool.getCurrentDate()) > Integer
							.valueOf(t)) {
						getBanner(viewPager, LinearLayout_pager);
					} else {
						getLocalBanner(viewPager, LinearLayout_pager);
					}
				}
			} catch (Exception e) {
				// A parse failure here only skips the banner for this resume; the login views were
				// already set above.
				e.printStackTrace();
			}
		}
	}

	private void noLogin() {
		setTitleString(getString(R.string.main_str));
		isLoginFist = true;
		((LinearLayout) nologinBtn.getParent()).setVisibility(View.VISIBLE);
		loginedLinearLayout.setVisibility(View.GONE);
		String mainTime = sharedPreferences
				.getString(SharedPreferencesConstants.MAIN_TIME, "");
		// With no stored MAIN_TIME nothing is cached yet, so the server is asked; with a stored
		// date, only a later day triggers a request.
		if (!TextUtils.isEmpty(mainTime)) {
			if (Integer.valueOf(DateTool.getCurrentDate()) > Integer
					.valueOf(mainTime)) {
				toRequestServer(false);
			} else {
				String fundname = sharedPreferences
						.getString(SharedPreferencesConstants.FUND_NAME_KEY, "");
				// The cached fund name is also published through Constants.FUNDNAME, as the
				// network path does, so other screens see it either way.
				Constants.FUNDNAME = fundname;
				sevenincome = sharedPreferences
						.getString(SharedPreferencesConstants.INCOME_RATIO, "");
				sevenRateTextView.setText(sevenincome);
				fundnameTextView.setText(fundname);
				int size = sharedPreferences.getInt(SharedPreferencesConstants.INCOME_VALUE, 0);
				setData(size);
			}
		} else {
			toRequestServer(false);
		}
	}

	/**
	 * Builds the request body only when a session key exists; a logged-out request passes a null
	 * list. isHint is handed to LoadThread unchanged.
	 */
	private void toRequestServer(boolean isHint) {
		List<Bundle> bundList = null;
		if (!TextUtils.isEmpty(RequestServer.sessionkey)) {
			bundList = new ArrayList<Bundle>();
			Bundle b = new Bundle();
			b.putString("custNo", Constants.CUST_NO);
			b.putString("contractNo", Constants.CONTRACT_NO);
			bundList.add(b);
		}

		new LoadThread(this, bundList, isHint, InterfaceAddress.LOGINED_MAIN) {
			@Override
			protected void refreshUI(String... result) {
				try {
					MyHope bean = JsonDataToBeanTool.getJsonDataToBean(
							result[0], MyHope.class);
					if (bean.getCode().equals(Constants.RESULT_SUCCESS)) {
						int size = 0;
						String fundname = bean.getResult().getFundName();
						sevenincome = bean.getResult().getIncomeratio();
						// The layout branch is decided from the session key when the response
						// arrives, not when the request was sent.
						if (TextUtils.isEmpty(RequestServer.sessionkey)) {
							String times = bean.getResult().getTimes();
							// Only the first two characters are used as the number
							if (times.length() > 1) {
								size = Integer.valueOf(times.subSequence(0, 2)
										.toString());
							} else {
								size = Integer.valueOf(times);
							}
							// The cache is written with today's date, which lets noLogin skip the
							// request for the rest of the day.
							edit.putString(SharedPreferencesConstants.MAIN_TIME, DateTool.getCurrentDate());
							edit.putString(SharedPreferencesConstants.FUND_NAME_KEY, fundname);
							edit.putString(SharedPreferencesConstants.INCOME_RATIO, sevenincome);
							edit.putInt(SharedPreferencesConstants.INCOME_VALUE, size);
							edit.commit();
							fundnameTextView.setText(fundname);
							sevenRateTextView.setText(sevenincome);
							setData(size);

						} else {
							loginFundnameTextView.setText(fundname);
							logindsevenRateTextView.setText(sevenincome);
							totalIncome = bean.getResult().getTotalIncome();
							logindtotalTextView.setText(totalIncome);
							yesterdayTextView.setText(bean.getResult()
									.getOcurrIncome());
							logindholdTextView.setText(bean.getResult()
									.getTotalVol());
							income = bean.getResult()
									.getHfIncome();
							loginIncomeTextView.setText(income);
						}
						Constants.FUNDNAME = fundname;
					} else {
						// On a failed result the logged-out animation still runs, with 10 as the
						// fallback number.
						if (TextUtils.isEmpty(RequestServer.sessionkey)) {
							setData(10);
						}
						Tools.initToast(MainActivity.this, bean.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (TextUtils.isEmpty(RequestServer.sessionkey)) {
						setData(10);
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Ids not listed leave intent null, so nothing starts; the superclass gets the click
		// first.
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_main_no_login:
			intent = new Intent(this, LoginActivity.class);
			break;
		case R.id.btn_main_logined_tranding_record:
			// Static flag read by the opened screen; it must be set before startActivity.
			Constants.BANK_MANAGEMENT = false;
			intent = new Intent(this, TradingRecordsActivity.class);
			break;
		// Both the yesterday value and the total value open the same screen with totalIncome.
		case R.id.tv_main_logined_yesterday_value:
		case R.id.tv_main_logined_total_rate_value:
			intent = new Intent(this, AccumulativeIncomeActivity.class);
			intent.putExtra(Constants.INTENT_KEY, totalIncome);
			break;
		case R.id.tv_main_logined_total_hold_value:
		case R.id.btn_main_logined_sell:
			intent = new Intent(this, SellActivity.class);
			break;
		case R.id.tv_main_logined_income:
			intent = new Intent(this, IncomeActivity.class);
			intent.putExtra(Constants.INTENT_KEY1, income);
			// IS_SEVEN tells IncomeActivity which figure the INTENT_KEY1 extra holds: false here
			// for income, true below for sevenincome.
			Constants.IS_SEVEN = false;
			break;
		case R.id.tv_main_logined_seven_rate:
			intent = new Intent(this, IncomeActivity.class);
			intent.putExtra(Constants.INTENT_KEY1, sevenincome);
			Constants.IS_SEVEN = true;
			break;
		case R.id.btn_main_logined_buy:
			intent = new Intent(this, BuyActivity.class);
			Constants.BANK_MANAGEMENT = false;
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void setCurrent() {
		// currentItem comes from the base class, which calls this to move the banner pager.
		viewPager.setCurrentItem(currentItem);

	}

	@Override
	public void rightButtonTo() {
		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
	}

	private void setData(int number) {
		// The target number and ScreenWidth are passed to RiseNumberTextView, which then animates
		// with duration 800.
		numbertextView.withNumber(number, ScreenWidth);
		numbertextView.setDuration(800);
		numbertextView.start();

	}

}
