/*
 * Tests for the More screen and the screens reached from it. They cover the entry list in each
 * login state, the hotline dial, FAQ, About, session expiry and the add-card screen. entries reads
 * the "name" value from each HashMap item in the list adapter. tapEntry finds an entry by that
 * name, clicks it, settles and returns the screen that follows, or null when the tap only shows a
 * dialog. Expected texts are taken from the server data file through data(regex), so the tests
 * follow that file.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xiwangbao.AppTestBase;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.DateTool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MoreTest extends AppTestBase {
	private static List<String> entries(Activity more) {
		ListView list = (ListView) more.findViewById(R.id.listview_more);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item must be a HashMap with a "name" key, or the cast or toString call
			// fails.
			names.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
		}
		return names;
	}

	private Activity tapEntry(Activity more, String name) {
		ListView list = (ListView) more.findViewById(R.id.listview_more);
		// indexOf returns -1 for a name that is not in the list.
		int i = entries(more).indexOf(name);
		// A newly built row view is passed, so the click carries a real view. The position and the
		// id are both i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		settle();
		return follow();
	}

	@Test
	public void moreEntriesFollowLoginStateLoginAndLogout() throws Exception {
		customer();
		Activity home = startApp();
		home.findViewById(R.id.btn_base_right).performClick();
		Activity more = follow();
		assertEquals("更多", text(more, R.id.tv_base_title));
		// Logged out, the list has exactly these four entries in this order.
		assertEquals(Arrays.asList("免费开户", "常见问题", "关于我们", "客服热线"), entries(more));
		// The hotline entry, at index 3, carries the dial number in its "tag" value.
		assertEquals("4001234567", ((HashMap<?, ?>) ((ListView) more.findViewById(R.id.listview_more)).getAdapter()
				.getItem(3)).get("tag"));
		assertEquals("登录", text(more, R.id.btn_more));
		more.findViewById(R.id.btn_more).performClick();
		Activity login = follow();
		assertTrue(login instanceof LoginActivity);
		// 温馨提示
		assertEquals("温馨提示：" + data("(?m)^LOGIN=(.*)$"), text(login, R.id.tv_tips));
		home = login((LoginActivity) login, MOBILE, PSD);
		assertTrue(home instanceof MainActivity);
		assertEquals(View.VISIBLE, home.findViewById(R.id.LinearLayout_main_logined).getVisibility());
		home.findViewById(R.id.btn_base_right).performClick();
		more = follow();
		// Logged in, the open-account entry gives way to bank card and password entries, and the
		// list grows to five.
		assertEquals(Arrays.asList("我的银行卡", "密码管理", "常见问题", "关于我们", "客服热线"), entries(more));
		assertEquals("退出登录", text(more, R.id.btn_more));
		more.findViewById(R.id.btn_more).performClick();
		settle();
		// Logging out finishes More at once and clears the static session key to an empty string.
		assertTrue(more.isFinishing());
		assertEquals("", RequestServer.sessionkey);
		// Home opened again shows the logged-out layout: the logged-in block is GONE and the
		// no-login button's parent is visible.
		home = open(MainActivity.class, null);
		assertEquals(View.GONE, home.findViewById(R.id.LinearLayout_main_logined).getVisibility());
		assertEquals(View.VISIBLE, ((View) home.findViewById(R.id.btn_main_no_login).getParent()).getVisibility());
	}

	@Test
	public void hotlineDialogDials() {
		Activity more = open(MoreActivity.class, null);
		// The hotline tap opens a confirm dialog and starts no activity, so tapEntry returns null.
		assertNull(tapEntry(more, "客服热线"));
		AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打客服电话：4001234567", shadowOf(dial).getMessage().toString());
		click(dial, DialogInterface.BUTTON_POSITIVE);
		// Confirming starts an ACTION_CALL intent with a tel: URI. It is read from the
		// application's started-activity queue.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void faqListsServerQuestionsAndAnswers() throws Exception {
		Activity faq = tapEntry(open(MoreActivity.class, null), "常见问题");
		assertEquals("常见问题", text(faq, R.id.tv_base_title));
		ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.ExpandableListView_faq);
		// The FAQ list has four question groups.
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		// The regex skips the [faq] header and any # lines and takes the first entry. The text
		// before "|" is the group title, and the text after it is the child answer.
		assertEquals(data("(?m)^\\[faq\\]\\n(?:#.*\\n)*([^|\\n]+)\\|"), ((TextView) group.findViewById(R.id.faq_title)).getText().toString());
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals(data("(?m)^\\[faq\\]\\n(?:#.*\\n)*[^|\\n]+\\|(.*)$"), ((TextView) child.findViewById(R.id.tv_faq_detail)).getText().toString());
	}

	@Test
	public void aboutShowsVersionTextLogoAndChecksForUpdate() throws Exception {
		Activity about = tapEntry(open(MoreActivity.class, null), "关于我们");
		assertEquals("关于我们", text(about, R.id.tv_base_title));
		// The version line is the current year, a full-width space, then "1.0".
		assertEquals(DateTool.nowYear() + "　1.0", text(about, R.id.tv_about_version));
		assertEquals(data("(?m)^\\[about\\]\\ntext=(.*)$"), text(about, R.id.tv_about_content));
		assertNotNull(((ImageView) about.findViewById(R.id.ImageView_about_logo)).getDrawable());
		((AboutActivity) about).checkForUpdate(null);
		settle();
		assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aboutSaysSoWhenTheServerIsUnreachable() {
		// With no server, opening About shows the is_networkinfo toast and leaves the latest
		// dialog closed.
		server.stop();
		server = null;
		open(AboutActivity.class, null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.is_networkinfo),
				ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void expiredSessionOpensLoginAndLoggingInReturns() throws Exception {
		customer();
		assertTrue(login(open(LoginActivity.class, null), MOBILE, PSD) instanceof MainActivity);
		String custNo = Constants.CUST_NO;
		// The server drops all sessions, so the next home request sends the app to LoginActivity
		// with the session key cleared.
		server.expireSessions();
		open(MainActivity.class, null);
		Activity login = follow();
		assertTrue(login instanceof LoginActivity);
		assertEquals("", RequestServer.sessionkey);
		// Only the password is filled before logging in, and the result is checked below.
		fill(login, R.id.EditText_login_password, PSD);
		((LoginActivity) login).toLogin(null);
		settle();
		// After the new login, the login screen finishes instead of opening another home. A new
		// session key is stored, and CUST_NO keeps its value from the first login.
		assertTrue(login.isFinishing());
		assertFalse(RequestServer.sessionkey.isEmpty());
		assertEquals(custNo, Constants.CUST_NO);
	}

	@Test
	public void addDebitCardScreenOpens() {
		Activity add = open(AddDebitCardActivity.class, null);
		assertFalse(add.isFinishing());
		// The add-card screen stays open and hides the title bar's right button.
		assertEquals(View.GONE, add.findViewById(R.id.btn_base_right).getVisibility());
	}
}
