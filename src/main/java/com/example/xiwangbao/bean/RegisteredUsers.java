/*
 * JSON reply to registration that carries only a code and a message.
 */
package com.example.xiwangbao.bean;

/**
 * 注册
 */
public class RegisteredUsers {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
