package com.example.xiwangbao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xiwangbao.AppTestBase;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.controls.MoneyTextWatcher;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.DateTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoreTest extends AppTestBase {
	private static final String MOBILE = "13800001111";
	private static final String PASSWORD = "abcd1234";

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The value a line of the server's data file gives, matched by pattern's group 1. */
	private String data(String pattern) throws Exception {
		Matcher m = Pattern.compile(pattern).matcher(Files.readString(dataFile()));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Sends a request to the server the way RequestServer does for a POST. */
	private JSONObject post(String path, String... kv) throws Exception {
		String now = DateTool.getCurrentDateTime();
		StringBuilder body = new StringBuilder("sessionkey=&timeStamp=" + now + "&signMsg=" + DES.encryptDESTime(now));
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(InterfaceAddress.SERVER_BASE_URL + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** A customer who registered and opened a fund account, as the register and open-account screens do. */
	private void customerWithAccount() throws Exception {
		String cert = "110101199001011237", name = "张三", card = "6222020000000000001";
		post("pub/sendSMSCode", "mobile", MOBILE);
		post("pub/regist", "username", name, "certificateNo", cert, "password", DES.encryptDES(PASSWORD),
				"confirmpassword", DES.encryptDES(PASSWORD), "mobile", MOBILE, "msgAuthCode", server.lastSms(MOBILE));
		String[] bank = { "bankCode", "0102", "cardNo", card, "investorName", name, "certType", "0", "certificateNo", cert,
				"mobilePhone", MOBILE };
		String serial = post("user/create/bankSwiftAuth", bank).getJSONObject("result").getString("accoreqSerial");
		post("user/create/query_result", "accoreqSerial", serial);
		List<String> open = new ArrayList<String>(Arrays.asList(bank));
		open.addAll(Arrays.asList("tradepass", DES.encryptDES("135790"), "confirmtradepass", DES.encryptDES("135790")));
		assertEquals("YHAPP_SUCCESS", post("user/create/openAccount", open.toArray(new String[0])).getString("code"));
	}

	/** Logs in by phone number on the login screen and returns the screen the app goes on to. */
	private Activity logIn(Activity login) {
		((EditText) login.findViewById(R.id.EditText_login_way)).setText(MOBILE);
		((EditText) login.findViewById(R.id.EditText_login_password)).setText(PASSWORD);
		((LoginActivity) login).toLogin(null);
		settle();
		return follow();
	}

	private static List<String> entries(Activity more) {
		ListView list = (ListView) more.findViewById(R.id.listview_more);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
		}
		return names;
	}

	private Activity tapEntry(Activity more, String name) {
		ListView list = (ListView) more.findViewById(R.id.listview_more);
		int i = entries(more).indexOf(name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		settle();
		return follow();
	}

	@Test
	public void moreEntriesFollowLoginStateLoginAndLogout() throws Exception {
		customerWithAccount();
		Activity home = startApp();
		home.findViewById(R.id.btn_base_right).performClick();
		Activity more = follow();
		assertEquals("更多", text(more, R.id.tv_base_title));
		assertEquals(Arrays.asList("免费开户", "常见问题", "关于我们", "客服热线"), entries(more));
		assertEquals("4001234567", ((HashMap<?, ?>) ((ListView) more.findViewById(R.id.listview_more)).getAdapter()
				.getItem(3)).get("tag"));
		assertEquals("登录", text(more, R.id.btn_more));
		more.findViewById(R.id.btn_more).performClick();
		Activity login = follow();
		assertTrue(login instanceof LoginActivity);
		// 温馨提示
		assertEquals("温馨提示：" + data("(?m)^LOGIN=(.*)$"), text(login, R.id.tv_tips));
		home = logIn(login);
		assertTrue(home instanceof MainActivity);
		assertEquals(View.VISIBLE, home.findViewById(R.id.LinearLayout_main_logined).getVisibility());
		home.findViewById(R.id.btn_base_right).performClick();
		more = follow();
		assertEquals(Arrays.asList("我的银行卡", "密码管理", "常见问题", "关于我们", "客服热线"), entries(more));
		assertEquals("退出登录", text(more, R.id.btn_more));
		more.findViewById(R.id.btn_more).performClick();
		settle();
		assertTrue(more.isFinishing());
		assertEquals("", RequestServer.sessionkey);
		home = open(MainActivity.class, null);
		assertEquals(View.GONE, home.findViewById(R.id.LinearLayout_main_logined).getVisibility());
		assertEquals(View.VISIBLE, ((View) home.findViewById(R.id.btn_main_no_login).getParent()).getVisibility());
	}

	@Test
	public void hotlineDialogDials() {
		Activity more = open(MoreActivity.class, null);
		assertNull(tapEntry(more, "客服热线"));
		AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打客服电话：4001234567", shadowOf(dial).getMessage().toString());
		dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void faqListsServerQuestionsAndAnswers() throws Exception {
		Activity faq = tapEntry(open(MoreActivity.class, null), "常见问题");
		assertEquals("常见问题", text(faq, R.id.tv_base_title));
		ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.ExpandableListView_faq);
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals(data("(?m)^\\[faq\\]\\n(?:#.*\\n)*([^|\\n]+)\\|"), ((TextView) group.findViewById(R.id.faq_title)).getText().toString());
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals(data("(?m)^\\[faq\\]\\n(?:#.*\\n)*[^|\\n]+\\|(.*)$"), ((TextView) child.findViewById(R.id.tv_faq_detail)).getText().toString());
	}

	@Test
	public void aboutShowsVersionTextLogoAndChecksForUpdate() throws Exception {
		Activity about = tapEntry(open(MoreActivity.class, null), "关于我们");
		assertEquals("关于我们", text(about, R.id.tv_base_title));
		assertEquals(DateTool.nowYear() + "　1.0", text(about, R.id.tv_about_version));
		assertEquals(data("(?m)^\\[about\\]\\ntext=(.*)$"), text(about, R.id.tv_about_content));
		assertNotNull(((ImageView) about.findViewById(R.id.ImageView_about_logo)).getDrawable());
		((AboutActivity) about).checkForUpdate(null);
		settle();
		assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void expiredSessionOpensLoginAndLoggingInReturns() throws Exception {
		customerWithAccount();
		assertTrue(logIn(open(LoginActivity.class, null)) instanceof MainActivity);
		String custNo = Constants.CUST_NO;
		server.expireSessions();
		open(MainActivity.class, null);
		Activity login = follow();
		assertTrue(login instanceof LoginActivity);
		assertEquals("", RequestServer.sessionkey);
		((EditText) login.findViewById(R.id.EditText_login_password)).setText(PASSWORD);
		((LoginActivity) login).toLogin(null);
		settle();
		assertTrue(login.isFinishing());
		assertFalse(RequestServer.sessionkey.isEmpty());
		assertEquals(custNo, Constants.CUST_NO);
	}

	@Test
	public void moneyInputKeepsTwoDecimalsWithoutLeadingDotOrZero() {
		EditText money = new EditText(RuntimeEnvironment.getApplication());
		money.addTextChangedListener(new MoneyTextWatcher(money));
		String[][] cases = { { "12.345", "12.34" }, { ".5", "5" }, { "05", "5" }, { "0.50", "0.50" } };
		for (String[] c : cases) {
			money.setText(c[0]);
			assertEquals(c[1], money.getText().toString());
		}
	}

	@Test
	public void addDebitCardScreenOpens() {
		Activity add = open(AddDebitCardActivity.class, null);
		assertFalse(add.isFinishing());
		assertEquals(View.GONE, add.findViewById(R.id.btn_base_right).getVisibility());
	}
}
