/*
 * JSON reply for the trading history: the nested result's assetLit holds the records, each with
 * amount, confirmation status and client text, transaction date and time, application number,
 * bank, card, fund name, business code and status.
 */
package com.example.xiwangbao.bean;

import java.util.List;

/**
 * 交易记录
 */
public class TradingRecords {
	private String code;
	private String message;
	private TradingRecords result;
	private List<TradingRecords> assetLit;
	private String applyVol; // 金额
	private String confirmFlag; // 确认状态
	private String confirmFlagMsgForClient;
	private String transactionDate;
	private String transactionTime;
	private String appSheetSerialNo; // 申请单号
	private String bankName;
	private String cardNo;
	private String fundName;
	private String callingCode; // 业务代码，"022" 申购
	private String status;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public TradingRecords getResult() {
		return result;
	}

	public List<TradingRecords> getAssetLit() {
		return assetLit;
	}

	public String getApplyVol() {
		return applyVol;
	}

	public String getConfirmFlag() {
		return confirmFlag;
	}

	public String getConfirmFlagMsgForClient() {
		return confirmFlagMsgForClient;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public String getTransactionTime() {
		return transactionTime;
	}

	public String getAppSheetSerialNo() {
		return appSheetSerialNo;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getFundName() {
		return fundName;
	}

	public String getCallingCode() {
		return callingCode;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * 交易类型：022 为申购，其余为赎回（098 快速赎回）
	 */
	public String getTag() {
		// The constant is on the left of equals, so a null callingCode does not throw: 022 gives
		// purchase, 098 fast redemption, and any other code or null gives redemption.
		if ("022".equals(callingCode)) {
			return "申购";
		} else if ("098".equals(callingCode)) {
			return "快速赎回";
		}
		return "赎回";
	}
}
