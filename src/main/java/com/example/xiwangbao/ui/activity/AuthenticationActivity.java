/*
 * Real-name check screen: takes the phone number and a flag from the intent, validates the name
 * and ID number locally, then submits them and moves to password setting if the server confirms
 * the match. The flag "1" shows the name row and "0" hides it, and checkEditText requires a name
 * only in the "1" case. The request type sent comes from the global
 * Constants.DIFFER_PASSWORD_SETTING.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Base;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.IdCardTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;

/**
 * 实名认证
 * 
 */
public class AuthenticationActivity extends BaseActivity {
	/** 认证按钮 */
	@ViewInject(id = R.id.btn_authentication)
	Button authenticationBtn;
	/** 姓名文本编辑框 */
	@ViewInject(id = R.id.EditText_authentication_name)
	EditText nameEditText;
	/** 证件文本编辑框 */
	@ViewInject(id = R.id.EditText_authentication_no)
	EditText noEditText;
	/** 姓名所在的线性布局 */
	@ViewInject(id = R.id.LinearLayout_authentication_name)
	LinearLayout nameLinearLayout;
	/** 手机号码 */
	String phone;
	/**
	 * 1：显示姓名输入栏 <br/>
	 * 0：隐藏姓名输入栏
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonDrawable(R.drawable.right_main_btn);
		// 初始化带有清除功能的EditText
		editTextClean(this, nameEditText, (ImageView) findViewById(R.id.ImageView_authentication_name));
		// Each edit text is paired with its clear icon.
		editTextClean(this, noEditText, (ImageView) findViewById(R.id.ImageView_authentication_no));
		// 获取跳转界面传递过来的信息
		Bundle b = getIntent().getExtras();
		// Without extras, phone and type stay null and the name row keeps its layout visibility.
		if (b != null) {
			phone = b.getString(Constants.INTENT_KEY);
			type = b.getString(Constants.INTENT_KEY1);
			// Values other than "1" and "0" also leave the row as laid out.
			if (!TextUtils.isEmpty(type)) {
				if (type.equals("1")) {
					nameLinearLayout.setVisibility(View.VISIBLE);
				} else if (type.equals("0")) {
					nameLinearLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 跳转到密码设置界面
	 * 
	 */
	public void toPasswordSetting(View v) {
		// 获取姓名
		final String name = nameEditText.getText().toString();
		// 获得证件
		final String noString = noEditText.getText().toString();
		// 校验输入
		if (checkEditText(name, noString)) {
			//向服务器提交数据
			Bundle bundle = new Bundle();
			// 提交数据
			bundle.putString("realName", name);
			bundle.putString("mobile", phone);
			bundle.putString("certificateNo", noString);
			// Only 1 and 2 send a type parameter; any other value omits it.
			if (Constants.DIFFER_PASSWORD_SETTING == 2) {
				bundle.putString("type", "2");
			} else if (Constants.DIFFER_PASSWORD_SETTING == 1) {
				bundle.putString("type", "1");
			}

			new LoadThread(this, InterfaceAddress.TRANDING_AUTHENTICATION, bundle) {
				@Override
				protected void refreshUI(String... result) {
					try {
						Base bean = JsonDataToBeanTool.getJsonDataToBean(result[0], Base.class);
						if (bean.getCode().equals(Constants.RESULT_SUCCESS)) {
							// Success needs both the outer code and an inner result of "true";
							// otherwise the authentication-failed toast is shown.
							if (bean.getResult().getResult().equals("true")) {
								Intent intent = new Intent(AuthenticationActivity.this, PasswordSettingActivity.class);
								// The next screen receives the ID number, not the phone number.
								intent.putExtra(Constants.INTENT_KEY, noString);
								startActivity(intent);
							} else {
								Tools.initToast(AuthenticationActivity.this, getString(R.string.authentication_fail));
							}
						} else {
							Tools.initToast(AuthenticationActivity.this, bean.getMessage());
						}
					} catch (Exception e) {
						// Parse errors are only logged and the user stays on this screen.
						e.printStackTrace();
					}
				}
			};

		}
	}

	/**
	 * 校验姓名和身份证号码
	 * 
	 * @param name
	 *            姓名
	 * @param no
	 *            身份证号码
	 * @return 是否通过校验
	 */
	private boolean checkEditText(String name, String no) {
		boolean isValid = false;
		// A name is required only when type is "1"; with the row hidden an empty name passes and
		// is sent as an empty realName.
		if ("1".equals(type) && TextUtils.isEmpty(name)) {
			Tools.initToast(this, getString(R.string.authentication_name_hint));
		} else if (TextUtils.isEmpty(no)) {
			Tools.initToast(this, getString(R.string.users_id_hint));
		} else if (IdCardTool.isValidIdcard(no)) {
			String birthday = IdCardTool.parseDateStringFromIdCardNo(no);
			// 计算年龄，判断是否满18周岁
			if (IdCardTool.calculateAge(birthday) < 18) {
				Tools.initToast(this, getString(R.string.id_card_no_to18));
			} else {
				isValid = true;
			}
		} else {
			Tools.initToast(this, getString(R.string.id_card_error));
		}
		// Stays false on every failing branch.
		return isValid;
	}

	/**
	 * 右上角按钮
	 */
	@Override
	public void rightButtonTo() {
		goHomeUI(this);
	}

}
