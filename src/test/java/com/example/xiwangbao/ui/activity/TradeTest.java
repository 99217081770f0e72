/*
 * Tests buying, redemption, trade records, income screens and bank cards for a customer whose
 * account is already open. loggedIn logs in directly through the LOGIN API and copies custNo,
 * contractNo and sessionKey into the static Constants and RequestServer fields, as the login page
 * does. It then places BUY orders, so startApp opens the logged-in home. The helpers are small:
 * next peeks at the next started screen without opening it, password answers the trade-password
 * dialog, submit enters an amount and returns the resulting toast, drag simulates a swipe for
 * pull-to-refresh, and cell builds one row of a list. server.advanceDays shifts the server's date,
 * so the income tests can build up or drop history.
 */
package com.example.xiwangbao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xiwangbao.AppTestBase;
import com.example.xiwangbao.bean.TradingRecords;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.ui.view.PullToRefreshView;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 购买、赎回、交易记录、收益与银行卡：已开户的客户从应用启动起操作。
 */
public class TradeTest extends AppTestBase {
	/** 开户的客户经接口登录，如登录页那样记下客户号、合同号与会话；再按序买入 amounts */
	void loggedIn(String... amounts) throws Exception {
		customer();
		// The trade password is DES-encrypted once and reused for every BUY below.
		String pwd = DES.encryptDES(TRADE_PSD);
		JSONObject login = result(InterfaceAddress.LOGIN, "loginType", "0", "loginNum", MOBILE, "password", DES.encryptDES(PSD));
		// The test treats code "1000" as a successful login. Any other code fails here, before the
		// static fields are touched.
		assertEquals("1000", login.getString("code"));
		Constants.CUST_NO = login.getString("custNo");
		Constants.CONTRACT_NO = login.getString("contractNo");
		RequestServer.sessionkey = login.getString("sessionKey");
		for (String amount : amounts) {
			// Orders go in the given order and their results are not checked. The records screen
			// lists the newest first, so the last amount shows at the top.
			result(InterfaceAddress.BUY, "contractNo", Constants.CONTRACT_NO, "amount", amount, "tradePassword", pwd, "bankCode", "0102");
		}
	}

	/** 下一屏的类名，只看不开 */
	String next() {
		// Reading the next started intent also removes it from the shadow queue. Everything up to
		// the last dot is cut off, e.g. ".ui.activity.BuyActivity" → "BuyActivity".
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName()
				.replaceFirst(".*\\.", "");
	}

	/** 在交易密码框中输入密码并确定 */
	void password(String psd) {
		// The trade-password dialog is taken to be the latest dialog shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_password)).setText(psd);
		d.findViewById(R.id.dialog_password_confirm).performClick();
		settle();
	}

	/** 填入金额再点提交，返回随后的提示（没有则为 null） */
	String submit(Activity a, int edit, String money, View btn) {
		// The toasts are cleared first, so a null result means this click showed no toast.
		ShadowToast.reset();
		((EditText) a.findViewById(edit)).setText(money);
		btn.performClick();
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** 有此文字的控件 */
	View byText(Activity a, int string) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole window for views whose text matches the string and returns the first
		// one. It throws when nothing matches.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(string), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** 手指在控件上竖直拖过 dy 后松开，再等拉动引起的加载 */
	void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// The touch starts at the centre of the view.
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of a quarter each. For dy = -400 the finger passes y - 100, -200, -300 and
		// -400 before ACTION_UP at y + dy. A negative dy pulls up, a positive one pulls down.
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Gives the load started by the pull time to finish.
		wait(1000);
	}

	ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** 列表第 i 行中某控件的文字 */
	String cell(ListView lv, int i, int id) {
		// Builds row i afresh with a null convertView, so it does not depend on which rows are
		// laid out.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void homeLoggedInShowsFiguresAndOpensEachScreen() throws Exception {
		loggedIn("100", "50.5");
		Activity main = startApp();
		assertEquals("示例货币市场基金", text(main, R.id.tv_main_logined_fundname));
		// The two buys add up: 100 + 50.5 = 150.50. The accumulated income is still 0.00 because
		// no day has passed.
		assertEquals("150.50", text(main, R.id.tv_main_logined_total_hold_value));
		assertEquals("0.00", text(main, R.id.tv_main_logined_total_rate_value));
		assertTrue(text(main, R.id.tv_main_logined_seven_rate).endsWith("%"));
		// Each tap is paired with the screen name at the same index. The income figures and the
		// sell entries each have two ways in.
		int[] taps = { R.id.btn_main_logined_tranding_record, R.id.tv_main_logined_total_rate_value, R.id.tv_main_logined_yesterday_value,
				R.id.tv_main_logined_income, R.id.tv_main_logined_seven_rate, R.id.btn_main_logined_buy,
				R.id.btn_main_logined_sell, R.id.tv_main_logined_total_hold_value };
		String[] screens = { "TradingRecordsActivity", "AccumulativeIncomeActivity", "AccumulativeIncomeActivity", "IncomeActivity",
				"IncomeActivity", "BuyActivity", "SellActivity", "SellActivity" };
		for (int i = 0; i < taps.length; i++) {
			click(main, taps[i]);
			assertEquals(screens[i], next());
		}
	}

