/*
 * Null-tolerant string checks and formatting. isEmpty also counts whitespace-only text as empty.
 * Every validator returns false for null instead of throwing.
 */
package com.dallevio.travelbank.utils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * Eleven digits, a 1 followed by 3 to 9: 13800000001 matches, 12800000001 does not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Digits with an optional fraction: "12.5" passes, while "-1", ".5" and "12." fail.
	 */
	private static final Pattern MONEY = Pattern.compile("^\\d+(\\.\\d+)?$");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 是否是手机号 */
	public static boolean isPhoneNum(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/** 是否是邮箱 */
	public static boolean isMail(String str) {
		return str != null && MAIL.matcher(str).matches();
	}

	/** 是否是金额（非负的数字） */
	public static boolean isMoney(String str) {
		return str != null && MONEY.matcher(str).matches();
	}

	/** null 转为空串 */
	public static String formatNullString(String str) {
		return str == null ? "" : str;
	}

	/** 金额保留两位小数 */
	public static String formatMoney(double money) {
		// Always two decimals, for example 3 gives "3.00" and 1.5 gives "1.50". The separator
		// follows the default locale's symbols.
		return new DecimalFormat("0.00").format(money);
	}
}
