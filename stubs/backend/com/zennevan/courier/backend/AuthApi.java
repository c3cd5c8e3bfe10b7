package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PRIMARY;
import static com.zennevan.courier.backend.Backend.str;

import com.google.gson.JsonObject;
import com.zennevan.courier.backend.Backend.Fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Account area of the courier service (primary host). Every request also carries courier_id and
 * courier_session (checked by Backend unless the method is open). Replies give "data":
 *
 * courier.login (open) {phone, password} → the courier's CourierInfo fields (courier_id,
 *   courier_name, courier_phone, branch_id, branch_name, type, type_title, work_status,
 *   work_status_title, is_open 1 working / 2 not, is_open_title = the job button's label,
 *   logic_type "city"|"school", is_brancher "1"|"0") + courier_session + session_expire_time
 *   ("yyyy-MM-dd HH:mm:ss", Store.SESSION_MILLIS ahead). A new log-in ends the courier's older
 *   sessions (they get "20027").
 * courier.get_info {} → CourierInfo fields.
 * courier.get_server_time {} → {server_time "yyyy-MM-dd HH:mm:ss"} (Store.clockOffset ahead of this machine's clock).
 * courier.start_job {} → {is_open 1, is_open_title "收工"}; courier.finish_job {} → {is_open 2, is_open_title "开工"}.
 * courier.captcha_image (open) {width, height (ignored)} → {captcha_key, captcha_base64 (PNG)}.
 * courier.send_sms (open) {phone, captcha_key, captcha_content (the image's text)} → {captcha_key}
 *   of the SMS code "sent" to the phone (Store.lastSmsCode).
 * courier.check_sms (open) {phone, captcha_key, captcha_content (SMS code)} → {}; registration
 *   step 2, so a phone already registered fails.
 * courier.password_forget (open) {phone, captcha_key, captcha_content, new_password, repeat_password} → {}.
 * courier.password_modify {old_password, new_password, repeat_password} → {}.
 * courier.modify_phone {phone, captcha_key, captcha_content, new_phone, new_captcha_key,
 *   new_captcha_content} → {}: the SMS codes of the old and the new phone.
 * courier.register (open) {phone, captcha_key, captcha_content, new_password, repeat_password,
 *   name, age, address, idNo, motuo "1"|"2", experience "1"|"2"} → {courier_id}; the new courier
 *   is a city courier.
 */
public class AuthApi implements Backend.Area {

	@Override
	public void register(Backend b) {
		b.open(PRIMARY, "courier.login", (p, c, s) -> {
			JsonObject courier = s.find("couriers", "courier_phone", str(p, "phone"));
			if (courier == null || !str(courier, "password").equals(str(p, "password"))) {
				throw new Fail("手机号或密码错误");
			}
			String session = s.newSession(str(courier, "courier_id"));
			JsonObject data = Store.info(courier);
			data.addProperty("courier_session", session);
			data.addProperty("session_expire_time", s.sessionExpireTime(session));
			return data;
		});
		b.on(PRIMARY, "courier.get_info", (p, c, s) -> Store.info(c));
		b.on(PRIMARY, "courier.get_server_time", (p, c, s) -> {
			JsonObject data = new JsonObject();
			data.addProperty("server_time", Store.time(System.currentTimeMillis() + s.clockOffset));
			return data;
		});
		b.on(PRIMARY, "courier.start_job", (p, c, s) -> job(c, 1, "收工"));
		b.on(PRIMARY, "courier.finish_job", (p, c, s) -> job(c, 2, "开工"));
		b.open(PRIMARY, "courier.captcha_image", (p, c, s) -> {
			String key = s.newCaptcha();
			JsonObject data = new JsonObject();
			data.addProperty("captcha_key", key);
			data.addProperty("captcha_base64", image(s.captchaAnswer(key)));
			return data;
		});
		b.open(PRIMARY, "courier.send_sms", (p, c, s) -> {
			if (!s.checkCaptcha(str(p, "captcha_key"), str(p, "captcha_content"))) {
				throw new Fail("图片验证码错误");
			}
			JsonObject data = new JsonObject();
			data.addProperty("captcha_key", s.sendSms(str(p, "phone")));
			return data;
		});
		b.open(PRIMARY, "courier.check_sms", (p, c, s) -> {
			checkSms(s, p, "phone", "captcha_key", "captcha_content");
			if (s.find("couriers", "courier_phone", str(p, "phone")) != null) {
				throw new Fail("该手机号已注册");
			}
			return null;
		});
		b.open(PRIMARY, "courier.password_forget", (p, c, s) -> {
			checkSms(s, p, "phone", "captcha_key", "captcha_content");
			JsonObject courier = s.find("couriers", "courier_phone", str(p, "phone"));
			if (courier == null) {
				throw new Fail("该手机号未注册");
			}
			courier.addProperty("password", newPassword(p));
			return null;
		});
		b.on(PRIMARY, "courier.password_modify", (p, c, s) -> {
			if (!str(c, "password").equals(str(p, "old_password"))) {
				throw new Fail("旧密码错误");
			}
			c.addProperty("password", newPassword(p));
			return null;
		});
		b.on(PRIMARY, "courier.modify_phone", (p, c, s) -> {
			if (!str(c, "courier_phone").equals(str(p, "phone"))) {
				throw new Fail("原手机号不正确");
			}
			checkSms(s, p, "phone", "captcha_key", "captcha_content");
			checkSms(s, p, "new_phone", "new_captcha_key", "new_captcha_content");
			if (s.find("couriers", "courier_phone", str(p, "new_phone")) != null) {
				throw new Fail("新手机号已被使用");
			}
			c.addProperty("courier_phone", str(p, "new_phone"));
			return null;
		});
		b.open(PRIMARY, "courier.register", (p, c, s) -> {
			checkSms(s, p, "phone", "captcha_key", "captcha_content");
			if (s.find("couriers", "courier_phone", str(p, "phone")) != null) {
				throw new Fail("该手机号已注册");
			}
			JsonObject courier = new JsonObject();
			courier.addProperty("courier_id", "" + (1001 + s.table("couriers").size()));
			courier.addProperty("courier_phone", str(p, "phone"));
			courier.addProperty("password", newPassword(p));
			courier.addProperty("courier_name", str(p, "name"));
			courier.addProperty("branch_id", "11");
			courier.addProperty("branch_name", "城东站");
			courier.addProperty("type", "2");
			courier.addProperty("type_title", "兼职");
			courier.addProperty("work_status", "1");
			courier.addProperty("work_status_title", "在岗");
			courier.addProperty("is_open", 2);
			courier.addProperty("is_open_title", "开工");
			courier.addProperty("logic_type", "city");
			courier.addProperty("is_brancher", "0");
			for (String k : new String[] { "age", "address", "idNo", "motuo", "experience" }) {
				courier.add(k, p.get(k));
			}
			s.table("couriers").add(courier);
			JsonObject data = new JsonObject();
			data.addProperty("courier_id", str(courier, "courier_id"));
			return data;
		});
	}

	private static JsonObject job(JsonObject courier, int isOpen, String title) {
		courier.addProperty("is_open", isOpen);
		courier.addProperty("is_open_title", title);
		JsonObject data = new JsonObject();
		data.addProperty("is_open", isOpen);
		data.addProperty("is_open_title", title);
		return data;
	}

	private static void checkSms(Store s, JsonObject p, String phone, String key, String code) throws Fail {
		if (!s.checkSms(str(p, key), str(p, phone), str(p, code))) {
			throw new Fail("短信验证码错误");
		}
	}

	private static String newPassword(JsonObject p) throws Fail {
		String pwd = str(p, "new_password");
		if (pwd.length() < 6) {
			throw new Fail("密码至少6位");
		}
		if (!pwd.equals(str(p, "repeat_password"))) {
			throw new Fail("两次输入的密码不一致");
		}
		return pwd;
	}

	/** The captcha's text on a small PNG, as base64. */
	private static String image(String text) throws Fail {
		BufferedImage im = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 44);
		g.setColor(new Color(30, 90, 160));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		g.drawString(text, 14, 32);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, "png", out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (Exception e) {
			throw new Fail("10002", "验证码生成失败");
		}
	}
}