	@Test
	public void buyChecksAmountAsksPasswordAndShowsResultThenRecords() throws Exception {
		loggedIn();
		Activity buy = tap(startApp(), R.id.btn_main_logined_buy);
		assertEquals("示例货币市场基金", text(buy, R.id.tv_buy_fundname));
		assertEquals("工商银行（尾号4567）", text(buy, R.id.tv_buy_bank));
		assertTrue(text(buy, R.id.tv_buy_start_date).matches("\\d\\d月\\d\\d日"));
		assertTrue(text(buy, R.id.tv_buy_end_date).matches("\\d\\d月\\d\\d日"));
		assertTrue(text(buy, R.id.tv_tips).contains("15:00"));
		View next = buy.findViewById(R.id.btn_buy);
		// An empty amount gives buy_empty_toast. "0.001" is cut to "0.00" by the field and gives
		// buy_money_hint.
		assertEquals(buy.getString(R.string.buy_empty_toast), submit(buy, R.id.EditText_buy_money, "", next));
		assertEquals(buy.getString(R.string.buy_money_hint), submit(buy, R.id.EditText_buy_money, "0.001", next));
		assertEquals("0.00", text(buy, R.id.EditText_buy_money));
		// "12.345" is cut to "12.34" and shows no toast, so the trade-password dialog opens.
		assertEquals(null, submit(buy, R.id.EditText_buy_money, "12.345", next));
		assertEquals("12.34", text(buy, R.id.EditText_buy_money));

		// 交易密码错误：可去找回交易密码
		password("654321");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(buy.getString(R.string.tranding_password_error), shadowOf(alert).getMessage().toString());
		click(alert, DialogInterface.BUTTON_POSITIVE);
		assertEquals("PasswordRetrieveActivity", next());
		assertEquals(2, Constants.DIFFER_PASSWORD_SETTING);

		// Pressing the buy button again reopens the dialog. The right password then finishes the
		// buy screen and opens the result screen.
		next.performClick();
		password(TRADE_PSD);
		assertTrue(buy.isFinishing());
		Activity result = follow();
		assertEquals("您已成功购买12.34元", text(result, R.id.tv_buy_result_money));
		assertTrue(text(result, R.id.tv_buy_result_content).contains("12.34元"));
		assertTrue(text(result, R.id.tv_buy_result_start_date).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(text(result, R.id.tv_buy_result_end_date).matches("\\d{4}-\\d\\d-\\d\\d"));
		byText(result, R.string.result_trading_btn).performClick();
		// The records screen reached from the result shows only this buy, as "申购" for 12.34.
		ListView lv = list(follow(), R.id.listview_trading_records);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("申购", cell(lv, 0, R.id.tv_trading_records_name));
		assertEquals("12.34", cell(lv, 0, R.id.tv_trading_records_amount));
	}

	@Test
	public void sellNormalAndFastWithAmountChecksThenRecords() throws Exception {
		loggedIn("100");
		Activity sell = tap(startApp(), R.id.btn_main_logined_sell);
		// The whole 100.00 holding appears as one redeemable row.
		assertEquals("100.00", text(sell, R.id.tv_sell_totalVol));
		ListView lv = list(sell, R.id.ListView_sell);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("100.00", cell(lv, 0, R.id.tv_sell_item_advisable_money));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_sell_item).performClick();
		SellApplyActivity apply = (SellApplyActivity) follow();
		assertEquals("100.00元", text(apply, R.id.tv_sell_apply_money));
		assertEquals("普通赎回", text(apply, R.id.btn_sell_apply));
		assertTrue(text(apply, R.id.tv_sell_apply_end_date).matches("\\d\\d月\\d\\d日"));
		// 赎回金额输入：最多两位小数，去掉开头的“.”和多余的“0”
		EditText amount = (EditText) apply.findViewById(R.id.EditText_sell_apply);
		// Each pair is input → kept text. "12.345" is cut to two decimals, a leading "." or "0" is
		// removed, and "0.50" is kept unchanged.
		for (String[] c : new String[][] { { "12.345", "12.34" }, { ".5", "5" }, { "05", "5" }, { "0.50", "0.50" } }) {
			amount.setText(c[0]);
			assertEquals(c[1], amount.getText().toString());
		}
		View submit = byText(apply, R.string.sell_apply_confirmation);
		assertEquals(apply.getString(R.string.sell_apply_money_empty), submit(apply, R.id.EditText_sell_apply, "", submit));
		// The amount checks come in order: empty, zero, then 100.01, which is above the 100.00
		// available. Each is refused, and "30" passes with no toast.
		assertEquals(apply.getString(R.string.sell_apply_hint), submit(apply, R.id.EditText_sell_apply, "0", submit));
		assertEquals(apply.getString(R.string.sell_apply_money_pass_hint), submit(apply, R.id.EditText_sell_apply, "100.01", submit));
		assertEquals(null, submit(apply, R.id.EditText_sell_apply, "30", submit));
		password(TRADE_PSD);
		Activity result = follow();
		assertEquals("赎回30.00元的申请已受理", text(result, R.id.tv_sell_apply_result_money));
		assertEquals("到账银行卡：工商银行（尾号4567）", text(result, R.id.tv_sell_apply_result));
		assertTrue(text(result, R.id.tv_sell_apply_result_date).matches("\\d{4}-\\d\\d-\\d\\d"));

		// 快速赎回：实时到账
		click(apply, R.id.btn_sell_apply);
		// Item 1 of the type list switches to fast redemption. The end date then reads as arriving
		// in real time.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		assertEquals("快速赎回", text(apply, R.id.btn_sell_apply));
		assertEquals("实时到账", text(apply, R.id.tv_sell_apply_end_date));
		submit(apply, R.id.EditText_sell_apply, "20", submit);
		password(TRADE_PSD);
		result = follow();
		assertEquals(result.getString(R.string.sell_apply_q_result_str), text(result, R.id.tv_base_title));
		assertEquals("您已成功快速赎回20.00元", text(result, R.id.tv_sell_apply_result_money));
		byText(result, R.string.result_trading_btn).performClick();
		lv = list(follow(), R.id.listview_trading_records);
		// Three records, newest first: the fast redemption, the normal one, then the original buy.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("快速赎回", cell(lv, 0, R.id.tv_trading_records_name));
		assertEquals("赎回", cell(lv, 1, R.id.tv_trading_records_name));
	}

