/*
 * JSON reply whose result lists one entry per date, with the seven-day annualized yield and the
 * per-ten-thousand income.
 */
package com.example.xiwangbao.bean;

import com.example.xiwangbao.consts.Constants;

import java.util.List;

/**
 * 每日收益 / 七日年化
 */
public class Income {
	private String code;
	private String message;
	private List<Income> result;
	private String date;
	private String incomeratio; // 七日年化
	private String hfIncome; // 万份收益

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<Income> getResult() {
		return result;
	}

	public String getDate() {
		return date;
	}

	public String getIncomeratio() {
		return incomeratio;
	}

	public String getHfIncome() {
		return hfIncome;
	}

	/**
	 * 列表柱状图的值：七日年化页为 incomeratio，收益页为 hfIncome
	 */
	public String getTag() {
		// Constants.IS_SEVEN is read at each call, so it must be set for the page before
		// beanToListmap turns these beans into maps under the key tag.
		return Constants.IS_SEVEN ? incomeratio : hfIncome;
	}
}
