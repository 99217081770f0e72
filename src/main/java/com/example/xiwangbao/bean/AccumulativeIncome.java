/*
 * JSON reply for accumulated income: the outer object carries code and message, and its nested
 * result holds list, where each entry gives one date and that day's income.
 */
package com.example.xiwangbao.bean;

import java.util.List;

/**
 * 累计收益
 */
public class AccumulativeIncome {
	private String code;
	private String message;
	private AccumulativeIncome result;
	private List<AccumulativeIncome> list;
	private String belogDate; // 日期
	private String ocurrIncome; // 当日收益

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public AccumulativeIncome getResult() {
		return result;
	}

	public List<AccumulativeIncome> getList() {
		return list;
	}

	public String getBelogDate() {
		return belogDate;
	}

	public String getOcurrIncome() {
		return ocurrIncome;
	}
}