	@Test
	public void recordsPageByTenUntilTheLastPageAndOpenDetail() throws Exception {
		// Buys of 1 to 23 yuan give 23 records, with 23.00 newest and first.
		String[] amounts = new String[23];
		for (int i = 0; i < amounts.length; i++) {
			amounts[i] = (i + 1) + "";
		}
		loggedIn(amounts);
		TradingRecordsActivity records = (TradingRecordsActivity) tap(startApp(), R.id.btn_main_logined_tranding_record);
		PullToRefreshView pull = (PullToRefreshView) records.findViewById(R.id.refresh_view);
		ListView lv = list(records, R.id.listview_trading_records);
		// The first page holds 10 rows, and the footer stays visible while more pages exist.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("23.00", cell(lv, 0, R.id.tv_trading_records_amount));
		assertEquals(View.VISIBLE, pull.mFooterView.getVisibility());
		// Each pull-up from the last row loads the next page: 10 → 20 → 23. The third pull finds
		// nothing new, shows the last-page toast and hides the footer.
		int[] counts = { 20, 23, 23 };
		for (int count : counts) {
			// The list must be scrolled to its last row, or the pull is not treated as load-more.
			lv.setSelection(lv.getAdapter().getCount() - 1);
			wait(100);
			drag(pull, -400);
			assertEquals(count, lv.getAdapter().getCount());
		}
		assertEquals(records.getString(R.string.trading_records_last_page), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pull.mFooterView.getVisibility());
		lv.setSelection(0);
		wait(100);
		// A pull-down from the top refreshes back to the first page of 10.
		drag(pull, 400);
		assertEquals(10, lv.getAdapter().getCount());

		// Position 1 is the second-newest record, the 22.00 buy, which is still pending
		// confirmation and uses the colour 0xffa36600.
		lv.performItemClick(null, 1, 1);
		Activity detail = follow();
		assertEquals("已受理，待确认", text(detail, R.id.tv_trading_records_detail_msg));
		assertEquals(0xffa36600, ((TextView) detail.findViewById(R.id.tv_trading_records_detail_msg)).getCurrentTextColor());
		assertEquals("22.00元", text(detail, R.id.tv_trading_records_detail_share));
		assertEquals("申购", text(detail, R.id.tv_trading_records_detail_type));
		assertEquals(detail.getString(R.string.trading_records_detail_bank1), text(detail, R.id.tv_trading_records_detail_bank_title));
	}

