/*
 * Describes a sell outcome with a code and message, a nested SellApply in result, and text fields
 * for the current work date, zijindaozhang, card number and redeemed volume. All values stay
 * unparsed Strings and are never checked.
 */
package com.example.xiwangbao.bean;

public class SellApply {
	private String code;
	private String message;
	/**
	 * Same-type nested instance, package-private and null until setResult is called, so any code
	 * that reads it must handle null.
	 */
	SellApply result;

	private String currentWorkDate;
	private String zijindaozhang;
	private String cardNo;
	private String applicationVol; // 赎回份额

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

	public SellApply getResult() {
		return result;
	}

	public void setResult(SellApply result) {
		this.result = result;
	}

	public String getCurrentWorkDate() {
		return currentWorkDate;
	}

	public void setCurrentWorkDate(String currentWorkDate) {
		this.currentWorkDate = currentWorkDate;
	}

	public String getZijindaozhang() {
		return zijindaozhang;
	}

	public void setZijindaozhang(String zijindaozhang) {
		this.zijindaozhang = zijindaozhang;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getApplicationVol() {
		return applicationVol;
	}

	public void setApplicationVol(String applicationVol) {
		this.applicationVol = applicationVol;
	}
}
