/*
 * Defines each server endpoint as the base address followed by a relative path, grouped by the
 * path prefixes pub, user, password, userbank and trans; for example BUY is the base followed by
 * trans/buyApply. The base ends in a slash and no path starts with one, so plain concatenation
 * gives a single separator. Every endpoint is computed once when the class initialises. Because
 * SERVER_BASE_URL is a final compile-time constant, its value is also copied into any class that
 * reads it, so changing it needs those classes recompiled. The endpoint fields are not final, so
 * any code can reassign one at runtime and every later reader sees the new value. IMAGE_URL ends
 * with an imgUrl query parameter that has no value after the equals sign, so a caller appends the
 * image path to form a full request.
 */
package com.example.xiwangbao.consts;

/**
 * 接口
 * 
 */
public class InterfaceAddress {
	// 线上生产环境地址
	public static final String SERVER_BASE_URL = "https://api.fundserver.example:10001/fund/";
	private static final boolean isProduct = true;
	// 图片地址
	public static String IMAGE_URL = SERVER_BASE_URL
			+ "pub/downLoadImage?imgUrl=";
	// 登录后首页公告
	public static String LOGINED_NOTICE = SERVER_BASE_URL + "pub/searchNotice";
	// 登陆后主页面获取数据
	public static String LOGINED_MAIN = SERVER_BASE_URL
			+ "pub/getIndexPageInfo";
	// 绑定开户账号到本手机
	public static String BINDING_ACCOUNT = SERVER_BASE_URL
			+ "pub/checkIdCardNoHasUsed";
	// 主界面banner
	public static String BANNER = SERVER_BASE_URL + "pub/searchAdvert";
	// SDK查询
	public static String SDK_QUERY = SERVER_BASE_URL
			+ "user/create/query_result";
	// 开户银行卡列表
	public static String FUND_ACCOUNT_BANK = SERVER_BASE_URL
			+ "pub/searchCanOpenBankList";
	// 生成基金账号
	public static String FUND_ACCOUNT = SERVER_BASE_URL
			+ "user/create/bankSwiftAuth";
	// 设置密码
	public static String SETTINGS_PASSWORD = SERVER_BASE_URL
			+ "user/create/openAccount";
	// 注册用户
	public static String REGISTERED_USER = SERVER_BASE_URL + "pub/regist";
	// 注册短信验证码
	public static String REGISTERED_CODE = SERVER_BASE_URL + "pub/sendSMSCode";
	// 检查版本更新
	public static String VERSION_CHECK = SERVER_BASE_URL
			+ "pub/searchLatestVersion";
	// 买入请求
	public static String BUY = SERVER_BASE_URL + "trans/buyApply";
	// 累计收益
	public static String ACCUMULATIVE_INCOME = SERVER_BASE_URL
			+ "user/superIncomeQuery";
	// 交易认证
	public static String TRANDING_AUTHENTICATION = SERVER_BASE_URL
			+ "password/checkUserInfo";
	// 常见问题
	public static String FAQ = SERVER_BASE_URL + "pub/searchQuestion";
	// 登陆
	public static String LOGIN = SERVER_BASE_URL + "pub/login";
	// 关于平台
	public static String ABOUT = SERVER_BASE_URL + "pub/searchAboutUs";
	// 收益
	public static String INCOME = SERVER_BASE_URL
			+ "pub/fundInfoQueryForEveryDay";
	// 修改登录密码
	public static String LOGIN_PASSWORD = SERVER_BASE_URL
			+ "password/modifyLoginPassword";
	// 登录前我的银行卡列表=登录后我的银行卡
	public static String MY_BANK = SERVER_BASE_URL
			+ "userbank/getUserBankList";
	// 登录密码重置
	public static String LOGIN_PASSWORD_SETTINGS = SERVER_BASE_URL
			+ "password/resetLoginPassword";
	// 交易密码重置
	public static String TRANDING_PASSWORD_SETTINGS = SERVER_BASE_URL
			+ "password/resetTradePassword";
	// 修改交易密码
	public static String TRADING_PASSWORD = SERVER_BASE_URL
			+ "password/modifyTradePassword";
	// 交易密码重置验证手机和短信（这边是用交易密码重置的接口）
	public static String SMS_VERIFICATION = SERVER_BASE_URL
			+ "password/checkMobileMsgAuthCode";
	// 卖出请求
	public static String SELL_APPLY = SERVER_BASE_URL + "trans/redeemApply";
	// 交易记录
	public static String TRANDING_RECORDS = SERVER_BASE_URL
			+ "trans/superTradeQuery";
	// 退出
	public static String LOGOUT = SERVER_BASE_URL + "pub/logout";
	// 验证码
	public static String LOGOUT_CODE = SERVER_BASE_URL + "pub/captcha";
	// 逢节假日提示
	public static String TIP = SERVER_BASE_URL + "pub/searchWarmtipsByCode";
	// 下一个工作日
	public static String NEXT_WORK = SERVER_BASE_URL + "pub/getWorkDate";
	// 查看手机号是否开户
	public static String RETRIEVE_TRANDING_PSD = SERVER_BASE_URL
			+ "password/checkThisMobileIsOpenUsed";
}
