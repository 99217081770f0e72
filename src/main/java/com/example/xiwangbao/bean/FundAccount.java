/*
 * JSON reply for the bank-card check at account opening; the nested result carries the application
 * serial, merchant id, order time, character code and signature, the same values
 * SdkXmlTool.getXmlInfo takes as parameters.
 */
package com.example.xiwangbao.bean;

/**
 * 开户银行卡验证
 */
public class FundAccount {
	private String code;
	private String message;
	private FundAccount result;
	private String accoreqSerial; // 申请流水号
	private String merId; // 商户号
	private String merOrderTime;
	private String characterCode;
	private String sign;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public FundAccount getResult() {
		return result;
	}

	public String getAccoreqSerial() {
		return accoreqSerial;
	}

	public String getMerId() {
		return merId;
	}

	public String getMerOrderTime() {
		return merOrderTime;
	}

	public String getCharacterCode() {
		return characterCode;
	}

	public String getSign() {
		return sign;
	}
}
