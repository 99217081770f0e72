/*
 * JSON reply describing the newest release: the nested result carries the version text, the
 * enforce flag (1 means a forced update) and the download address.
 */
package com.example.xiwangbao.bean;

/**
 * 最新版本
 */
public class Version {
	private String code;
	private String message;
	private Version result;
	private String version;
	private String enforce; // "1" 强制更新
	private String url; // 下载地址

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Version getResult() {
		return result;
	}

	public String getVersion() {
		return version;
	}

	public String getEnforce() {
		return enforce;
	}

	public String getUrl() {
		return url;
	}
}
