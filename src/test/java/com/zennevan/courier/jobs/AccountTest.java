/*
 * Drives the account screens under Robolectric from input to stored result: registration, password
 * recovery, password change, phone change, SMS auto-fill, and the refusals on each screen. Each
 * test starts a fresh backend in setUp and keeps its Store, then fills fields by id, clicks
 * buttons and follows each started screen with open or next. Captcha answers and SMS codes are
 * read from the Store rather than from the UI. Replies and screen changes that come later are
 * awaited with waitFor, and tearDown closes the screens after every test.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.next;
import static com.zennevan.courier.TestSupport.open;
import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.LoginActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.user.PasswordConfirmActivity;
import com.zennevan.courier.activities.user.PasswordModifyActivity;
import com.zennevan.courier.activities.user.PasswordRetrieveActivity;
import com.zennevan.courier.activities.user.PhoneConfirmActivity;
import com.zennevan.courier.activities.user.PhoneResetActivity;
import com.zennevan.courier.activities.user.register.PasswordSettingActivity;
import com.zennevan.courier.activities.user.register.RegisterCourierActivity;
import com.zennevan.courier.activities.user.register.RegisterPhoneActivity;
import com.zennevan.courier.activities.user.register.RegisterSuccessActivity;
import com.zennevan.courier.backend.Store;
import com.zennevan.courier.pojo.RegisterUserInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A5 register, A6 forgotten password, F3 change password, F4 change phone, G7 SMS auto-fill; their input checks and refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Store of the backend started for the current test; tests read the last captcha answer and
	 * SMS codes from it and check saved couriers in it.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		// A new backend for each test, so couriers registered or changed by one test are not seen
		// by the next.
		store = TestSupport.start().store();
	}

	/** The code screens' resend countdowns end with the test. */
	@After
	public void tearDown() {
		TestSupport.closeScreens();
	}

	@Test
	public void registersACourierWhoThenLogsIn() {
		// Every step clicks first and then calls open with the screen that was clicked and the
		// class it must have started, so the steps must run in this order.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		RegisterPhoneActivity phone = open(login, RegisterPhoneActivity.class);
		// An 11-digit number that the refusal test also uses for a new registration; it is never
		// refused as already registered.
		type(phone, R.id.et_num, "13900000009");
		// captcha waits for the image before reading the answer, so the answer belongs to this
		// screen's captcha.
		type(phone, R.id.et_auth_code, captcha(phone));
		phone.findViewById(R.id.btn_next).performClick();

		PasswordSettingActivity password = open(phone, PasswordSettingActivity.class);
		// The backend sent this SMS code when the phone step was accepted, and the code is read by
		// number, so it must be read after that step.
		type(password, R.id.et_num, store.lastSmsCode("13900000009"));
		type(password, R.id.et_password_new, "123456");
		type(password, R.id.et_password_confirm, "123456");
		password.findViewById(R.id.btn_finish).performClick();

		RegisterCourierActivity details = open(password, RegisterCourierActivity.class);
		type(details, R.id.et_name, "钱多");
		type(details, R.id.et_age, "25");
		type(details, R.id.et_address, "东风路1号");
		type(details, R.id.et_id_no, "440101199901010011");
		// Both yes/no choices are needed; the input-check test shows a missing vehicle answer is
		// refused even when all text fields are filled.
		details.findViewById(R.id.tv_motuo_yes).performClick();
		details.findViewById(R.id.tv_experience_no).performClick();
		details.findViewById(R.id.btn_finish).performClick();

		RegisterSuccessActivity done = open(details, RegisterSuccessActivity.class);
		done.findViewById(R.id.btn_finish).performClick();
		// The last screen returns to log-in; logging in with the new number then checks that the
		// courier was stored.
		assertEquals(LoginActivity.class.getName(), next(done).getComponent().getClassName());
		TestSupport.login("13900000009");
	}

	@Test
	public void recoversAForgottenPasswordAndLogsInWithIt() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_password).performClick();
		// Recovery follows the same order as registration: number and image captcha first, then
		// the SMS code with the new password twice.
		PasswordRetrieveActivity retrieve = open(login, PasswordRetrieveActivity.class);
		type(retrieve, R.id.et_num, "13800000002");
		type(retrieve, R.id.et_auth_code, captcha(retrieve));
		retrieve.findViewById(R.id.btn_next).performClick();

		PasswordConfirmActivity confirm = open(retrieve, PasswordConfirmActivity.class);
		type(confirm, R.id.et_num, store.lastSmsCode("13800000002"));
		type(confirm, R.id.et_password_new, "654321");
		type(confirm, R.id.et_password_confirm, "654321");
		confirm.findViewById(R.id.btn_finish).performClick();

		LoginActivity again = open(confirm, LoginActivity.class);
		// The success toast is read on the log-in screen that the reset opened, after open has
		// built it.
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		type(again, R.id.et_phone, "13800000002");
		again.findViewById(R.id.btn_login).performClick();
		// Reaching the main screen shows that the reset number can log in.
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void changesThePasswordFromThePersonalCentre() {
		// Logs in as a seeded courier, opens the personal centre and taps the password row; open
		// then takes the screen that tap started.
		PasswordModifyActivity modify = open(personalCentre("13800000001", R.id.ll_password), PasswordModifyActivity.class);
		type(modify, R.id.et_password_old, "123456");
		type(modify, R.id.et_password_new, "654321");
		type(modify, R.id.et_password, "654321");
		modify.findViewById(R.id.btn_ok).performClick();
		// The screen finishes only after the backend accepts the change, so the toast and the
		// store are read only after that.
		waitFor(modify::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Checks the stored password itself, not only the toast.
		assertEquals("654321", store.find("couriers", "courier_phone", "13800000001").get("password").getAsString());
	}

	@Test
	public void changesThePhoneNumberAndLogsInWithTheNewOne() {
		PhoneResetActivity reset = open(personalCentre("13800000001", R.id.ll_resetPhone), PhoneResetActivity.class);
		// The original number is filled in for the user with a label in front, so this screen
		// needs only the captcha.
		assertEquals("原手机号码：13800000001", ((EditText) reset.findViewById(R.id.et_num)).getText().toString());
		type(reset, R.id.et_auth_code, captcha(reset));
		reset.findViewById(R.id.btn_next).performClick();

		PhoneConfirmActivity confirm = open(reset, PhoneConfirmActivity.class);
		type(confirm, R.id.et_num, store.lastSmsCode("13800000001"));
		type(confirm, R.id.et_phone_new, "13900000010");
		// Asking for a code on the new phone first opens a dialog that needs the image captcha
		// again.
		confirm.findViewById(R.id.btn_re_code_new).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_code_)).setText(store.lastCaptchaAnswer());
		dialog.findViewById(R.id.button_ok).performClick();
		// Waits until the backend has recorded a code for the new number before waiting for the
		// label that confirms it.
		waitFor(() -> store.lastSmsCode("13900000010") != null);
		waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_phone)).getText().toString().equals("验证码已发送到新手机13900000010"));
		// The new phone's code is needed as well as the original phone's code typed above.
		type(confirm, R.id.et_phone_code_new, store.lastSmsCode("13900000010"));
		confirm.findViewById(R.id.btn_finish).performClick();

		assertEquals(LoginActivity.class.getName(), next(confirm).getComponent().getClassName());
		assertEquals("手机号码重置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing()); // back from the log-in screen does not return to it
		TestSupport.login("13900000010");
	}

	/** G7: the SMS the server sends arrives as SMS_RECEIVED; its code fills the code field of each screen that waits for one. */
	@Test
	public void anIncomingSmsFillsTheCode() {
		// A real SMS-format message whose text holds a six-digit code; each screen must pick
		// 482913 out of it.
		byte[] pdu = pdu("1069000000000", "【鲜急送】您的验证码是482913，5分钟内有效");
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu });
		// The three screens that wait for an SMS code; each is built and checked in turn with the
		// same broadcast.
		for (Class<? extends Activity> type : Arrays.asList(PasswordConfirmActivity.class, PasswordSettingActivity.class, PhoneConfirmActivity.class)) {
			// The key only has to be present for the screen to start; no backend check happens in
			// this test.
			Activity screen = TestSupport.build(type, sent("13800000002", "k"));
			// Delivered as a device does: to the receivers registered for it, with the context each was
			// registered from (the screen); Robolectric's own delivery would pass its ContextImpl instead.
			for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms)) {
				r.onReceive(screen, sms);
			}
			// The field may be filled after onReceive returns, so the test waits for the value
			// rather than asserting it at once.
			waitFor(() -> "482913".equals(((EditText) screen.findViewById(R.id.et_num)).getText().toString()));
		}
	}

	@Test
	public void registrationScreensCheckTheirInput() {
		RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		// Ten digits, one short of a phone number, together with a captcha the backend never
		// issued; the screen refuses before sending anything.
		type(phone, R.id.et_num, "1390000000");
		type(phone, R.id.et_auth_code, "ABCD");
		phone.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入正确的手机号和验证码", ShadowToast.getTextOfLatestToast());

		PasswordSettingActivity password = TestSupport.build(PasswordSettingActivity.class, sent("13900000009", "k"));
		// With every field empty, the missing SMS code is reported first.
		password.findViewById(R.id.btn_finish).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(password, R.id.et_num, "123456");
		type(password, R.id.et_password_new, "123456");
		// The code is present but the two passwords differ, so the mismatch is reported.
		type(password, R.id.et_password_confirm, "654321");
		password.findViewById(R.id.btn_finish).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		// An empty RegisterUserInfo is enough extra for the details screen to open.
		Intent info = new Intent().putExtra("registerUserInfo", new RegisterUserInfo());
		RegisterCourierActivity details = Robolectric.buildActivity(RegisterCourierActivity.class, info).setup().get();
		details.findViewById(R.id.btn_finish).performClick();
		// With all fields empty the name is reported first; with all texts filled the missing
		// vehicle choice is reported next.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(details, R.id.et_name, "钱多");
		type(details, R.id.et_age, "25");
		type(details, R.id.et_address, "东风路1号");
		type(details, R.id.et_id_no, "440101199901010011");
		details.findViewById(R.id.btn_finish).performClick();
		assertEquals("请选择是否有电瓶车", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordAndPhoneScreensCheckTheirInput() {
		PasswordRetrieveActivity retrieve = Robolectric.buildActivity(PasswordRetrieveActivity.class).setup().get();
		// A number with no captcha gets the same message as a wrong number.
		type(retrieve, R.id.et_num, "13800000002");
		retrieve.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入正确的手机号和验证码", ShadowToast.getTextOfLatestToast());

		PasswordConfirmActivity confirm = TestSupport.build(PasswordConfirmActivity.class, sent("13800000002", "k"));
		// The code alone is not enough: an empty new password is refused.
		type(confirm, R.id.et_num, "123456");
		confirm.findViewById(R.id.btn_finish).performClick();
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());

		PasswordModifyActivity modify = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
		// Built without logging in; the empty old password is refused before any request.
		modify.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输旧密码", ShadowToast.getTextOfLatestToast());

		PhoneResetActivity reset = Robolectric.buildActivity(PhoneResetActivity.class).setup().get();
		reset.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入正确的手机号和验证码", ShadowToast.getTextOfLatestToast());

		// Neither the new number nor the original phone's code is filled, and each button reports
		// its own missing field.
		PhoneConfirmActivity phone = TestSupport.build(PhoneConfirmActivity.class, sent("13800000001", "k"));
		phone.findViewById(R.id.btn_re_code_new).performClick();
		assertEquals("请输入新手机号码", ShadowToast.getTextOfLatestToast());
		phone.findViewById(R.id.btn_finish).performClick();
		assertEquals("请输入原手机验证码", ShadowToast.getTextOfLatestToast());
		// Runs anything posted to the main looper, so a screen start posted by the clicks would be
		// recorded before the check that none happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	/** The server checks the image captcha, the SMS code (against the phone it went to) and that a phone registers once. */
	@Test
	public void wrongCodesAndARegisteredPhoneAreRefused() {
		RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		type(phone, R.id.et_num, "13900000009");
		// One extra character makes the image captcha wrong; the backend refuses it and no next
		// screen starts.
		type(phone, R.id.et_auth_code, captcha(phone) + "X");
		phone.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "图片验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(phone).getNextStartedActivity());

		// sendSms returns the key the code went out under; the screen gets it through the same
		// extras the phone step would send.
		String key = store.sendSms("13900000009");
		PasswordSettingActivity wrong = TestSupport.build(PasswordSettingActivity.class, sent("13900000009", key));
		// An extra digit makes the SMS code wrong for this number.
		type(wrong, R.id.et_num, store.lastSmsCode("13900000009") + "1");
		type(wrong, R.id.et_password_new, "123456");
		type(wrong, R.id.et_password_confirm, "123456");
		wrong.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(wrong).getNextStartedActivity());

		// A number already held by a seeded courier: the code and passwords are right, and the
		// backend refuses only because the phone is taken.
		key = store.sendSms("13800000001");
		PasswordSettingActivity taken = TestSupport.build(PasswordSettingActivity.class, sent("13800000001", key));
		type(taken, R.id.et_num, store.lastSmsCode("13800000001"));
		type(taken, R.id.et_password_new, "123456");
		type(taken, R.id.et_password_confirm, "123456");
		taken.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(taken).getNextStartedActivity());
	}

	@Test
	public void aWrongOldPasswordIsRefused() {
		// The old password is checked against the logged-in courier, so the login comes first.
		TestSupport.login("13800000001");
		PasswordModifyActivity modify = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
		type(modify, R.id.et_password_old, "111111");
		type(modify, R.id.et_password_new, "654321");
		type(modify, R.id.et_password, "654321");
		modify.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the screen stays open and the stored password is unchanged.
		assertFalse(modify.isFinishing());
		assertEquals("123456", store.find("couriers", "courier_phone", "13800000001").get("password").getAsString());
	}

	/** The extras a screen gets once an SMS code went to the phone under the key. */
	private static Intent sent(String phone, String key) {
		// Both extras are read by the code screens: the number the code went to and the key the
		// backend returned for it.
		return new Intent().putExtra("phone_number", phone).putExtra("captcha_key", key);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the captcha image to show and reads it as the user does (its answer, from the store). */
	private String captcha(Activity a) {
		// The image is filled once the captcha reply comes back; until then its drawable is not a
		// BitmapDrawable with a bitmap.
		ImageView image = (ImageView) a.findViewById(R.id.img_auth_code);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		// The Store keeps only the latest answer, so this must run before any other captcha is
		// requested.
		return store.lastCaptchaAnswer();
	}

	/** Logs in, opens 个人中心 and taps one of its rows; returns the main screen. */
	private static MainActivity personalCentre(String phone, int row) {
		// TestSupport.login returns the intent that the main screen is built with.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(phone)).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
		// The personal centre is the last tab, reached by index from the tab count.
		tabs.getTabWidget().getChildTabViewAt(tabs.getTabWidget().getTabCount() - 1).performClick();
		// Lets the tab's fragment build its views, so the row id can be found.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		return main;
	}

	/** An SMS as the radio hands it over: a GSM SMS-DELIVER PDU, text in UCS-2. */
	private static byte[] pdu(String from, String text) {
		// Layout of a GSM 03.40 SMS-DELIVER PDU: a zero SMSC length, the first octet 0x04
		// (SMS-DELIVER, no more messages), the sender's digit count and type 0x81, the sender's
		// digits, protocol id 0, data coding 0x08 (UCS-2), a seven-octet timestamp left at zero,
		// then the user data length and the text.
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0);
		o.write(0x04);
		o.write(from.length());
		o.write(0x81);
		// An odd number of digits is padded with F so the digits fill whole octets; the 13-digit
		// sender here becomes 14 nibbles in 7 octets.
		String d = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < d.length(); i += 2) {
			// Semi-octets are swapped: for the digits 1 and 0 the second digit goes in the high
			// nibble, giving 0x01.
			o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
		}
		o.write(0);
		o.write(0x08);
		o.write(new byte[7], 0, 7);
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the length counts octets, two for each character of this text.
		o.write(ud.length);
		o.write(ud, 0, ud.length);
		return o.toByteArray();
	}
}
