package com.example.xiwangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.AsynImageLoader;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.ui.activity.LoginActivity;
import com.example.xiwangbao.ui.activity.R;
import com.example.xiwangbao.ui.activity.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fundserver.FundServer;

/**
 * Runs the app as the phone would: from the launcher intent, against the fund server replacement
 * started in-process at the address the hosts file gives api.fundserver.example.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The customer of customer(): mobile, ID number, name, bank card, login and trade passwords. */
	protected static final String MOBILE = "13800000001", ID = "110101199003071233", NAME = "张三",
			CARD = "6222020200001234567", PSD = "abcd1234", TRADE_PSD = "123456";
	protected FundServer server;

	/** The data file the server reads; a test may hand it a changed copy. */
	protected Path dataFile() {
		return Paths.get("stubs/server/fund-data.txt");
	}

	/** Whether the server replacement answers in this test. */
	protected boolean withServer() {
		return true;
	}

	@Before
	public void startServer() throws Exception {
		// Requests run at once on the calling thread, so each screen's answer is there after settle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		RequestServer.sessionkey = "";
		Constants.BANK_MANAGEMENT = false;
		Constants.IS_SEVEN = false;
		Constants.LOGIN_OUT = false;
		Constants.LOGIND_BANK = false;
		Constants.FUNDNAME = "";
		Constants.DIFFER_PASSWORD_SETTING = 0;
		Constants.CONTRACT_NO = "";
		Constants.CUST_NO = "";
		Constants.isTrandingFresh = false;
		AppSingleton.getInstance(null).setMap(null);
		AppSingleton.getInstance(null).setTradingList(null);
		// Pictures in memory from an earlier test would not be saved to this test's cache.
		Field images = AsynImageLoader.class.getDeclaredField("imageCache");
		images.setAccessible(true);
		((Map<?, ?>) images.get(null)).clear();
		if (withServer()) {
			server = FundServer.start(InetAddress.getByName("api.fundserver.example"), 10001, dataFile());
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Runs what the main thread has due, the answers of the requests included. */
	protected void settle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the clock run on, for delays such as the splash screen's. */
	protected void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Starts the app from its launcher intent and returns the screen it goes on to. */
	protected Activity startApp() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		wait(1000);
		return follow();
	}

	/** Opens, as Android would, the next screen the app asked for; null when it asked for none. */
	protected Activity follow() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a screen directly with the given extras. */
	protected <T extends Activity> T open(Class<T> type, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (extras != null) {
			intent.putExtras(extras);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The value a line of the server's data file gives, matched by pattern's group 1. */
	protected String data(String pattern) throws Exception {
		Matcher m = Pattern.compile(pattern).matcher(Files.readString(dataFile()));
		assertTrue(m.find());
		return m.group(1);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into the EditTexts: id, text, id, text... */
	protected static void fill(Activity a, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	/** Taps the view and returns the latest toast. */
	protected String click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		settle();
	}

	/** Taps the view and opens the screen the app goes on to. */
	protected Activity tap(Activity a, int id) {
		click(a, id);
		return follow();
	}

	/** Home screen, not logged in -> login screen. */
	protected LoginActivity loginScreen() {
		return (LoginActivity) tap(startApp(), R.id.btn_main_no_login);
	}

	/** Logs in on the login screen and opens the screen the app goes on to. */
	protected Activity login(LoginActivity login, String account, String password) {
		fill(login, R.id.EditText_login_way, account, R.id.EditText_login_password, password);
		login.toLogin(null);
		settle();
		return follow();
	}

	/** Sends a POST through the app's own RequestServer and returns the answer. */
	protected JSONObject post(String url, String... kv) throws Exception {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		return new JSONObject(RequestServer.getContent(RuntimeEnvironment.getApplication(), Constants.POST, b, url));
	}

	/** As post, checks that the answer is a success and returns its result. */
	protected JSONObject result(String url, String... kv) throws Exception {
		JSONObject answer = post(url, kv);
		assertEquals(answer.toString(), Constants.RESULT_SUCCESS, answer.getString("code"));
		return answer.optJSONObject("result");
	}

	/** Registers the customer and opens the fund account, as the register and open-account screens do. */
	protected void customer() throws Exception {
		result(InterfaceAddress.REGISTERED_CODE, "mobile", MOBILE);
		result(InterfaceAddress.REGISTERED_USER, "username", NAME, "certificateNo", ID, "password", DES.encryptDES(PSD),
				"confirmpassword", DES.encryptDES(PSD), "mobile", MOBILE, "msgAuthCode", server.lastSms(MOBILE));
		String[] card = { "bankCode", "0102", "cardNo", CARD, "investorName", NAME, "certType", "0", "certificateNo", ID,
				"mobilePhone", MOBILE, "tradepass", DES.encryptDES(TRADE_PSD), "confirmtradepass", DES.encryptDES(TRADE_PSD) };
		String serial = result(InterfaceAddress.FUND_ACCOUNT, Arrays.copyOf(card, 12)).getString("accoreqSerial");
		result(InterfaceAddress.SDK_QUERY, "accoreqSerial", serial);
		result(InterfaceAddress.SETTINGS_PASSWORD, card);
	}
}
