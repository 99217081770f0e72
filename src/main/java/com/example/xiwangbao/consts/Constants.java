/*
 * Groups fixed keys and result codes with mutable static flags that other code sets at runtime,
 * such as login, bank and password-setting state. It also holds a static map from activity simple
 * names to operation codes, built once when the class loads.
 */
package com.example.xiwangbao.consts;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 常量
 * 
 */
public class Constants {
	public static final String PLATFORM = "newHelp";
	public static final String YHAPP_LOGOUT = "YHAPP_LOGOUT";
	public static final String RESULT_SUCCESS = "YHAPP_SUCCESS";
	public static final String CODE = "code";
	// 是否管理过开户
	public static boolean BANK_MANAGEMENT = false;
	// 基金账号是否用完
	public static boolean IS_SEVEN = false;
	// 是否登录
	public static boolean LOGIN_OUT = false;
	// 是否开通银行卡
	public static boolean LOGIND_BANK = false;
	// 基金账号
	public static String FUNDNAME = "";
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String LOGIN_ACCOUNT = "account.obj";
	public static final String LOGIN_USER = "user.obj";
	public static final String BANNER_SAVE_DATA = "xwbbanner.obj";
	// 密码设置--区分LoginPasswordSettingsActivity/TrandingPasswordActivity
	public static int DIFFER_PASSWORD_SETTING = 0;
	public static final String NO_LOGIN = ".obj";
	public static final String INTENT_KEY = "key";
	public static final String INTENT_KEY1 = "key1";// 赎回
	public static final String MONEY_KEY = "money";
	/**
	 * Built from a String so the value is exactly 0.01; it is not final, so any code can replace
	 * it.
	 */
	public static BigDecimal minMoney = new BigDecimal("0.01");
	public static final String GENDER_MAN = "1";
	public static final String GENDER_WOMAN = "2";
	public static String CONTRACT_NO = "";
	public static String CUST_NO = "";
	// 常见问题，试用开户密码和交易密码错误
	public static String YHAPP_ERROR0012 = "YHAPP_ERROR0012";
	// 是否交易列表刷新
	public static boolean isTrandingFresh = false;
	public static HashMap<String, String> map = new HashMap<String, String>();
	static {
		map.put("LoginActivity", "LOGIN");
		map.put("BuyActivity", "BUY_IN");
		map.put("BuyResultActivity", "BUY_OUT");
		map.put("SellApplyActivity", "SALE_IN");
		map.put("SellApplyResultActivity", "SALE_OUT");
		// Evaluated once in the static block, after DIFFER_PASSWORD_SETTING is initialised to 0,
		// so this entry is TRANSPWDSET; a value of 2 would give TRANSPWDRESET and any other value
		// LOGINPWDRESET, but changing the field later leaves the entry unchanged.
		map.put("PasswordSettingActivity", (DIFFER_PASSWORD_SETTING == 0 ? "TRANSPWDSET"
				: DIFFER_PASSWORD_SETTING == 2 ? "TRANSPWDRESET"
						: "LOGINPWDRESET"));
		map.put("RegisteredUsersActivity", "REGISTRATION");
		map.put("FundAccountActivity", "TRANSOPEN");
		map.put("LoginPasswordActivity", "UPDATELOGINPWD");
		map.put("TrandingPasswordActivity", "UPDATETRANSPWD");

	}
}
