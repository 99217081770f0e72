/*
 * Both public methods go through encrypt, each with its own fixed key, and return two uppercase
 * hex digits per encrypted byte.
 */
package com.example.xiwangbao.tools;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（DES/ECB/PKCS5Padding，结果为大写十六进制，可直接放入url）
 */
public class DES {
	/** 密码加密密钥 */
	private static final String KEY = "x7Wb3kQ9";
	/** 时间戳签名密钥 */
	private static final String TIME_KEY = "T5sG2mRw";

	/**
	 * 加密密码等敏感数据
	 */
	public static String encryptDES(String data) {
		return encrypt(data, KEY);
	}

	/**
	 * 加密时间戳，作为请求的签名signMsg
	 */
	public static String encryptDESTime(String time) {
		return encrypt(time, TIME_KEY);
	}

	private static String encrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(Charset.forName("UTF-8")))));
			byte[] bytes = cipher.doFinal(data.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking prints negative bytes as two digits, e.g. -1 as FF; padding fills whole
				// 8-byte blocks, so a 14-character timestamp becomes 16 bytes and 32 hex digits.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Cipher and key errors reach callers as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
