/*
 * JSON reply whose result lists the user's bank cards, each with card number, bank code, icon
 * address, available and held shares, total income and yesterday's income.
 */
package com.example.xiwangbao.bean;

import java.util.List;

/**
 * 我的银行卡
 */
public class MyBank {
	private String code;
	private String message;
	private List<MyBank> result;
	private String bankName;
	private String cardNo; // 银行卡号
	private String bankCode; // 银行代码
	private String imageUrl; // 银行图标
	private String availableVol; // 可用份额
	private String totalVol; // 保有资产
	private String totalIncome; // 累计收益
	private String ocurrIncome; // 昨日收益

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<MyBank> getResult() {
		return result;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getAvailableVol() {
		return availableVol;
	}

	public String getTotalVol() {
		return totalVol;
	}

	public String getTotalIncome() {
		return totalIncome;
	}

	public String getOcurrIncome() {
		return ocurrIncome;
	}

	/**
	 * 银行卡名称，例如 工商银行（尾号1234），与Tools.getBankNameWithLast4No一致
	 */
	public String getTag() {
		// Only the last four characters of cardNo are kept, so cardNo must be at least four long;
		// beanToListmap exposes this value under the key tag.
		return bankName + "（尾号" + cardNo.substring(cardNo.length() - 4) + "）";
	}
}
