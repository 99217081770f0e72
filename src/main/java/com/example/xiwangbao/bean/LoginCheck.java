/*
 * JSON reply telling whether an ID number is already in use; the nested result's isused holds the
 * text true when it is.
 */
package com.example.xiwangbao.bean;

/**
 * 身份证号是否已使用
 */
public class LoginCheck {
	private String code;
	private String message;
	private LoginCheck result;
	private String isused; // "true" 已使用

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public LoginCheck getResult() {
		return result;
	}

	public String getIsused() {
		return isused;
	}
}
