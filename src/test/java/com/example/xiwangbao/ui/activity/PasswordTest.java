/*
 * Tests for the four password flows: retrieving the login password, retrieving the trade password,
 * changing the login password and changing the trade password. They also cover local input checks
 * and server refusals. The static Constants.DIFFER_PASSWORD_SETTING picks the mode for the
 * retrieve and setting screens: the tests set 1 for login and 2 for trade. The retrieve chain in
 * setting goes phone and image captcha → SMS code → identity → PasswordSettingActivity. The
 * captcha and the SMS code are read back from the test server. setPassword and confirm return the
 * latest toast through String.valueOf, so "no toast" comes back as the string "null".
 */
package com.example.xiwangbao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xiwangbao.AppTestBase;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.DES;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** 找回登录密码、找回交易密码、修改登录密码、修改交易密码 */
public class PasswordTest extends AppTestBase {
	// ---------------------------------------------------------------- 四项功能

	@Test
	public void forgotLoginPasswordFromLoginThenLogin() throws Exception {
		customer();
		LoginActivity login = loginScreen();
		// The handler is called with a null view and opens the retrieve screen from login.
		login.toPasswordRetrieve(null);
		Activity retrieve = follow();
		assertEquals(string(R.string.password_retrieve_str), title(retrieve));
		// resend is true here, so this run also covers the SMS resend countdown.
		PasswordSettingActivity setting = setting(retrieve, NAME, true);
		assertEquals(string(R.string.logind_password_settings_str), title(setting));
		assertEquals("温馨提示：" + data("(?m)^LOGINPWDRESET=(.*)$"), text(setting, R.id.tv_tips));
		setPassword(setting, "22222222", "22222222");
		confirm(R.string.password_setting_success);
		// Only the new password "22222222" is used to log in, and it must yield a session.
		assertTrue(login((LoginActivity) follow(), MOBILE, "22222222") instanceof MainActivity);
		assertTrue(RequestServer.sessionkey.length() > 0);
	}

	@Test
	public void forgotTradePasswordFromMyPasswordThenItBuys() throws Exception {
		customer();
		// The trade retrieve starts from the my-password screen, and setting runs without the
		// resend wait.
		Activity retrieve = tap(myPassword(), R.id.btn_my_password_traidng);
		assertEquals(string(R.string.tranding_password_str), title(retrieve));
		PasswordSettingActivity setting = setting(retrieve, NAME, false);
		assertEquals(string(R.string.tranding_password_setting_str), title(setting));
		assertEquals("温馨提示：" + data("(?m)^TRANSPWDRESET=(.*)$"), text(setting, R.id.tv_tips));
		setPassword(setting, "654321", "654321");
		confirm(R.string.tranding_password_setting_success);
		assertTrue(follow() instanceof MainActivity);
		// A real BUY call with the DES-encrypted new trade password must return RESULT_SUCCESS.
		// This proves the server stored the new password.
		JSONObject buy = post(InterfaceAddress.BUY, "contractNo", Constants.CONTRACT_NO, "amount", "100",
				"tradePassword", DES.encryptDES("654321"), "bankCode", "0102");
		assertEquals(Constants.RESULT_SUCCESS, buy.getString("code"));
	}

	@Test
	public void changeLoginPasswordLogsOutThenLogin() throws Exception {
		customer();
		LoginPasswordActivity change = (LoginPasswordActivity) tap(myPassword(), R.id.btn_my_password_change_login);
		// The first attempt uses a wrong old password and must end in the login_password_error
		// toast after the dialog is confirmed.
		fill(change, R.id.EditText_login_Password_old, "99999999", R.id.EditText_login_Password_new, "22222222",
				R.id.EditText_login_Password_confirmation, "22222222");
		change.toConfirmationChange(null);
		assertEquals(string(R.string.login_password_error), confirm(R.string.login_password_message));
		// Only the old-password field is corrected. The new and confirm fields keep their earlier
		// values.
		fill(change, R.id.EditText_login_Password_old, PSD);
		change.toConfirmationChange(null);
		assertEquals(string(R.string.login_password_success), confirm(R.string.login_password_message));
		// A successful change logs the user out: the session key is empty, and the screen that
		// follows is the login screen.
		assertEquals("", RequestServer.sessionkey);
		assertTrue(login((LoginActivity) follow(), MOBILE, "22222222") instanceof MainActivity);
	}

