/*
 * Holds one response as plain text fields. Code and message describe the outcome, while result
 * points to a nested MyHope carrying the fund name and code, times, income ratio, income totals
 * and volumes. Nothing is parsed or checked, so numbers stay as Strings and any field never set
 * stays null.
 */
package com.example.xiwangbao.bean;

public class MyHope {
	private String code;
	private String message;
	/**
	 * Package-private and of this same type, so one instance can nest another; nothing limits how
	 * deep the nesting goes.
	 */
	MyHope result;
	private String fundName;
	private String fundCode;
	private String times;
	private String incomeratio;
	private String hfIncome;
	private String ocurrIncome;
	private String totalIncome;
	private String totalVol; // 累计收益
	private String availableVol; // 可用收益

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

	/**
	 * Returns null until setResult is called, so check it before reading the fund fields through
	 * it.
	 */
	public MyHope getResult() {
		return result;
	}

	public void setResult(MyHope result) {
		this.result = result;
	}

	public String getFundName() {
		return fundName;
	}

	public void setFundName(String fundName) {
		this.fundName = fundName;
	}

	public String getFundCode() {
		return fundCode;
	}

	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getIncomeratio() {
		return incomeratio;
	}

	public void setIncomeratio(String incomeratio) {
		this.incomeratio = incomeratio;
	}

	public String getHfIncome() {
		return hfIncome;
	}

	public void setHfIncome(String hfIncome) {
		this.hfIncome = hfIncome;
	}

	public String getOcurrIncome() {
		return ocurrIncome;
	}

	public void setOcurrIncome(String ocurrIncome) {
		this.ocurrIncome = ocurrIncome;
	}

	public String getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}

	public String getTotalVol() {
		return totalVol;
	}

	public void setTotalVol(String totalVol) {
		this.totalVol = totalVol;
	}

	public String getAvailableVol() {
		return availableVol;
	}

	public void setAvailableVol(String availableVol) {
		this.availableVol = availableVol;
	}
}
