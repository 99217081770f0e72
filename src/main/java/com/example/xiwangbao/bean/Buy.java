/*
 * JSON reply to a purchase: code and message sit on the outer object, and the nested result gives
 * the date income starts accruing and the date it is credited.
 */
package com.example.xiwangbao.bean;

/**
 * 申购
 */
public class Buy {
	private String code;
	private String message;
	private Buy result;
	private String jisuanshouyi; // 开始计算收益日期
	private String shouyidaozhang; // 收益到账日期

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Buy getResult() {
		return result;
	}

	public String getJisuanshouyi() {
		return jisuanshouyi;
	}

	public String getShouyidaozhang() {
		return shouyidaozhang;
	}
}
