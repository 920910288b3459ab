/*
 * Converts between text and backslash-u escapes. encodeUnicode escapes every char at or above 128;
 * decodeUnicode turns each well-formed escape back into a char.
 */
package com.dallevio.travelbank.utils;

/**
 * unicode 编解码(服务器以 \\uXXXX 形式保存中文和表情)
 */
public class EncoderUtils {

	public static String encodeUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (c < 128) {
				sb.append(c);
			} else {
				// Uses four lowercase hex digits: 'é' (233) becomes backslash-u 00e9. Characters
				// outside the BMP come out as two escapes, one per surrogate.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public static String decodeUnicode(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			// An escape needs six chars. A backslash-u that sits too near the end, or whose next
			// four chars don't parse as hex, is copied one char at a time instead.
			if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
				try {
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// 不是合法的转义, 原样保留
				}
			}
			sb.append(str.charAt(i++));
		}
		return sb.toString();
	}
}
