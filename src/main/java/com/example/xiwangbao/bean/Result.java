/*
 * Holds a result String and a hasOpened flag, which starts as an empty String rather than null.
 */
package com.example.xiwangbao.bean;

public class Result {
	String result;
	private String hasOpened = ""; // 是否已经开户

	public String getHasOpened() {
		return hasOpened;
	}

	public void setHasOpened(String hasOpened) {
		this.hasOpened = hasOpened;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
