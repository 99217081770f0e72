/*
 * JSON reply listing banks that accept account opening; each entry in result pairs a bank name
 * with its bank code, and the outer object carries code and message.
 */
package com.example.xiwangbao.bean;

import java.util.List;

/**
 * 可开户银行
 */
public class FundAccountBank {
	private String code;
	private String message;
	private List<FundAccountBank> result;
	private String bankName;
	private String bankCode; // 银行代码

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<FundAccountBank> getResult() {
		return result;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}
}
