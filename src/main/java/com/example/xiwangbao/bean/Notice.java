/*
 * JSON reply with code, message and a nested result of the same type, and no further fields.
 */
package com.example.xiwangbao.bean;

/**
 * 公告
 */
public class Notice {
	private String code;
	private String message;
	private Notice result;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Notice getResult() {
		return result;
	}
}
