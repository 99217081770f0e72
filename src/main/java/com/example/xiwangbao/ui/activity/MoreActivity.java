/*
 * Shows the "more" menu as a list built from R.array.more_array and a matching icon array. It
 * shows a different subset of entries and a different button label depending on whether a session
 * key exists. The list is rebuilt on every resume, so it matches the login state after returning
 * from login or logout. Taps are routed by comparing the row's display name with string resources.
 * Any unmatched name opens a dialog that offers to call the phone field.
 */
package com.example.xiwangbao.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Base;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.net.RequestServer;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.adapter.MySimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.listview_more)
	ListView listview;

	/**
	 * Shown as the tag text of the last list row and used as the number to dial.
	 */
	String phone = "4001234567";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonVisibility(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate lets the rows and button label switch after a
		// login or logout elsewhere.
		initView();
	}



	private void initView() {
		// Icons are indexed in parallel with more_array, so the string array must not have more
		// entries than this array.
		int[] arrayIcon = {R.drawable.more_bank_icon, R.drawable.more_change_password_icon, R.drawable.more_free_acccout, R.drawable.more_problem_icon, R.drawable.more_about_icon, R.drawable.more_dial_icon};
		listview.setOnItemClickListener(this);
		List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		String[] array = getResources().getStringArray(R.array.more_array);
		if (TextUtils.isEmpty(RequestServer.sessionkey)){
			((Button) findViewById(R.id.btn_more))
					.setText(R.string.login_str);
			// Logged out: the first two entries are left out
			for (int i = 2; i < array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("icon", arrayIcon[i]);
				map.put("name", array[i]);
				// Only the final entry gets the phone as its tag; the others get an empty string
				// so the tag view shows nothing.
				if (i == array.length-1) {
					map.put("tag", phone);
				}else{
					map.put("tag","");
				}
				mapList.add(map);
			}
		}else{
			((Button) findViewById(R.id.btn_more))
					.setText(R.string.more_logout);
			// Logged in: every entry except the third one
			for (int i = 0; i < array.length; i++) {
				if(i != 2){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("icon", arrayIcon[i]);
					map.put("name", array[i]);
					if (i == array.length-1) {
						map.put("tag", phone);
					}else{
						map.put("tag","");
					}
					mapList.add(map);
				}

			}
		}


		// The keys map in order onto the icon image, the name text and the phone text of
		// more_item.
		listview.setAdapter(new MySimpleAdapter(this, mapList,
				R.layout.more_item, new String[] { "icon", "name", "tag" },
				new int[] { R.id.ImageView_more_icon, R.id.tv_more_name,R.id.tv_more_phone  }));
	}

	/**
	 * Doubles as login and logout: without a session key it opens LoginActivity, otherwise it
	 * sends the logout request.
	 */
	public void logout(View v) {
		if (TextUtils.isEmpty(RequestServer.sessionkey)) {
			Intent intent = new Intent(this, LoginActivity.class);
			// Static flag set before starting LoginActivity, for that screen to read.
			Constants.LOGIND_BANK = true;
			startActivity(intent);
		} else {
			new LoadThread(this, InterfaceAddress.LOGOUT) {
				@Override
				protected void refreshUI(String... result) {
					try {
						Base base = JsonDataToBeanTool.getJsonDataToBean(
								result[0], Base.class);
						if (base.getCode().equals(Constants.RESULT_SUCCESS)) {
							// Clearing the session key is what makes every screen treat the user
							// as logged out; finish then returns to the previous screen.
							RequestServer.sessionkey = "";
							MoreActivity.this.finish();
						} else {
							Tools.initToast(MoreActivity.this, base.getMessage());
						}
					} catch (Exception e) {
						// A response that fails to parse is reported with the network message.
						Tools.initToast(MoreActivity.this, getString(R.string.is_networkinfo));
						e.printStackTrace();
					}

				}
			};
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Routing goes by the displayed name, so the string resources must match the more_array
		// entries exactly; any other name falls through to the dial dialog.
		HashMap<String, Object> map = (HashMap<String, Object>) parent.getAdapter()
				.getItem(position);
		String name = map.get("name").toString();
		Intent intent = null;
		if (name.equals(getString(R.string.login_right_btn))) {
			intent = new Intent(this, RegisteredUsersActivity.class);
		} else if (name.equals(getString(R.string.my_bank_str))) {
			intent = new Intent(this, MyBankActivity.class);
		} else if (name.equals(getString(R.string.my_password_str))) {
			intent = new Intent(this, MyPasswordActivity.class);
		} else if (name.equals(getString(R.string.faq_more))) {
			intent = new Intent(this, FaqActivity.class);
		} else if (name.equals(getString(R.string.about_str))) {
			intent = new Intent(this, AboutActivity.class);
		} else {
			Tools.alertDialog(this,  getString(R.string.more_phone_message) + phone, getString(R.string.dial), getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("tel:"+phone);  
					// ACTION_CALL starts the call directly rather than opening the dialer, and
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);  
					startActivity(intent);
				}
			}, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		if (intent != null) {
			startActivity(intent);
		}

	}
}
