/*
 * Formats dates with a new SimpleDateFormat on each call, which avoids sharing that
 * non-thread-safe class. date2yyyyMMdd gives year, month and day, zero-padded and separated by
 * dots.
 */
package com.dallevio.travelbank.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	public static String date2yyyyMMdd(Date date) {
		return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(date);
	}

	public static String date2String(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
