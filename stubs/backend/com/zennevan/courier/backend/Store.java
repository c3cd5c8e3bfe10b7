package com.zennevan.courier.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in's in-memory data: tables of JSON records seeded from seed.json beside this
 * file (couriers, shops, platforms, reject_types, orders, fdm_orders, messages; a record holds the
 * fields the app reads, so methods can reply with it), plus sessions, image captchas and SMS codes.
 * A seed text "@now", "@now+30m", "@now-2h" or "@now-1d" becomes that time as yyyy-MM-dd HH:mm:ss.
 * Tests reach it through Backend.store(): expire a session, read the SMS code last "sent" to a phone
 * or the answer of the captcha image last made.
 */
public class Store {

	public static final long SESSION_MILLIS = 7L * 24 * 3600 * 1000;
	private static final Pattern NOW = Pattern.compile("@now(?:([+-]\\d+)([mhd]))?");

	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	/** session → expiry (millis) and courier_id; a session replaced by a later log-in of its courier is in replaced */
	private final Map<String, long[]> sessionExpiry = new HashMap<String, long[]>();
	private final Map<String, String> sessionCourier = new HashMap<String, String>();
	private final Set<String> replaced = new HashSet<String>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private String lastCaptcha;
	/** SMS captcha_key → phone + "|" + code */
	private final Map<String, String> smsByKey = new HashMap<String, String>();
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final Random random = new Random();
	/** How far (millis) the server's clock (courier.get_server_time) is ahead of this machine's; a test sets it. */
	public long clockOffset;

	static Store seeded() {
		Store s = new Store();
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : t.getValue().getAsJsonArray()) {
				rows.add(resolveTimes(e.getAsJsonObject()));
			}
			s.tables.put(t.getKey(), rows);
		}
		return s;
	}

	private static JsonObject resolveTimes(JsonObject o) {
		for (Map.Entry<String, JsonElement> f : o.entrySet()) {
			JsonElement v = f.getValue();
			if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
				Matcher m = NOW.matcher(v.getAsString());
				if (m.matches()) {
					long n = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
					long unit = "m".equals(m.group(2)) ? 60000L : "h".equals(m.group(2)) ? 3600000L : 86400000L;
					f.setValue(new JsonPrimitive(time(System.currentTimeMillis() + n * unit)));
				}
			} else if (v.isJsonObject()) {
				resolveTimes(v.getAsJsonObject());
			} else if (v.isJsonArray()) {
				for (JsonElement e : v.getAsJsonArray()) {
					if (e.isJsonObject()) {
						resolveTimes(e.getAsJsonObject());
					}
				}
			}
		}
		return o;
	}

	public static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** A seeded table by name (an empty one is made for a new name). */
	public List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JsonObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** The first record of the table whose key field has this value, or null. */
	public JsonObject find(String table, String key, String value) {
		for (JsonObject o : table(table)) {
			if (Backend.str(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** One page (from 1) of rows as a list reply: {list, pages, total}. */
	public static JsonObject page(List<JsonObject> rows, int page, int size) {
		JsonArray list = new JsonArray();
		for (int i = Math.max(page - 1, 0) * size; i < rows.size() && list.size() < size; i++) {
			list.add(rows.get(i));
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.addProperty("pages", (rows.size() + size - 1) / size);
		data.addProperty("total", rows.size());
		return data;
	}

	/** The courier as the app's CourierInfo sees it (the record without its password). */
	public static JsonObject info(JsonObject courier) {
		JsonObject o = courier.deepCopy();
		o.remove("password");
		return o;
	}

	/**
	 * Issues a new session for the courier and returns it; its expiry is sessionExpireTime(session).
	 * The courier's earlier sessions now count as logged in elsewhere.
	 */
	public String newSession(String courierId) {
		for (Map.Entry<String, String> e : sessionCourier.entrySet()) {
			if (e.getValue().equals(courierId) && sessionExpiry.remove(e.getKey()) != null) {
				replaced.add(e.getKey());
			}
		}
		String s = UUID.randomUUID().toString().replace("-", "");
		sessionExpiry.put(s, new long[] { System.currentTimeMillis() + SESSION_MILLIS });
		sessionCourier.put(s, courierId);
		return s;
	}

	public String sessionExpireTime(String session) {
		return time(sessionExpiry.get(session)[0]);
	}

	/** Makes the session expired (as if its time had run out). */
	public synchronized void expireSession(String session) {
		if (sessionExpiry.containsKey(session)) {
			sessionExpiry.get(session)[0] = System.currentTimeMillis() - 1000;
		}
	}

	/** Whether the session was ended by a later log-in of its courier (logged in elsewhere). */
	public boolean replaced(String session) {
		return replaced.contains(session);
	}

	/** The courier of a live session, or null for an unknown or expired one. */
	public JsonObject courierBySession(String session) {
		long[] exp = sessionExpiry.get(session);
		if (exp == null || exp[0] < System.currentTimeMillis()) {
			return null;
		}
		return find("couriers", "courier_id", sessionCourier.get(session));
	}

	/** A new image captcha; returns its key. The answer (4 letters/digits) is captchaAnswer(key). */
	public String newCaptcha() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", a = "";
		for (int i = 0; i < 4; i++) {
			a += chars.charAt(random.nextInt(chars.length()));
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		captchas.put(key, a);
		lastCaptcha = key;
		return key;
	}

	public synchronized String captchaAnswer(String key) {
		return captchas.get(key);
	}

	/** The answer of the captcha made last (the image on screen), or null once it was checked. */
	public synchronized String lastCaptchaAnswer() {
		return captchas.get(lastCaptcha);
	}

	/** Checks an image captcha answer (case-insensitive); a captcha is good for one check. */
	public boolean checkCaptcha(String key, String answer) {
		String a = captchas.remove(key);
		return a != null && a.equalsIgnoreCase(answer == null ? "" : answer.trim());
	}

	/** "Sends" a 6-digit SMS code to the phone (printed on the console); returns its captcha_key. */
	public String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		String key = UUID.randomUUID().toString().replace("-", "");
		smsByKey.put(key, phone + "|" + code);
		lastSms.put(phone, code);
		System.out.println("【鲜急送】短信 " + phone + "：您的验证码是" + code + "，5分钟内有效");
		return key;
	}

	/** The SMS code last "sent" to the phone. */
	public synchronized String lastSmsCode(String phone) {
		return lastSms.get(phone);
	}

	/** Checks the code sent under the key to the phone. */
	public boolean checkSms(String key, String phone, String code) {
		return (phone + "|" + code).equals(smsByKey.get(key));
	}
}
