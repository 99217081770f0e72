package com.example.xiwangbao.consts;

/**
 * SharedPreferences常量
 * 
 */
public class SharedPreferencesConstants {
	// 用户有没有登录
	public static final String LOGIN_INDEX = "LOGIN_INDEX";
	// 总收益
	public static final String INCOME_VALUE = "INCOME_VALUE";
	// 图片时间
	public static final String BANNER_TIME = "BANNER_TIME";
	// 主界面标题图片时间
	public static final String MAIN_TIME = "MAIN_TIME";
	// 轮播图图片高宽比
	public static final String BANNER_HIGHT = "BANNER_HIGHT";
	// 基金名称
	public static String FUND_NAME_KEY = "FUND_NAME_KEY";
	// 基金收益率
	public static String INCOME_RATIO = "INCOME_RATIO";
}