	@Test
	public void changeTradePasswordThenOldOneIsRefused() throws Exception {
		customer();
		TrandingPasswordActivity change = (TrandingPasswordActivity) tap(myPassword(), R.id.btn_my_password_change_tranding);
		fill(change, R.id.EditText_trading_password_old, TRADE_PSD, R.id.EditText_trading_password_new, "654321",
				R.id.EditText_trading_password_confirmation, "654321");
		change.toTradingPassword(null);
		assertEquals(string(R.string.tranding_password_success), confirm(R.string.tranding_password_message));
		// The same fields are sent again. The old trade password has now been replaced, so the
		// server refuses it.
		change.toTradingPassword(null);
		assertEquals(string(R.string.tranding_password_message_error), confirm(R.string.tranding_password_message));
	}

	// ---------------------------------------------------------------- 校验与服务端拒绝

	@Test
	public void settingChecksFollowTheMode() {
		// With the mode still at its default, the setting screen shows the setting_password label.
		PasswordSettingActivity s = open(PasswordSettingActivity.class, null);
		assertEquals(string(R.string.setting_password), ((TextView) s.findViewById(R.id.tv_password_setting_resetting)).getText());
		Constants.DIFFER_PASSWORD_SETTING = 1;
		s = open(PasswordSettingActivity.class, null);
		assertEquals(string(R.string.logind_password_settings_str), title(s));
		// In login mode a 7-character password is refused, and a mismatched confirmation is
		// refused.
		assertEquals(string(R.string.login_way_account_hint), setPassword(s, "1234567", "1234567"));
		assertEquals(string(R.string.login_password_new_confirmation_hint), setPassword(s, "12345678", "12345679"));
		// A 9th character is dropped by the field's length limit, leaving 8.
		fill(s, R.id.EditText_password_setting, "123456789");
		assertEquals("12345678", text(s, R.id.EditText_password_setting));
		Constants.DIFFER_PASSWORD_SETTING = 2;
		s = open(PasswordSettingActivity.class, null);
		assertEquals(string(R.string.tranding_password_setting_str), title(s));
		// In trade mode an empty password and a 5-digit one are refused, and the field keeps at
		// most 6 characters.
		assertEquals(string(R.string.tranding_password_is_empty), setPassword(s, "", "123456"));
		assertEquals(string(R.string.password_setting_toast), setPassword(s, "12345", "12345"));
		fill(s, R.id.EditText_password_setting, "1234567");
		assertEquals("123456", text(s, R.id.EditText_password_setting));
	}

