/*
 * Robolectric tests of registration, login and the login screen's exit dialog against the
 * StubServer. The static helpers type, awaitToast, register and login are shared with the other
 * account tests. register waits for each server reply, while login only clicks submit and leaves
 * the waiting to its caller.
 */
package com.braviro.radida.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.LoginActivity;
import com.braviro.radida.activity.RegisterActiviy;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

	@Before
	public void setUp() {
		TestServer.get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void awaitToast(final String text) {
		// Only the latest toast is compared, so an earlier matching toast followed by another one
		// would not satisfy the wait.
		TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Registers phone/pwd through RegisterActiviy: asks the code, types it, submits. */
	static void register(String phone, String pwd) {
		Activity a = Robolectric.buildActivity(RegisterActiviy.class, new Intent()).setup().get();
		type(a, R.id.register_acount_et, phone);
		a.findViewById(R.id.register_get_vcode).performClick();
		awaitToast("验证码已经发送到您的手机");
		// Uses the code the server recorded for the phone, so the test needs no SMS.
		type(a, R.id.register_code_et, TestServer.get().lastCode(phone));
		type(a, R.id.register_pwd_et, pwd);
		type(a, R.id.register_confirm_pwd_et, pwd);
		a.findViewById(R.id.register_submit_layout).performClick();
		awaitToast("注册成功");
		assertTrue(a.isFinishing());
	}

	static Activity login(String phone, String pwd) {
		Activity a = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		type(a, R.id.login_acount_et, phone);
		type(a, R.id.login_pwd_et, pwd);
		a.findViewById(R.id.login_submit).performClick();
		return a;
	}

	@Test
	public void getCodeCountsDown() {
		Activity a = Robolectric.buildActivity(RegisterActiviy.class, new Intent()).setup().get();
		type(a, R.id.register_acount_et, "13911110001");
		TextView get = (TextView) a.findViewById(R.id.register_get_vcode);
		get.performClick();
		awaitToast("验证码已经发送到您的手机");
		assertNotNull(TestServer.get().lastCode("13911110001"));
		// The countdown shows digits followed by S, and the button stops taking clicks while it
		// runs.
		TestServer.await(() -> get.getText().toString().matches("\\d+S") && !get.isClickable());
	}

	@Test
	public void registeredUserLogsIn() {
		register("13911110002", "abc123");
		final Activity a = login("13911110002", "abc123");
		// A non-empty uid marks the login reply as handled; loadStringCach gives an empty string
		// for an unsaved key, as loginRefusals also relies on.
		TestServer.await(() -> !SharePCache.loadStringCach("uid").isEmpty());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!SharePCache.loadStringCach("sid").isEmpty());
		assertEquals("13911110002", SharePCache.loadStringCach("userPhone"));
		// getNextStartedActivity reports the intent the activity started, here the move to the
		// home screen.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerRefusesBadInput() {
		Activity a = Robolectric.buildActivity(RegisterActiviy.class, new Intent()).setup().get();
		type(a, R.id.register_acount_et, "1391111");
		type(a, R.id.register_code_et, "123456");
		// Submit with a seven-digit phone is refused locally before the password fields are
		// checked.
		a.findViewById(R.id.register_submit_layout).performClick();
		assertEquals(a.getString(R.string.warn_phone_error), ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_acount_et, "13911110003");
		a.findViewById(R.id.register_submit_layout).performClick();
		// With a valid phone and no password, the next local check is the password length.
		assertEquals(a.getString(R.string.warn_password_length), ShadowToast.getTextOfLatestToast());
		// a taken phone is refused by the server when asking the code
		type(a, R.id.register_acount_et, "13800138000");
		a.findViewById(R.id.register_get_vcode).performClick();
		awaitToast("该手机号已注册");
	}

	@Test
	public void loginRefusals() {
		Activity a = login("13800138000", "wrong1");
		// A wrong password for an existing phone is a server refusal, so nothing is saved and the
		// screen stays open.
		awaitToast("密码错误");
		assertEquals("", SharePCache.loadStringCach("uid"));
		assertTrue(!a.isFinishing());
		// The remaining checks are local: a ten-digit number starting with 2, then an empty
		// password.
		type(a, R.id.login_acount_et, "2380013800");
		a.findViewById(R.id.login_submit).performClick();
		assertEquals(a.getString(R.string.warn_phone_error), ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_acount_et, "13800138000");
		type(a, R.id.login_pwd_et, "");
		a.findViewById(R.id.login_submit).performClick();
		assertEquals(a.getString(R.string.warn_password_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backShowsExitDialog() {
		Activity a = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		// onKeyDown returning true means the back key was consumed instead of closing the screen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("您确定不登陆了吗？", shadowOf(d).getMessage().toString());
		assertTrue(!a.isFinishing());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定: leaves, without opening the login again
		// Idling runs the posted click and dismissal work, so the finish becomes visible.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedLoginClosesTheLoadingAndSaysSo() throws Exception {
		// The server is stopped, so the login request fails; the loading dialog must then be
		// dismissed and the screen must stay open.
		TestServer.offline(() -> {
			Activity a = login("13800138000", "123456");
			awaitToast("网络不给力啊！");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(a.isFinishing());
		});
	}
}
