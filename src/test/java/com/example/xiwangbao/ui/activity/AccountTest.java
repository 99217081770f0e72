/*
 * Drives the account screens end to end under Robolectric against the in-process fund server. It
 * covers registration with its SMS countdown, the fund-account form and the payment-plugin round
 * trip, trade-password setting, login checks and account binding, remembered accounts, ID-card
 * rules and the plugin's help screens. Private helpers chain the flow: register walks from the
 * login screen to the fund-account screen, submit fills that form and sends it to the plugin, and
 * resume feeds a plugin result back through onResume and returns whatever screen comes next.
 * Screen changes are read with follow, so a test sees a new activity only after the app asked for
 * one.
 */
package com.example.xiwangbao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.example.xiwangbao.AppTestBase;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.IdCardTool;
import com.example.xiwangbao.tools.SaveDataTool;
import com.lanvilio.chinapay.activity.HelpMain;
import com.lanvilio.chinapay.activity.Initialize;
import com.lanvilio.chinapay.activity.SubmitSujestion;
import com.lanvilio.chinapay.activity.SustainBankList;
import com.lanvilio.chinapay.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class AccountTest extends AppTestBase {
	/** 登录页“免费开户” -> 注册 -> 开户页 */
	private FundAccountActivity register() {
		Activity reg = tap(loginScreen(), R.id.btn_base_right);
		fill(reg, R.id.EditText_registered_users, NAME, R.id.EditText_registered_users_id, ID,
				R.id.EditText_registered_users_phone, MOBILE);
		// The code must be requested before it is typed, because lastSms reads what the server
		// sent to this mobile.
		click(reg, R.id.btn_registered_users_code);
		fill(reg, R.id.EditText_registered_users_code, server.lastSms(MOBILE), R.id.EditText_registered_users_psd, PSD,
				R.id.EditText_registered_users_confirmation, PSD);
		return (FundAccountActivity) tap(reg, R.id.btn_registered_users);
	}

	/** 填好开户页并提交给支付插件 */
	private void submit(FundAccountActivity fund) {
		fill(fund, R.id.EditText_fund_account_name, NAME, R.id.EditText_fund_account_bank_no, CARD,
				R.id.EditText_fund_account_phone, MOBILE);
		click(fund, R.id.btn_fund_account);
		// A valid form hands off to the plugin's Initialize screen rather than opening the account
		// directly.
		assertTrue(follow() instanceof Initialize);
	}

	/** 回到开户页，插件的结果在 onResume 中读取 */
	private Activity resume(Activity a, String respCode) {
		// A null respCode skips writing a result, so a return without one can be tested.
		if (respCode != null) {
			Utils.setPayResult("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CpPay><respCode>" + respCode
					+ "</respCode></CpPay>");
		}
		// onResume is called directly, as if the plugin screen had closed, because the activity
		// reads the plugin result there.
		new Instrumentation().callActivityOnResume(a);
		settle();
		return follow();
	}

	@Test
	public void registerSendsSmsWithCountdownThenOpensFundAccount() {
		RegisteredUsersActivity reg = (RegisteredUsersActivity) tap(loginScreen(), R.id.btn_base_right);
		assertEquals("请输入手机号码", click(reg, R.id.btn_registered_users_code));
		fill(reg, R.id.EditText_registered_users_phone, MOBILE);
		click(reg, R.id.btn_registered_users_code);
		assertNotNull(server.lastSms(MOBILE));
		// Two seconds in, the button shows a countdown and cannot be clicked. After 60.5 s in
		// total it can be clicked again and shows its retry text.
		wait(2000);
		Button code = (Button) reg.findViewById(R.id.btn_registered_users_code);
		assertTrue(code.getText().toString().endsWith("秒后重新获取"));
		assertFalse(code.isClickable());
		wait(58500);
		assertEquals("重新获取", code.getText().toString());
		assertTrue(code.isClickable());
		// The submit checks run in a fixed order. Each fill clears only the current complaint, so
		// the next assertion sees the following one.
		assertEquals("请输入姓名", click(reg, R.id.btn_registered_users));
		// An ID number the app rejects as under 18.
		fill(reg, R.id.EditText_registered_users, NAME, R.id.EditText_registered_users_id, "110101201501011233");
		assertEquals("未满18周岁不能开户", click(reg, R.id.btn_registered_users));
		fill(reg, R.id.EditText_registered_users_id, ID);
		assertEquals("请输入短信验证码", click(reg, R.id.btn_registered_users));
		fill(reg, R.id.EditText_registered_users_code, server.lastSms(MOBILE), R.id.EditText_registered_users_psd, PSD,
				R.id.EditText_registered_users_confirmation, "abc12346");
		assertEquals("两次输入的密码不一致", click(reg, R.id.btn_registered_users));
		fill(reg, R.id.EditText_registered_users_confirmation, PSD);
		FundAccountActivity fund = (FundAccountActivity) tap(reg, R.id.btn_registered_users);
		assertEquals(ID, text(fund, R.id.tv_fund_account_id));
	}

	@Test
	public void fundAccountChecksAgreementsAndPayment() throws Exception {
		FundAccountActivity fund = register();
		Button bank = (Button) fund.findViewById(R.id.btn_fund_account_bank);
		assertEquals("工商银行", bank.getText().toString());
		bank.performClick();
		// Item 1 of the bank dialog switches the button from the first bank to the second.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("建设银行", bank.getText().toString());
		assertEquals("请输入持卡人姓名", click(fund, R.id.btn_fund_account));
		fill(fund, R.id.EditText_fund_account_name, NAME, R.id.EditText_fund_account_bank_no, CARD,
				R.id.EditText_fund_account_phone, "1380000");
		assertEquals("手机号码格式有误", click(fund, R.id.btn_fund_account));
		CheckBox agree = (CheckBox) fund.findViewById(R.id.CheckBox_fund_account);
		// Unchecking the agreement shows a toast at once and makes the submit button unclickable.
		agree.setChecked(false);
		assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
		assertFalse(fund.findViewById(R.id.btn_fund_account).isClickable());
		agree.setChecked(true);
		assertTrue(fund.findViewById(R.id.btn_fund_account).isClickable());
		// Each agreement link opens a protocol screen. The loop checks that the URL loaded into
		// its WebView names a file among the app's assets, because open throws if the file is
		// missing.
		Runnable[] pages = { () -> fund.toZXHBJJKSSH(null), () -> fund.toQYXZ(null), () -> fund.toDZJYFW(null),
				() -> fund.toXWBSYJQCGZ(null), () -> fund.toFXTS(null) };
		for (Runnable page : pages) {
			page.run();
			Activity protocal = follow();
			String url = shadowOf((WebView) protocal.findViewById(R.id.WebView_protocal)).getLastLoadedUrl();
			fund.getAssets().open(url.substring("file:///android_asset/".length())).close();
		}
		submit(fund);
		// Returning without a plugin result opens nothing. With respCode 0000 the app moves on to
		// trade-password setting.
		assertNull(resume(fund, null));
		assertTrue(resume(fund, "0000") instanceof PasswordSettingActivity);
	}

	@Test
	public void fundAccountWithoutBankListSaysSoOnEachTap() {
		// Stopping the server before the screen opens leaves the bank list unloaded. Both the bank
		// button and submit then answer with the network-failure string.
		server.stop();
		server = null;
		FundAccountActivity fund = open(FundAccountActivity.class, null);
		String failed = fund.getString(R.string.is_networkinfo);
		assertEquals(failed, click(fund, R.id.btn_fund_account_bank));
		fill(fund, R.id.EditText_fund_account_name, NAME, R.id.EditText_fund_account_bank_no, CARD,
				R.id.EditText_fund_account_phone, MOBILE);
		assertEquals(failed, click(fund, R.id.btn_fund_account));
	}

	@Test
	public void pendingAccountQueryIsAskedAgainOnEachReturn() throws Exception {
		// The screen is opened directly, with no customer registered, so the account query after
		// each return finds no application.
		FundAccountActivity fund = open(FundAccountActivity.class, null);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			assertNull(resume(fund, "0000"));
			// This uses a wall-clock sleep rather than the shadow clock before settling. Seeing
			// the expected toast on both passes shows the query is asked again on each return.
			Thread.sleep(5200);
			settle();
			assertEquals("未查询到该鉴权申请", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void tradePasswordThenSuccessBuyLogsIn() {
		FundAccountActivity fund = register();
		submit(fund);
		PasswordSettingActivity set = (PasswordSettingActivity) resume(fund, "0000");
		assertEquals("请设置6位数字交易密码", text(set, R.id.tv_password_setting_resetting));
		// A 5-digit password is refused before any request is sent. Six digits pass and lead to
		// the success screen.
		fill(set, R.id.EditText_password_setting_resetting, "12345", R.id.EditText_password_setting, "12345");
		set.tofinish(null);
		assertEquals("交易密码为6位数字", ShadowToast.getTextOfLatestToast());
		fill(set, R.id.EditText_password_setting_resetting, TRADE_PSD, R.id.EditText_password_setting, TRADE_PSD);
		set.tofinish(null);
		settle();
		AccountSuccessActivity success = (AccountSuccessActivity) follow();
		// Buying from the success screen first asks for login. A successful login stores a session
		// key, shows the logged-in section of the home screen and saves the mobile to the
		// remembered list.
		success.successToBuy(null);
		LoginActivity login = (LoginActivity) follow();
		Activity home = login(login, MOBILE, PSD);
		assertFalse(RequestServer.sessionkey.isEmpty());
		assertEquals(View.VISIBLE, home.findViewById(R.id.LinearLayout_main_logined).getVisibility());
		assertEquals(Arrays.asList(MOBILE), new SaveDataTool(login).getFile("user.obj"));
	}

	@Test
	public void loginChecksInOrderAndCaptchaAfterFailure() {
		LoginActivity login = loginScreen();
		// With the default mobile method, an empty field is the first complaint.
		assertEquals("请输入手机号", clickLogin(login));
		login.findViewById(R.id.btn_login_methods).performClick();
		// Item 1 switches the login method to ID number, which changes both the button label and
		// the field hint.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("身份证号", text(login, R.id.btn_login_methods));
		assertEquals("请输入身份证号", ((EditText) login.findViewById(R.id.EditText_login_way)).getHint().toString());
		// Same as ID except for its last digit, so the check digit fails.
		fill(login, R.id.EditText_login_way, "110101199003071234");
		assertEquals("身份证号码格式有误", clickLogin(login));
		fill(login, R.id.EditText_login_way, "110101201501011233");
		assertEquals("未满18周岁不能开户", clickLogin(login));
		fill(login, R.id.EditText_login_way, ID);
		assertEquals("请输入登录密码", clickLogin(login));
		// The captcha row stays hidden until a login attempt fails.
		View codeRow = login.findViewById(R.id.LinearLayout_login_code);
		assertEquals(View.GONE, codeRow.getVisibility());
		login(login, ID, PSD);
		assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, codeRow.getVisibility());
		assertEquals("请输入验证码", clickLogin(login));
		// With the server's real captcha the account error comes back again. With a wrong one, the
		// captcha itself is refused.
		fill(login, R.id.EditText_login_code, server.lastCaptcha());
		assertEquals("账号不存在", clickLogin(login));
		fill(login, R.id.EditText_login_code, "0000");
		assertEquals("验证码错误", clickLogin(login));
		View image = login.findViewById(R.id.imageView_login_code);
		// The tag is cleared first so that the assertion proves the tap set a fresh captcha URL.
		image.setTag(null);
		image.performClick();
		assertTrue(image.getTag().toString().startsWith(InterfaceAddress.LOGOUT_CODE));
	}

	private String clickLogin(LoginActivity login) {
		login.toLogin(null);
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void login1001BindsCounterAccount() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_login_methods).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// For this ID the app answers the login with a dialog offering to bind the account.
		login(login, "110105198001011238", PSD);
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账户尚未绑定，是否现在绑定？", shadowOf(bind).getMessage().toString());
		click(bind, DialogInterface.BUTTON_POSITIVE);
		BindingAccountActivity binding = (BindingAccountActivity) follow();
		assertEquals("王明", text(binding, R.id.tv_binding_account_name));
		// Binding checks the age locally first, then asks the server. Only the ID the server knows
		// moves on to the fund-account screen, with that ID shown.
		fill(binding, R.id.EditText_binding_account, "110101201501011233");
		binding.toNext(null);
		assertEquals("未满18周岁不能开户", ShadowToast.getTextOfLatestToast());
		fill(binding, R.id.EditText_binding_account, ID);
		binding.toNext(null);
		settle();
		assertEquals("该身份证号码未在本公司开户", ShadowToast.getTextOfLatestToast());
		fill(binding, R.id.EditText_binding_account, "110105198001011238");
		binding.toNext(null);
		settle();
		assertEquals("110105198001011238", text(follow(), R.id.tv_fund_account_id));
	}

	@Test
	public void login1002OffersOpeningAccount() {
		// Registering without opening a fund account makes login offer to open one. The
		// fund-account screen then shows the registered ID and a name field that cannot be edited.
		register();
		login(loginScreen(), MOBILE, PSD);
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未开通基金账户，是否现在开户？", shadowOf(open).getMessage().toString());
		click(open, DialogInterface.BUTTON_POSITIVE);
		Activity fund = follow();
		assertEquals(ID, text(fund, R.id.tv_fund_account_id));
		EditText name = (EditText) fund.findViewById(R.id.EditText_fund_account_name);
		assertEquals(NAME, name.getText().toString());
		assertNull(name.getKeyListener());
	}

	@Test
	public void rememberedAccountsListPickAndDelete() {
		// Two remembered mobiles are saved before the app starts, and the login screen fills in
		// the last one.
		new SaveDataTool(RuntimeEnvironment.getApplication()).saveFile("user.obj",
				new ArrayList<String>(Arrays.asList("13800000001", "13800000002")));
		LoginActivity login = loginScreen();
		EditText way = (EditText) login.findViewById(R.id.EditText_login_way);
		assertEquals("13800000002", way.getText().toString());
		ToggleButton remember = (ToggleButton) login.findViewById(R.id.ToggleButton_login);
		assertTrue(remember.isChecked());
		remember.performClick();
		assertFalse(remember.isChecked());
		login.toAccountChache(null);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_login_account);
		assertEquals(2, list.getAdapter().getCount());
		// Picking row 0 fills the field. Deleting row 1 through its item icon closes the dialog,
		// leaves the field as it was and rewrites the saved list without that entry.
		shadowOf(list).performItemClick(0);
		assertEquals("13800000001", way.getText().toString());
		login.toAccountChache(null);
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_login_account);
		list.getAdapter().getView(1, null, list).findViewById(R.id.ImageView_login_account_item).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("13800000001", way.getText().toString());
		assertEquals(Arrays.asList("13800000001"), new SaveDataTool(login).getFile("user.obj"));
		// 身份证号登录方式用另一份列表，此时为空
		login.findViewById(R.id.btn_login_methods).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("", way.getText().toString());
	}

	@Test
	public void idCardCheckDigitAndAge() {
		assertTrue(IdCardTool.isValidIdcard(ID));
		assertTrue(IdCardTool.isValidIdcard("11010519491231002x"));
		assertFalse(IdCardTool.isValidIdcard("110101199003071234"));
		assertFalse(IdCardTool.isValidIdcard("110101199002301230"));
		Calendar day = Calendar.getInstance();
		// A birth date exactly 18 years ago counts as 18; one day later it still counts as 17.
		day.add(Calendar.YEAR, -18);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		assertEquals(18, IdCardTool.calculateAge(f.format(day.getTime())));
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(17, IdCardTool.calculateAge(f.format(day.getTime())));
		assertEquals("19900307", IdCardTool.parseDateStringFromIdCardNo(ID));
	}

	@Test
	public void helpMainScreens() {
		startApp();
		Utils.appContext = RuntimeEnvironment.getApplication();
		HelpMain help = open(HelpMain.class, null);
		help.findViewById(R.id.sujestion).performClick();
		assertTrue(follow() instanceof SubmitSujestion);
		wait(600);
		help.findViewById(R.id.support_bank).performClick();
		assertTrue(follow() instanceof SustainBankList);
		wait(600);
		help.findViewById(R.id.company_info).performClick();
		WebView web = (WebView) help.findViewById(R.id.company_info_web);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("file:///android_asset/chinapay_company_info.html", shadowOf(web).getLastLoadedUrl());
		wait(600);
		// The first back press only hides the company-info WebView and keeps the activity open.
		// The later back press, with nothing extra showing, finishes it.
		help.findViewById(R.id.btn_back).performClick();
		assertEquals(View.GONE, web.getVisibility());
		assertFalse(help.isFinishing());
		wait(600);
		help.findViewById(R.id.tel).performClick();
		AlertDialog tel = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(tel).getMessage().toString().endsWith(text(help, R.id.tel_number)));
		// Confirming the phone dialog starts a dial intent, which opens the dialer rather than
		// placing a call.
		click(tel, DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		wait(600);
		help.findViewById(R.id.btn_back).performClick();
		assertTrue(help.isFinishing());
	}
}
