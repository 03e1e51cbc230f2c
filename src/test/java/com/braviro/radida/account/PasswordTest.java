/*
 * Robolectric tests of the password and phone-change screens against the StubServer. newUser and
 * loginCode talk to the server directly for setup and checks, while fill drives
 * ForgetPwdActivity's fields as a user would. Each scenario uses its own phone numbers so accounts
 * do not collide between tests.
 */
package com.braviro.radida.account;

import static com.braviro.radida.account.RegisterLoginTest.awaitToast;
import static com.braviro.radida.account.RegisterLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.ChangePwdActivity;
import com.braviro.radida.activity.ForgetPwdActivity;
import com.braviro.radida.activity.RegisterActiviy;
import com.braviro.radida.common.SpiderMD5;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void setUp() {
		TestServer.get();
	}

	/** Registers a user on the server directly (setup only). */
	public static void newUser(String phone, String pwd) throws Exception {
		// Asks the server for a code with type "1", then submits registration using the code it
		// recorded for that phone, read back through lastCode.
		TestServer.post(Urls.getMsgCode, new JSONObject().put("phone", phone).put("type", "1"));
		TestServer.post(Urls.submitRegister, new JSONObject().put("phone", phone)
				.put("msg_code", TestServer.get().lastCode(phone)).put("password", SpiderMD5.MD5(pwd)));
	}

	static String loginCode(String phone, String pwd) throws Exception {
		JSONObject p = new JSONObject().put("phone", phone).put("password", SpiderMD5.MD5(pwd));
		// Returns only the reply's code field: the tests below expect "200" for a good login,
		// "414" for a wrong password and "404" for an unknown phone.
		return new JSONObject(TestServer.post(Urls.submitLogin, p)).getString("code");
	}

	private static Activity forget(String flag) {
		return Robolectric.buildActivity(ForgetPwdActivity.class, new Intent().putExtra("flag", flag)).setup().get();
	}

	/** Types the phone, asks for the code and types the one the server sent, then the password twice. */
	private static void fill(Activity a, String phone, String pwd) {
		type(a, R.id.forgetpwd_acount_et, phone);
		a.findViewById(R.id.forgetpwd_get_vcode).performClick();
		// Waits both for the server to record a code and for the button to show a countdown ending
		// in S, so the request has been answered before the code is typed.
		TestServer.await(() -> TestServer.get().lastCode(phone) != null
				&& ((TextView) a.findViewById(R.id.forgetpwd_get_vcode)).getText().toString().endsWith("S"));
		type(a, R.id.forgetpwd_code_et, TestServer.get().lastCode(phone));
		type(a, R.id.forgetpwd_pwd_et, pwd);
		type(a, R.id.forgetpwd_confirm_pwd_et, pwd);
	}

	@Test
	public void changedPasswordLogsInOldRefused() throws Exception {
		newUser("13922220001", "abc123");
		TestServer.login("13922220001", "abc123");
		Activity a = Robolectric.buildActivity(ChangePwdActivity.class, new Intent()).setup().get();
		type(a, R.id.old_pwd, "abc123");
		type(a, R.id.new_pwd, "xyz789");
		type(a, R.id.confirm_pwd, "xyz789");
		a.findViewById(R.id.change_pwd_submit_layout).performClick();
		awaitToast("修改密码成功");
		assertTrue(a.isFinishing());
		// Both passwords are checked against the server itself: the new one logs in with 200 and
		// the old one is refused with 414.
		assertEquals("200", loginCode("13922220001", "xyz789"));
		assertEquals("414", loginCode("13922220001", "abc123"));
	}

	@Test
	public void changePwdRefusals() {
		TestServer.login();
		Activity a = Robolectric.buildActivity(ChangePwdActivity.class, new Intent()).setup().get();
		// Fields are filled one at a time, so each click trips the next check in order. The first
		// four toasts come before any request, so they are read without waiting.
		int submit = R.id.change_pwd_submit_layout;
		type(a, R.id.old_pwd, "12");
		a.findViewById(submit).performClick();
		assertEquals("原密码格式不正确", ShadowToast.getTextOfLatestToast());
		type(a, R.id.old_pwd, "654321");
		a.findViewById(submit).performClick();
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.new_pwd, "12");
		a.findViewById(submit).performClick();
		assertEquals("新密码格式不正确", ShadowToast.getTextOfLatestToast());
		type(a, R.id.new_pwd, "abcdef");
		type(a, R.id.confirm_pwd, "abcdeg");
		a.findViewById(submit).performClick();
		assertEquals("两次输入的新密码不一样", ShadowToast.getTextOfLatestToast());
		type(a, R.id.confirm_pwd, "abcdef");
		a.findViewById(submit).performClick();
		// All fields now pass locally, so the request goes out; the typed old password is not the
		// logged-in user's, and the server refuses it.
		awaitToast("原密码错误");
		assertTrue(!a.isFinishing());
	}

	@Test
	public void forgetPwdResetsWithSmsCode() throws Exception {
		newUser("13922220002", "abc123");
		Activity a = forget("forgetPwd");
		assertEquals("忘记密码", ((TextView) a.findViewById(R.id.title)).getText().toString());
		fill(a, "13922220002", "new456");
		a.findViewById(R.id.forgetpwd_submit_layout).performClick();
		awaitToast("修改成功");
		assertTrue(a.isFinishing());
		assertEquals("200", loginCode("13922220002", "new456"));
	}

	@Test
	public void changePhoneMovesAccount() throws Exception {
		newUser("13922220003", "abc123");
		TestServer.login("13922220003", "abc123");
		Activity a = forget("changePhone");
		assertEquals("修改手机号", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// The code is requested and typed for the new number, while the saved session still
		// belongs to the old one.
		fill(a, "13922220004", "abc123");
		a.findViewById(R.id.forgetpwd_submit_layout).performClick();
		awaitToast("修改成功");
		assertEquals("200", loginCode("13922220004", "abc123"));
		// After the move, the old number is unknown to the server (404), not merely refused for
		// its password (414).
		assertEquals("404", loginCode("13922220003", "abc123"));
	}

	@Test
	public void forgetPwdRefusals() {
		Activity a = forget("forgetPwd");
		type(a, R.id.forgetpwd_acount_et, "123");
		a.findViewById(R.id.forgetpwd_get_vcode).performClick();
		assertEquals(a.getString(R.string.warn_phone_error), ShadowToast.getTextOfLatestToast());
		type(a, R.id.forgetpwd_acount_et, "13800138000");
		a.findViewById(R.id.forgetpwd_submit_layout).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// The mismatch check runs before any request; only the final click is sent, and the server
		// refuses the made-up code.
		type(a, R.id.forgetpwd_code_et, "000000x");
		type(a, R.id.forgetpwd_pwd_et, "abc123");
		type(a, R.id.forgetpwd_confirm_pwd_et, "abc124");
		a.findViewById(R.id.forgetpwd_submit_layout).performClick();
		assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());
		type(a, R.id.forgetpwd_confirm_pwd_et, "abc123");
		a.findViewById(R.id.forgetpwd_submit_layout).performClick();
		awaitToast("验证码错误");
	}

	@Test
	public void incomingSmsFillsCode() {
		Robolectric.setupContentProvider(Sms.class, "sms");
		Activity a = forget("forgetPwd");
		// Only a change notification is sent; the test then waits until the screen has read the
		// provider and put the code from the message into its code field.
		a.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		TestServer.await(() -> "482913".equals(((EditText) a.findViewById(R.id.forgetpwd_code_et)).getText().toString()));
		Activity r = Robolectric.buildActivity(RegisterActiviy.class).setup().get();
		r.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		TestServer.await(() -> "482913".equals(((EditText) r.findViewById(R.id.register_code_et)).getText().toString()));
	}

	/** The phone's SMS store holding one message with a code. */
	public static class Sms extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores the URI, projection, selection and sort, and always returns one row with a
			// single body column; the other operations change nothing.
			MatrixCursor c = new MatrixCursor(new String[] { "body" });
			c.addRow(new Object[] { "【远程会诊】您的验证码为482913，2分钟内有效。" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
