/*
 * Generic JSON reply with code, message and a result of type Result, for calls whose payload has
 * that shape.
 */
package com.example.xiwangbao.bean;

/**
 * 通用返回（结果为 Result）
 */
public class Base {
	private String code;
	private String message;
	private Result result;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Result getResult() {
		return result;
	}
}
