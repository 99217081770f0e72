/*
 * JSON reply whose result is a list of banners, each giving an image address and a link address;
 * setUrl is the one setter, so the link can be replaced after parsing.
 */
package com.example.xiwangbao.bean;

import java.util.List;

/**
 * 轮播广告
 */
public class Banner {
	private String code;
	private String message;
	private List<Banner> result;
	private String imageUrl; // 图片地址
	private String url; // 链接地址

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<Banner> getResult() {
		return result;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
