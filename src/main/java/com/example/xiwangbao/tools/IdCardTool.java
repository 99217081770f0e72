/*
 * Validates 18-character mainland ID numbers by format, weighted checksum and birth date, and
 * computes age from a yyyyMMdd birth date; both use the strict parse helper below.
 */
package com.example.xiwangbao.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 18位大陆身份证号码工具
 */
public class IdCardTool {
	/** 前17位的加权因子 */
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 校验码，下标为加权和除以11的余数 */
	private static final String CHECK_CODE = "10X98765432";

	/**
	 * 校验身份证号码：17位数字加校验码(ISO 7064 MOD 11-2)，出生日期须真实且不晚于今天
	 */
	public static boolean isValidIdcard(String idCard) {
		if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Each of the first 17 digits is multiplied by its weight; a sum of 13 leaves
			// remainder 2, which requires X, in either case, as the last character.
			sum += (idCard.charAt(i) - '0') * WEIGHT[i];
		}
		if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODE.charAt(sum % 11)) {
			return false;
		}
		Date birthday = parse(parseDateStringFromIdCardNo(idCard));
		// A birth date that strict parsing rejects, such as month 00, or one later than now gives
		// false; only digits, checksum and birth date are checked.
		return birthday != null && !birthday.after(new Date());
	}

	/**
	 * 取出生日期yyyyMMdd
	 */
	public static String parseDateStringFromIdCardNo(String idCard) {
		return idCard.substring(6, 14);
	}

	/**
	 * 按出生日期yyyyMMdd计算周岁
	 */
	public static int calculateAge(String birthday) {
		Calendar birth = Calendar.getInstance();
		birth.setTime(parse(birthday));
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// 今年生日还没到
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			// Born in June and checked in May, thirty years on, gives 30 minus 1, 29; the birthday
			// must parse, or setTime receives null and throws.
			age--;
		}
		return age;
	}

	private static Date parse(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing rejects impossible dates such as day 32 instead of rolling them over, so
		// parse returns null.
		format.setLenient(false);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
