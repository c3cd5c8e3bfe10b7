/*
 * Builds the fields of a signed API request: the method, its JSON params and the current time in
 * milliseconds, plus an MD5 of those three joined in a fixed form.
 */
package com.zennevan.courier.util.md5;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口签名：method、params、timestamp 与 sign。
 * sign = md5("method=" + method + "&params=" + params + "&timestamp=" + timestamp)，小写十六进制。
 */
public class SignUtil {

	public SignUtil() {
	}

	public Map<String, String> sign(String method, String jsonParams) {
		String timestamp = String.valueOf(System.currentTimeMillis());
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("method", method);
		map.put("params", jsonParams);
		map.put("timestamp", timestamp);
		// The LinkedHashMap keeps insertion order, and the sign is computed over the same
		// timestamp string that was put above.
		map.put("sign", md5("method=" + method + "&params=" + jsonParams + "&timestamp=" + timestamp));
		return map;
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// A signum of 1 keeps the digest unsigned, and %032x restores the leading zeros that
			// BigInteger drops.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
