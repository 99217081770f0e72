/*
 * JSON reply: code and message sit on the outer object, and the image address arrives inside the
 * nested result of the same type.
 */
package com.example.xiwangbao.bean;

/**
 * 关于我们
 */
public class About {
	private String code;
	private String message;
	private About result;
	private String imgurl; // 图片地址

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public About getResult() {
		return result;
	}

	public String getImgurl() {
		return imgurl;
	}
}
