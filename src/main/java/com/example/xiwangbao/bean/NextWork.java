/*
 * Carries a code and message plus three work-date Strings for the current, next and following
 * working day, with result holding a nested NextWork of the same shape. Dates are kept as unparsed
 * text, and getResult returns null until setResult runs.
 */
package com.example.xiwangbao.bean;

public class NextWork {
	private String currentworkdate;
	private String nextworkdate;
	private String nextnextworkdate;
	private String code;
	private String message;
	/**
	 * Package-private self reference, null unless set.
	 */
	NextWork result;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public NextWork getResult() {
		return result;
	}

	public void setResult(NextWork result) {
		this.result = result;
	}

	public String getCurrentworkdate() {
		return currentworkdate;
	}

	public void setCurrentworkdate(String currentworkdate) {
		this.currentworkdate = currentworkdate;
	}

	public String getNextworkdate() {
		return nextworkdate;
	}

	public void setNextworkdate(String nextworkdate) {
		this.nextworkdate = nextworkdate;
	}

	public String getNextnextworkdate() {
		return nextnextworkdate;
	}

	public void setNextnextworkdate(String nextnextworkdate) {
		this.nextnextworkdate = nextnextworkdate;
	}
}
