/*
 * JSON reply whose result lists reminders, each entry holding one reminder text beside code and
 * message.
 */
package com.example.xiwangbao.bean;

import java.util.List;

/**
 * 温馨提示
 */
public class Tips {
	private String code;
	private String message;
	private List<Tips> result;
	private String reminder;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<Tips> getResult() {
		return result;
	}

	public String getReminder() {
		return reminder;
	}
}