	@Test
	public void inputChecks() {
		Constants.DIFFER_PASSWORD_SETTING = 1;
		Activity r = open(PasswordRetrieveActivity.class, null);
		// The retrieve button checks fields in order: an empty phone, then a 5-digit phone, then a
		// valid phone with no code, each giving its own message.
		assertEquals(string(R.string.password_retrieve_phone_hint), click(r, R.id.btn_password_retrieve));
		fill(r, R.id.EditText_password_retrieve_phone, "12345");
		assertEquals(string(R.string.fund_account_phone_error), click(r, R.id.btn_password_retrieve));
		fill(r, R.id.EditText_password_retrieve_phone, MOBILE);
		assertEquals(string(R.string.code_hint), click(r, R.id.btn_password_retrieve));
		// The SMS step refuses an empty code.
		open(SmsVerificationActivity.class, null).toAuthentication(null);
		assertEquals(string(R.string.sms_verification_hint), ShadowToast.getTextOfLatestToast());

		Bundle extras = new Bundle();
		// The extra "key1" decides the name row: "0" hides it and "1" shows it.
		extras.putString("key1", "0");
		assertEquals(View.GONE, open(AuthenticationActivity.class, extras).findViewById(R.id.LinearLayout_authentication_name).getVisibility());
		extras.putString("key1", "1");
		Activity a = open(AuthenticationActivity.class, extras);
		assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_authentication_name).getVisibility());
		// An empty name is refused first. The two ID numbers below then give two different local
		// messages.
		assertEquals(string(R.string.authentication_name_hint), click(a, R.id.btn_authentication));
		fill(a, R.id.EditText_authentication_name, NAME, R.id.EditText_authentication_no, "110105198001010017");
		assertEquals(string(R.string.id_card_error), click(a, R.id.btn_authentication));
		fill(a, R.id.EditText_authentication_no, "110105201501010041");
		assertEquals(string(R.string.id_card_no_to18), click(a, R.id.btn_authentication));

		LoginPasswordActivity l = open(LoginPasswordActivity.class, null);
		// The old-password field is checked before the new password, and a 7-character new login
		// password is refused.
		l.toConfirmationChange(null);
		assertEquals(string(R.string.login_password_old_hint), ShadowToast.getTextOfLatestToast());
		fill(l, R.id.EditText_login_Password_old, "11111111", R.id.EditText_login_Password_new, "1234567",
				R.id.EditText_login_Password_confirmation, "1234567");
		l.toConfirmationChange(null);
		assertEquals(string(R.string.login_password_hint), ShadowToast.getTextOfLatestToast());
		TrandingPasswordActivity t = open(TrandingPasswordActivity.class, null);
		fill(t, R.id.EditText_trading_password_old, "123456", R.id.EditText_trading_password_new, "654321",
				R.id.EditText_trading_password_confirmation, "654320");
		// A trade change whose confirmation differs from the new password is refused locally.
		t.toTradingPassword(null);
		assertEquals(string(R.string.login_password_new_confirmation_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverRefusesWrongCaptchaSmsCodeAndIdThenTheRightOnesPass() throws Exception {
		customer();
		Constants.DIFFER_PASSWORD_SETTING = 1;
		Activity r = open(PasswordRetrieveActivity.class, null);
		String code = captcha(r);
		// The wrong captcha is refused by the server, and its message is checked as text.
		fill(r, R.id.EditText_password_retrieve_phone, MOBILE, R.id.EditText_password_retrieve_code, "0000");
		assertEquals("验证码错误", click(r, R.id.btn_password_retrieve));
		// 图片未换，仍显示的验证码有效
		fill(r, R.id.EditText_password_retrieve_code, code);
		SmsVerificationActivity sms = (SmsVerificationActivity) tap(r, R.id.btn_password_retrieve);
		// The wrong SMS code gives the password_retrieve_fail toast and opens no screen.
		fill(sms, R.id.EditText_sms_verification, "0");
		sms.toAuthentication(null);
		settle();
		assertEquals(string(R.string.password_retrieve_fail), ShadowToast.getTextOfLatestToast());
		fill(sms, R.id.EditText_sms_verification, server.lastSms(MOBILE));
		sms.toAuthentication(null);
		settle();
		Activity auth = follow();
		// An ID number the server does not accept gives authentication_fail, and no screen
		// follows.
		fill(auth, R.id.EditText_authentication_name, NAME, R.id.EditText_authentication_no, "110105198502020028");
		assertEquals(string(R.string.authentication_fail), click(auth, R.id.btn_authentication));
		assertNull(follow());
		// 同一页面改填正确的身份证号即通过
		fill(auth, R.id.EditText_authentication_no, ID);
		assertTrue(tap(auth, R.id.btn_authentication) instanceof PasswordSettingActivity);
	}

	// ---------------------------------------------------------------- 工具

	/** 登录后：首页右上角 -> 更多 -> 密码管理 */
	private MyPasswordActivity myPassword() {
		// Logs in, opens More with the home title bar's right button, then clicks every list row
		// whose name equals my_password_str. The click passes a null view and id 0.
		ListView list = (ListView) tap(login(loginScreen(), MOBILE, PSD), R.id.btn_base_right).findViewById(R.id.listview_more);
		for (int i = 0; i < list.getCount(); i++) {
			if (string(R.string.my_password_str).equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name"))) {
				// There is no break, so each matching row is clicked. follow then returns the
				// screen that was started.
				list.performItemClick(null, i, 0);
			}
		}
		return (MyPasswordActivity) follow();
	}

	/** 找回密码链：手机号与图片验证码 -> 短信验证码（可等倒计时后重新获取）-> 身份信息 -> 密码设置 */
	private PasswordSettingActivity setting(Activity retrieve, String name, boolean resend) throws Exception {
		// The captcha must come from the server before the phone and the code are filled.
		fill(retrieve, R.id.EditText_password_retrieve_phone, MOBILE, R.id.EditText_password_retrieve_code, captcha(retrieve));
		SmsVerificationActivity sms = (SmsVerificationActivity) tap(retrieve, R.id.btn_password_retrieve);
		assertEquals(MOBILE, text(sms, R.id.tv_sms_verification_phone));
		if (resend) {
			// After 30 s the button label ends with the resend text while the countdown runs.
			// After 60 s it reads as a clickable resend, and tapping it must produce a new SMS
			// code.
			String first = server.lastSms(MOBILE);
			wait(30000);
			assertTrue(text(sms, R.id.btn_sms_verification_code).endsWith(string(R.string.sm_verification_resend)));
			wait(30000);
			assertEquals(string(R.string.verification_onclick_resend), text(sms, R.id.btn_sms_verification_code));
			click(sms, R.id.btn_sms_verification_code);
			assertTrue(!first.equals(server.lastSms(MOBILE)));
		}
		fill(sms, R.id.EditText_sms_verification, server.lastSms(MOBILE));
		sms.toAuthentication(null);
		settle();
		Activity auth = follow();
		// A null name skips the name field, for the identity screen that hides it.
		if (name != null) {
			fill(auth, R.id.EditText_authentication_name, name);
		}
		fill(auth, R.id.EditText_authentication_no, ID);
		// The real ID passes identity, and the setting screen that follows is returned.
		return (PasswordSettingActivity) tap(auth, R.id.btn_authentication);
	}

	/** 点验证码图片直到服务端发出验证码（同一秒内图片地址相同，会取缓存） */
	private String captcha(Activity a) throws InterruptedException {
		// Clicks the captcha image every 300 ms until the server has issued a code. The loop has
		// no upper bound.
		while (server.lastCaptcha() == null) {
			Thread.sleep(300);
			click(a, R.id.ImageView_password_retrieve);
		}
		return server.lastCaptcha();
	}

	private String setPassword(PasswordSettingActivity s, String psd, String confirm) {
		fill(s, R.id.EditText_password_setting_resetting, psd, R.id.EditText_password_setting, confirm);
		// tofinish runs with a null view, and settle lets any request finish before the toast is
		// read.
		s.tofinish(null);
		settle();
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** 确认最近的对话框（核对其内容），返回随后的提示 */
	private String confirm(int message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Fails unless the latest alert shows exactly the expected message. Then the alert is
		// confirmed.
		assertEquals(string(message), shadowOf(d).getMessage().toString());
		click(d, DialogInterface.BUTTON_POSITIVE);
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static String title(Activity a) {
		// Reads the title bar text shared by these screens.
		return text(a, R.id.tv_base_title);
	}

	private static String string(int id) {
		// Resolves a string resource through the test application.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