	@Test
	public void recordsShowEmptyView() throws Exception {
		loggedIn();
		Activity records = tap(startApp(), R.id.btn_main_logined_tranding_record);
		ListView lv = list(records, R.id.listview_trading_records);
		assertEquals(0, lv.getAdapter().getCount());
		assertSame(records.findViewById(R.id.LinearLayout_trading_records_empty), lv.getEmptyView());
		assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
	}

	@Test
	public void detailColourAndIconFollowTheState() {
		// Each case is a confirmFlag and callingCode pair that selects the colour and icon at the
		// same index. The state row shows only for the first two cases.
		String[][] cases = { { "1", "022" }, { "9", "022" }, { "0", "024" } };
		int[] colours = { 0xff57a326, 0xffa36600, 0xffdc5959 };
		int[] icons = { R.drawable.trands_detail_success, R.drawable.trands_details_untreated, R.drawable.trands_detail_fail };
		for (int i = 0; i < cases.length; i++) {
			// The detail screen reads the record from the AppSingleton, so it is set before each
			// open.
			AppSingleton.getInstance(null).setTradingItem(JsonDataToBeanTool.getJsonDataToBean("{\"confirmFlag\":\"" + cases[i][0]
					+ "\",\"callingCode\":\"" + cases[i][1] + "\",\"status\":\"1\",\"bankName\":\"工商银行\",\"cardNo\":\"" + CARD
					+ "\",\"applyVol\":\"5.00\"}", TradingRecords.class));
			Activity detail = open(TradingRecordsDetailActivity.class, null);
			TextView msg = (TextView) detail.findViewById(R.id.tv_trading_records_detail_msg);
			assertEquals(colours[i], msg.getCurrentTextColor());
			assertEquals(icons[i], shadowOf(detail.findViewById(R.id.ImageView_trading_records_detail).getBackground())
					.getCreatedFromResId());
			View stateRow = (View) detail.findViewById(R.id.tv_trading_records_detail_state).getParent();
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, stateRow.getVisibility());
		}
	}

	@Test
	public void accumulatedIncomeListsEachDayFirstInOrange() throws Exception {
		loggedIn("10000");
		// Seven server days with a 10000 holding build several daily income rows.
		server.advanceDays(7);
		Activity main = startApp();
		String total = text(main, R.id.tv_main_logined_total_rate_value);
		Activity income = tap(main, R.id.tv_main_logined_total_rate_value);
		assertEquals(total, text(income, R.id.tv_accunulative_income_value));
		assertEquals("示例货币市场基金", text(income, R.id.tv_accunulative_income_fundname));
		ListView lv = list(income, R.id.listview_accunulative_income);
		// The list must have more than one row, so the check covers both the orange first row and
		// the dark grey rows after it.
		assertTrue(lv.getAdapter().getCount() > 1);
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView money = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_accumulative_income_item_money);
			sum = sum.add(new BigDecimal(money.getText().toString()));
			assertEquals(income.getResources().getColor(i == 0 ? R.color.orange : R.color.dark_grey), money.getCurrentTextColor());
		}
		// BigDecimal.equals also compares scale, so the total and every row must carry the same
		// number of decimals as well as add up exactly.
		assertEquals(new BigDecimal(total), sum);
	}

	@Test
	public void incomeAndSevenDayRateBarsScaleToTheLargest() throws Exception {
		loggedIn();
		Activity main = startApp();
		for (boolean seven : new boolean[] { false, true }) {
			String value = text(main, seven ? R.id.tv_main_logined_seven_rate : R.id.tv_main_logined_income);
			Activity income = tap(main, seven ? R.id.tv_main_logined_seven_rate : R.id.tv_main_logined_income);
			assertEquals(income.getString(seven ? R.string.seven_rate : R.string.income), text(income, R.id.tv_base_title));
			assertEquals(value, text(income, R.id.tv_income_value));
			ListView lv = list(income, R.id.listview_income);
			// The value and seven-day-rate screens both show 30 daily rows.
			assertEquals(30, lv.getAdapter().getCount());
			float max = 0;
			for (int i = 0; i < 30; i++) {
				max = Math.max(max, Float.parseFloat(cell(lv, i, R.id.tv_income_item_value).replaceAll("[%元]", "")));
			}
			// The static IncomeActivity.maxNumber must equal the largest row value, with "%" and
			// "元" removed.
			assertEquals(max, IncomeActivity.maxNumber, 0);
			for (int i = 0; i < 30; i++) {
				View row = lv.getAdapter().getView(i, null, lv);
				String text = ((TextView) row.findViewById(R.id.tv_income_item_value)).getText().toString();
				assertTrue(text.endsWith(seven ? "%" : "元"));
				TextView bar = (TextView) row.findViewById(R.id.tv_income_item);
				float per = Float.parseFloat(text.replaceAll("[%元]", ""));
				// Bar width is (int) (value / max × measured width). For example, 1.2 / 1.5 × 300
				// gives 240.
				assertEquals((int) (per / max * bar.getMeasuredWidth()), ((FrameLayout.LayoutParams) bar.getLayoutParams()).width);
			}
		}
		// 基金第一天的万份收益之前：空列表
		LocalDate first = LocalDate.parse(data("(?m)^\\[rates\\]\\n(?:#.*\\n)*(\\d{8})="), DateTimeFormatter.BASIC_ISO_DATE);
		// The server goes back to the day before the first [rates] date. If that date is 10 days
		// ago, the shift is -1 - 10 = -11.
		server.advanceDays(-1 - (int) ChronoUnit.DAYS.between(first, LocalDate.now()));
		Activity income = tap(main, R.id.tv_main_logined_income);
		assertEquals(0, list(income, R.id.listview_income).getAdapter().getCount());
		// Before any rate exists the list is empty and the loading dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myBankOpensBankManagementThenBuyAndRecords() throws Exception {
		loggedIn("100");
		Activity more = tap(startApp(), R.id.btn_base_right);
		ListView moreList = list(more, R.id.listview_more);
		// Row 0 is the first logged-in entry of the More list, the bank card entry.
		moreList.performItemClick(null, 0, 0);
		Activity banks = follow();
		ListView lv = list(banks, R.id.listView_my_bank);
		assertEquals("工商银行（尾号4567）", cell(lv, 0, R.id.tv_my_bank_item_name));
		lv.performItemClick(null, 0, 0);
		Activity manage = follow();
		assertEquals("工商银行（尾号4567）", text(manage, R.id.tv_bank_management_name));
		assertEquals("100.00", text(manage, R.id.tv_bank_management_value));
		assertEquals("0.00", text(manage, R.id.tv_bank_management_yesterday));
		Activity buy = tap(manage, R.id.LinearLayout_bank_management_buy);
		assertTrue(buy instanceof BuyActivity);
		// Opening buy from bank management sets the static BANK_MANAGEMENT flag, and the title
		// bar's right button is then visible.
		assertTrue(Constants.BANK_MANAGEMENT);
		assertEquals(View.VISIBLE, buy.findViewById(R.id.btn_base_right).getVisibility());
		// The records tap is made on the same management screen. Its list holds only the one 100
		// buy.
		Activity records = tap(manage, R.id.LinearLayout_bank_management_records);
		assertEquals(1, list(records, R.id.listview_trading_records).getAdapter().getCount());
		assertEquals(View.VISIBLE, records.findViewById(R.id.btn_base_right).getVisibility());
	}
}
