/*
 * Drives the account screens under Robolectric against the server the app calls: logging in from
 * the Mine tab, registering with captcha and SMS code, resetting the password, editing the profile
 * and logging out. The static helpers build on each other: click waits for the toast a tap
 * produces, captcha reads what the registration screen drew, sendSms combines both with sms to
 * fetch the code, and register and login chain these into complete flows. Results are judged by
 * toast text, by whether a screen finishes and by the Myshared preferences the app writes. Tests
 * that create accounts take a fresh number from newPhone, and two of them scan the server's
 * request log for the passwords.
 */
package com.example.newjowinway;

import static com.example.newjowinway.TestSupport.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.example.utils.Myshared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Builds an eleven-digit number from "17" and nextInt padded to nine digits, so 42 gives
	 * 17000000042; a new value per call lets registration run again on the same server.
	 */
	static String newPhone() {
		return String.format("17%09d", new Random().nextInt(1000000000));
	}

	/** Clicks the view and returns the toast that follows (the screen's own or the server's reply). */
	static String click(Activity a, int id) {
		// Waiting on the count rather than the text means a reply equal to the previous toast
		// still counts as new; the count must be read before the click, or a toast shown during
		// the click would already be included.
		int n = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	/** The captcha text the screen got from the server and drew (what a person reads off the picture). */
	static String captcha(Activity a) {
		// imgStrNum stays null until the captcha reply arrives; the name must match the activity's
		// private field, since it is read by reflection.
		waitFor(() -> ReflectionHelpers.getField(a, "imgStrNum") != null);
		return ReflectionHelpers.getField(a, "imgStrNum");
	}

	/** Asks for an SMS code with the right captcha and reads it from the outbox. */
	static String sendSms(Activity a, int phoneId, int sendId, String phone) throws IOException {
		// Phone and captcha go in before the send tap, and the assertion makes a refused send stop
		// the test here instead of at sms.
		type(a, phoneId, phone);
		type(a, R.id.wndcaptcha_text, captcha(a));
		assertEquals("发送成功", click(a, sendId));
		return sms(phone);
	}

	static void fill(RegistActivity r, String pwd, String pwd1, String code) {
		// Fills both password fields and the SMS code and ticks the agreement box; the phone field
		// is left as is, so callers type it first.
		type(r, R.id.regist_et_pwd, pwd);
		type(r, R.id.regist_et_pwd1, pwd1);
		type(r, R.id.regist_yzm, code);
		((CheckBox) r.findViewById(R.id.register_checkbox_zhuce)).setChecked(true);
	}

	static void register(String phone, String pwd) throws IOException {
		// Registers on a fresh screen with the same password in both fields, failing the test
		// unless the server confirms.
		RegistActivity r = start(RegistActivity.class, null);
		fill(r, pwd, pwd, sendSms(r, R.id.regist_et_phone, R.id.regist_send, phone));
		assertEquals("注册成功", click(r, R.id.regist_to_regist));
	}

	/** What the server logged of its requests: each URL it was asked for. */
	static String serverLog() throws IOException {
		// Reads the whole file on each call; the relative path resolves against the working
		// directory, and a missing file throws IOException.
		return new String(Files.readAllBytes(Paths.get("target/server.log")), "UTF-8");
	}

	static String login(String phone, String pwd) {
		LoginActivity l = start(LoginActivity.class, null);
		type(l, R.id.login_et_phone, phone);
		type(l, R.id.login_et_pwd, pwd);
		return click(l, R.id.login_submit);
	}

	@Test
	public void logInFromMineWithTheRightPasswordOnly() {
		// Built through a controller so the same instance can later be cycled through stop and
		// restart.
		ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity m = c.get();
		assertEquals("未登录", text(m, R.id.mine_username));
		// Tapping orders while logged out leads to LoginActivity, which next picks up.
		m.findViewById(R.id.mine_order_rl).performClick();
		LoginActivity l = start(LoginActivity.class, next(m));
		type(l, R.id.login_et_phone, "13800000001");
		type(l, R.id.login_et_pwd, "abc12345");
		// A wrong password must leave the screen open for another try; only the right one finishes
		// it.
		assertEquals("用户名或密码错误", click(l, R.id.login_submit));
		assertFalse(l.isFinishing());
		type(l, R.id.login_et_pwd, "123456");
		assertEquals("登录成功", click(l, R.id.login_submit));
		assertTrue(l.isFinishing());
		// A successful login writes the token, login state "1" and the ID card number to Myshared.
		Myshared s = new Myshared(app());
		assertEquals("tk13800000001a", s.getString("token", ""));
		assertEquals("1", s.getString(Myshared.ISLOGINSTATE, ""));
		assertEquals("370202199003071233", s.getString("IDcard", ""));
		// Stopping and restarting runs the lifecycle callbacks again, so the label must reflect
		// the saved login without recreating the activity.
		c.pause().stop().restart().start().resume();
		assertEquals("13800000001", text(m, R.id.mine_username));
	}

	@Test
	public void registerWithCaptchaAndSmsCodeThenLogIn() throws IOException {
		LoginActivity l = start(LoginActivity.class, null);
		l.findViewById(R.id.login_regist).performClick();
		RegistActivity r = start(RegistActivity.class, next(l));
		r.findViewById(R.id.register_lkxz).performClick();
		// The notice screen's visible text must mention both the registration notice and the
		// digits-and-letters password rule.
		String notice = texts(start(AllXzActivity.class, next(r)).getWindow().getDecorView());
		assertTrue(notice, notice.contains("旅客注册须知") && notice.contains("同时包含数字和字母"));
		String phone = newPhone();
		type(r, R.id.regist_et_phone, phone);
		// Appending X makes the captcha wrong, which must be refused before any SMS is sent.
		type(r, R.id.wndcaptcha_text, captcha(r) + "X");
		assertEquals("图片验证码输入错误，请重新输入", click(r, R.id.regist_send));
		String code = sendSms(r, R.id.regist_et_phone, R.id.regist_send, phone);
		// Appending a digit makes only the SMS code wrong while every other field is valid,
		// isolating the code check.
		fill(r, "abc12345", "abc12345", code + "1");
		assertEquals("验证码错误", click(r, R.id.regist_to_regist));
		type(r, R.id.regist_yzm, code);
		assertEquals("注册成功", click(r, R.id.regist_to_regist));
		assertEquals(LoginActivity.class.getName(), next(r).getComponent().getClassName());
		assertEquals("登录成功", login(phone, "abc12345"));
		// Registering the same phone again, even with the already used code, must be refused as a
		// duplicate user.
		RegistActivity again = start(RegistActivity.class, null);
		type(again, R.id.regist_et_phone, phone);
		fill(again, "abc12345", "abc12345", code);
		assertEquals("用户名已存在", click(again, R.id.regist_to_regist));
		// serverLog holds the requested URLs, so a request carrying the password as a query
		// parameter would show up here.
		assertFalse("passwords stay out of URLs", serverLog().contains("abc12345"));
	}

	@Test
	public void resetThePasswordAndLogInWithTheNewOne() throws IOException {
		String phone = newPhone();
		register(phone, "abc12345");
		LoginActivity l = start(LoginActivity.class, null);
		l.findViewById(R.id.login_zhmm).performClick();
		ZhmmActivity1 z = start(ZhmmActivity1.class, next(l));
		type(z, R.id.zhmm_yzm, sendSms(z, R.id.zhmm_et_phone, R.id.zhmm_send_yzm, phone));
		type(z, R.id.zhmm_et_pwd1, "abcdefgh");
		type(z, R.id.zhmm_et_pwd2, "abcdefgh");
		// abcdefgh has no digit, so the format rule rejects it before the two fields are compared.
		assertEquals("请输入8-20位的同时包含数字和字母密码", click(z, R.id.zhmm_submit));
		type(z, R.id.zhmm_et_pwd1, "xyz98765");
		// Only the first field changes here, leaving the second at abcdefgh, which gives the
		// mismatch message.
		assertEquals("两次密码输入不一致", click(z, R.id.zhmm_submit));
		type(z, R.id.zhmm_et_pwd2, "xyz98765");
		assertEquals("修改成功", click(z, R.id.zhmm_submit));
		assertTrue(z.isFinishing());
		assertEquals("登录成功", login(phone, "xyz98765"));
		// After the reset the old password must no longer work.
		assertEquals("用户名或密码错误", login(phone, "abc12345"));
		assertFalse("passwords stay out of URLs", serverLog().contains("xyz98765"));
	}

	@Test
	public void editTheProfileAndSeeItAfterTheNextAutoLogin() throws Exception {
		String phone = newPhone();
		register(phone, "abc12345");
		assertEquals("登录成功", login(phone, "abc12345"));
		Intent i = new Intent().putExtra("username", phone);
		MinePersonalInfActivity p = start(MinePersonalInfActivity.class, i);
		type(p, R.id.mine_per_inf_name, "王芳");
		type(p, R.id.mine_per_inf_sex, "女");
		type(p, R.id.mine_per_inf_email, "wf@app.example");
		type(p, R.id.mine_per_inf_sfz, "370202199003071234");
		// The rejected number differs from the accepted one only in its last character, the check
		// digit of an 18-character ID number.
		assertEquals("身份证无效，不是合法的身份证号码", click(p, R.id.mine_per_inf_save));
		// No new toast after half a second and an idle pass shows the invalid form sent no
		// request.
		int n = ShadowToast.shownToastCount();
		Thread.sleep(500);
		idle();
		assertEquals("no request, no reply", n, ShadowToast.shownToastCount());
		type(p, R.id.mine_per_inf_sfz, "370202199003071233");
		assertEquals("操作成功", click(p, R.id.mine_per_inf_save));
		assertTrue(p.isFinishing());
		Myshared s = new Myshared(app());
		// Removing the cached profile fields means the values seen next must come from the
		// automatic login MainActivity performs.
		for (String k : new String[] { "truename", "sex", "email", "IDcard" })
			s.removeData(k);
		start(MainActivity.class, null);
		waitFor(() -> s.getString("truename", "").equals("王芳"));
		String shown = texts(start(MinePersonalInfActivity.class, i).getWindow().getDecorView());
		// The reopened profile must show the saved sex, email and ID, so the server kept them.
		assertTrue(shown, shown.contains("女") && shown.contains("wf@app.example") && shown.contains("370202199003071233"));
	}

	@Test
	public void logOutAndMineShowsNotLoggedIn() {
		loginAs("13900000002", "tk13900000002b");
		ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity m = c.get();
		assertEquals("13900000002", text(m, R.id.mine_username));
		m.findViewById(R.id.mine_person_inf).performClick();
		MinePersonalInfActivity p = start(MinePersonalInfActivity.class, next(m));
		p.findViewById(R.id.mine_per_inf_quit).performClick();
		assertTrue(p.isFinishing());
		// After the quit button finishes the profile screen, cycling Mine must show the logged-out
		// label, with state "0" and an empty token.
		c.pause().stop().restart().start().resume();
		assertEquals("未登录", text(m, R.id.mine_username));
		assertEquals("0", new Myshared(app()).getString(Myshared.ISLOGINSTATE, ""));
		assertEquals("", new Myshared(app()).getString("token", ""));
	}
}
