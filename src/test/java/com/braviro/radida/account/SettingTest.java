/*
 * Robolectric tests of the settings screens: where each settings row navigates, cache clearing
 * behind a confirmation dialog, logout, feedback, the about page and the help page. click performs
 * a tap and returns the intent that tap started. Tests that need a session log in through
 * TestServer first.
 */
package com.braviro.radida.account;

import static com.braviro.radida.account.RegisterLoginTest.awaitToast;
import static com.braviro.radida.account.RegisterLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.Util.FileUtil;
import com.braviro.radida.activity.AboutUsActivity;
import com.braviro.radida.activity.ChangePwdActivity;
import com.braviro.radida.activity.FeedBackActivity;
import com.braviro.radida.activity.ForgetPwdActivity;
import com.braviro.radida.activity.HelpCenterActivity;
import com.braviro.radida.activity.SettingActivity;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		TestServer.get();
	}

	private static Activity start(Class<? extends Activity> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the recorded queue, so each click's intent
		// is read before the next click is made.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreens() {
		Activity a = start(SettingActivity.class, new Intent());
		assertEquals(ChangePwdActivity.class.getName(), click(a, R.id.set_update_pwd_layout).getComponent().getClassName());
		Intent phone = click(a, R.id.set_update_phone_layout);
		assertEquals(ForgetPwdActivity.class.getName(), phone.getComponent().getClassName());
		// The phone-change row reuses ForgetPwdActivity, told apart by the flag extra.
		assertEquals("changePhone", phone.getStringExtra("flag"));
		Intent help = click(a, R.id.set_help_center_layout);
		assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("1", help.getStringExtra("toFlag"));
		assertEquals(FeedBackActivity.class.getName(), click(a, R.id.set_feedback_layout).getComponent().getClassName());
		assertEquals(AboutUsActivity.class.getName(), click(a, R.id.set_abount_us_layout).getComponent().getClassName());
		Intent tel = click(a, R.id.set_server_tel_layout);
		// This is a direct call intent with a tel: URI as its data, not a dial screen.
		assertEquals(Intent.ACTION_CALL, tel.getAction());
		assertEquals("tel:400-000-0000", tel.getDataString());
		a.findViewById(R.id.set_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void cacheIsClearedOnlyAfterYes() throws Exception {
		// An empty file in the app's cache directory serves as the cache to be cleared; its
		// existence is checked after each answer.
		File kept = new File(FileUtil.getCacheDir(), "pic.jpg");
		kept.getParentFile().mkdirs();
		new FileOutputStream(kept).close();
		Activity a = start(SettingActivity.class, new Intent());
		a.findViewById(R.id.set_clean_cache_layout).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(kept.exists());
		// The negative button leaves the file in place, so only the positive one deletes it; the
		// looper is idled because the dialog's click handling is posted.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(kept.exists());
		a.findViewById(R.id.set_clean_cache_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A positive answer deletes the file and resets the shown cache size to 0.0KB.
		assertTrue(!kept.exists());
		assertEquals("0.0KB", ((TextView) a.findViewById(R.id.cache)).getText().toString());
	}

	@Test
	public void logoutEndsSession() throws Exception {
		TestServer.login();
		String sid = SharePCache.loadStringCach("sid");
		// Sets a JPush alias first, with a no-op callback, so that logout can be seen clearing it
		// through JPushInterface.sAlias.
		JPushInterface.setAlias(RuntimeEnvironment.getApplication(), SharePCache.loadStringCach("uid"), (i, s, set) -> { });
		Activity a = start(SettingActivity.class, new Intent());
		a.findViewById(R.id.exit_submit_layout).performClick();
		// On this dialog, the negative button is the one that confirms logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitToast("您已经退出登录");
		assertEquals("", SharePCache.loadStringCach("uid"));
		assertEquals("", SharePCache.loadStringCach("sid"));
		assertEquals("", JPushInterface.sAlias);
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in the task are
		// closed when it is brought forward.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The old sid is sent straight to the server afterwards and refused with 404, showing the
		// session also ended on the server.
		assertEquals("404", new JSONObject(TestServer.post(Urls.getUserInfo, new JSONObject().put("sid", sid))).getString("code"));
	}

	@Test
	public void feedBackIsSent() {
		TestServer.login();
		Activity a = start(FeedBackActivity.class, new Intent());
		a.findViewById(R.id.feedback_submit).performClick();
		// Empty feedback is refused locally; the typed text is then sent and confirmed by the
		// server's reply.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.feedback_content, "预约很方便");
		a.findViewById(R.id.feedback_submit).performClick();
		awaitToast("感谢您的反馈");
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutUsShowsVersion() {
		Activity a = start(AboutUsActivity.class, new Intent());
		assertEquals("版本号：1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
		a.findViewById(R.id.about_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpCenterLoadsPageForFlag() {
		Activity a = start(HelpCenterActivity.class, new Intent().putExtra("toFlag", "1"));
		assertEquals("帮助中心", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// toFlag "1" loads the help page under the server's base URL, the same one TestServer
		// published in radida.server.
		assertEquals(System.getProperty("radida.server") + "/h5/protocol/help.html", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		String report = TestServer.get().url() + "/report/index.html";
		// toFlag "3" loads whatever URL the qcUrl extra carries and changes the title.
		a = start(HelpCenterActivity.class, new Intent().putExtra("toFlag", "3").putExtra("qcUrl", report));
		assertEquals("我的报告单", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(report, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		a.findViewById(R.id.help_center_back).performClick();
		assertTrue(a.isFinishing());
	}
}
