/*
 * String helpers that treat null and "" alike as empty and return them unchanged. toMultiLine
 * splits text into fixed-length lines. decode turns backslash-u escapes into characters and copies
 * everything else.
 */
package com.zennevan.courier.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 判断字符串是否为空（null 或 ""）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 每 n 个字符换一行（竖排的状态标签）
	 */
	public static String toMultiLine(String str, int n) {
		if (isEmpty(str) || n <= 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		// Steps n chars at a time, with a newline before every chunk but the first: "ABCDE" with n
		// 2 gives "AB", "CD", "E" on three lines.
		for (int i = 0; i < str.length(); i += n) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(str, i, Math.min(str.length(), i + n));
		}
		return sb.toString();
	}

	/**
	 * 还原字符串中的 \\uXXXX 转义字符，其余字符原样保留
	 */
	public static String decode(String str) {
		if (isEmpty(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Needs six chars from the backslash, so i + 5 must be inside the string. A trailing
			// backslash-u with fewer than four digits is copied as is.
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u') {
				try {
					// Four hex digits become one char. For example, a backslash-u followed by 0041
					// inside "x...y" gives "xAy". Non-hex digits throw, and the loop then falls
					// through to copy the backslash.
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					// Skips the u and the four digits; the loop's own i++ skips the backslash.
					i += 5;
					continue;
				} catch (NumberFormatException e) {
					// 不是转义字符，原样保留
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
