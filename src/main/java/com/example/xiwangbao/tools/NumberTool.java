/*
 * Rounds decimal text half up to two places, e.g. 2.345 becomes 2.35; non-numeric text throws
 * NumberFormatException.
 */
package com.example.xiwangbao.tools;

import java.math.BigDecimal;

/**
 * 数字格式
 */
public class NumberTool {

	/**
	 * 金额保留两位小数，如12.5转成12.50
	 */
	public static String toDouble(String money) {
		return new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
