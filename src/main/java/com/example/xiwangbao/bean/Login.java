/*
 * JSON reply to a login: code and message sit on the outer object, and the nested result carries
 * customer number, contract number, session key, user name, certificate number and cn.
 */
package com.example.xiwangbao.bean;

/**
 * 登录
 */
public class Login {
	private String code;
	private String message;
	private Login result;
	private String custNo; // 客户号
	private String contractNo; // 合同号
	private String sessionKey;
	private String userName; // 用户名
	private String certificateNo; // 证件号码
	private String cn;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Login getResult() {
		return result;
	}

	public String getCustNo() {
		return custNo;
	}

	public String getContractNo() {
		return contractNo;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getUserName() {
		return userName;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public String getCn() {
		return cn;
	}
}
