/*
 * Formats the current time in several patterns and converts server yyyyMMdd dates to display
 * forms, each call building its own SimpleDateFormat under Locale.CHINA.
 */
package com.example.xiwangbao.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期工具，服务端日期格式为yyyyMMdd
 */
public class DateTool {

	/**
	 * 当前时间yyyyMMddHHmmss，作为请求的时间戳
	 */
	public static String getCurrentDateTime() {
		return format("yyyyMMddHHmmss");
	}

	/**
	 * 当前日期yyyyMMdd
	 */
	public static String getCurrentDate() {
		return format("yyyyMMdd");
	}

	/**
	 * 当前年份
	 */
	public static String nowYear() {
		return format("yyyy");
	}

	/**
	 * yyyyMMdd转成yyyy-MM-dd，如20140506转成2014-05-06
	 */
	public static String Date(String date) {
		return convert(date, "yyyy-MM-dd");
	}

	/**
	 * 申请页面的日期：yyyyMMdd转成MM月dd日，如20140506转成05月06日
	 */
	public static String DateApply(String date) {
		return convert(date, "MM月dd日");
	}

	private static String format(String pattern) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new java.util.Date());
	}

	/**
	 * 无法解析时原样返回
	 */
	private static String convert(String date, String pattern) {
		try {
			// This parser keeps the default lenient mode, so out-of-range fields roll over instead
			// of failing, unlike IdCardTool's strict parse.
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new SimpleDateFormat("yyyyMMdd",
					Locale.CHINA).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}
}
