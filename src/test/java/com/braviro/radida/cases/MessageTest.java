/*
 * Exercises the system, order and expert-change message lists and their detail screens, opened
 * both from a list and from a push intent, against the test server. readThroughList runs the
 * shared path: load a list, page once, tap a row, build the detail from the intent that was
 * started, wait for the server to hold the message as read, then pause and resume the list so it
 * reloads and shows the row as read. serverRead queries the read flag directly, and the change
 * tests reopen a message after answering it to check that the answer was kept. The offline tests
 * start a list with the server down and then drive refresh and load-more through ExpertTest.
 */
package com.braviro.radida.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.account.PasswordTest;
import com.braviro.radida.advice.ExpertTest;
import com.braviro.radida.activity.MsgOrderActivity;
import com.braviro.radida.activity.MsgOrderChangeActivity;
import com.braviro.radida.activity.MsgOrderChangeDetailActivity;
import com.braviro.radida.activity.MsgOrderDetailActivity;
import com.braviro.radida.activity.MsgSystemActivity;
import com.braviro.radida.activity.MsgSystemDetailActivity;
import com.braviro.radida.bean.MsgSystemBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.http.Urls;
import com.braviro.radida.patients.PatientTest;
import com.braviro.radida.pullrefresh.AbPullToRefreshView;
import com.braviro.radida.radidahz.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Before
	public void setUp() {
		TestServer.login();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int id, int rows) {
		ListView l = (ListView) a.findViewById(id);
		// At least rows, not exactly, since a list may already hold more than the test needs.
		TestServer.await(() -> l.getAdapter().getCount() >= rows);
		return l;
	}

	/**
	 * Inflates a fresh row for position and reads one text field from it.
	 */
	static String row(ListView l, int position, int id) {
		View v = l.getAdapter().getView(position, null, l);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the row of msgGid and returns the detail intent the list started. */
	static Intent tap(ListView l, Activity a, String msgGid) {
		// indexOf gives -1 for a message that is not loaded, so callers must have waited for its
		// row first.
		int i = indexOf(l, msgGid);
		l.performItemClick(null, i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens a list, pages on (nothing more), opens the detail, comes back: the row now shows 已读. */
	void readThroughList(Class<? extends Activity> listCls, String type, String msgGid, Class<? extends Activity> detailCls, Runnable showsDetail) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(listCls, new Intent().putExtra("type", type)).setup();
		// Waits for one row, and then the footer listener the activity implements asks for the
		// next page; these lists have no more rows, so the tapped row must still be found.
		ListView l = list(c.get(), R.id.list_msg_system, 1);
		((AbPullToRefreshView.OnFooterLoadListener) c.get()).onFooterLoad((AbPullToRefreshView) c.get().findViewById(R.id.mPullRefreshView));
		// The row must start unread, or the later read check would prove nothing.
		assertEquals("未读", row(l, indexOf(l, msgGid), R.id.msg_list_read));
		Intent i = tap(l, c.get(), msgGid);
		assertEquals(detailCls.getName(), i.getComponent().getClassName());
		// Kept in the detail field so the showsDetail lambda, written before this screen exists,
		// can reach it when it runs.
		detail = Robolectric.buildActivity(detailCls, i).setup().get();
		showsDetail.run();
		// Waiting for the server first makes sure the list's reload sees the new read flag.
		TestServer.await(() -> serverRead(msgGid, type));
		// Pausing and resuming triggers the list's reload in onResume, which is what refreshes the
		// read label.
		c.pause().resume();
		TestServer.await(() -> "已读".equals(row(l, indexOf(l, msgGid), R.id.msg_list_read)));
	}

	/**
	 * Set only inside readThroughList, just before showsDetail runs, and null until then.
	 */
	Activity detail;

	static int indexOf(ListView l, String gid) {
		// Matches by message id rather than by position; items of all three list kinds are
		// MsgSystemBean.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (gid.equals(((MsgSystemBean) l.getAdapter().getItem(i)).getMsgGid())) return i;
		return -1;
	}

	/** Asks the server whether it holds msgGid as read. */
	static boolean serverRead(String msgGid, String type) throws Exception {
		// Maps the list type to the server's msg_type: "system" gives "2", "order" gives "1", and
		// any other, such as "orderchange", gives "5".
		String t = type.equals("system") ? "2" : type.equals("order") ? "1" : "5";
		// Only the first 50 messages of page 1 are searched, so a message beyond them reads as
		// unread.
		JSONObject p = new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")).put("page", "1").put("count", "50").put("msg_type", t);
		JSONArray data = new JSONObject(TestServer.post(Urls.getMsgList, p)).getJSONArray("data");
		for (int i = 0; i < data.length(); i++)
			if (data.getJSONObject(i).getString("message_gid").equals(msgGid)) return "1".equals(data.getJSONObject(i).getString("is_read"));
		// A message that is not found counts as unread.
		return false;
	}

	@Test
	public void systemMessageReadFromList() throws Exception {
		readThroughList(MsgSystemActivity.class, "system", "m01", MsgSystemDetailActivity.class, () -> {
			assertEquals("欢迎使用", text(detail, R.id.msg_title));
			assertTrue(text(detail, R.id.msg_content).endsWith("您可以在线预约专家远程会诊。"));
		});
	}

	@Test
	public void orderMessageReadFromList() throws Exception {
		readThroughList(MsgOrderActivity.class, "order", "m03", MsgOrderDetailActivity.class,
				() -> assertEquals("患者姓名：张三", text(detail, R.id.msg_title)));
	}

	@Test
	public void changeMessageReadFromList() throws Exception {
		readThroughList(MsgOrderChangeActivity.class, "orderchange", "m04", MsgOrderChangeDetailActivity.class, () -> {
			assertEquals("新专家：黄静", text(detail, R.id.expert_name_new));
			assertEquals("同意并支付", text(detail, R.id.agree));
		});
	}

	@Test
	public void loadMoreShowsTheNextTenMessages() throws Exception {
		userWithTwelveOrders("13944440001");
		// Created only: onResume asks for the first page again, and that reply could land after the second page.
		MsgOrderActivity a = Robolectric.buildActivity(MsgOrderActivity.class, new Intent().putExtra("type", "order")).create().get();
		// The first page holds 10 of the 12 messages.
		ListView l = list(a, R.id.list_msg_system, 10);
		a.onFooterLoad(null);
		TestServer.await(() -> l.getAdapter().getCount() == 12);
		Set<String> gids = new HashSet<String>();
		// A set of the twelve ids catches a second page that repeated rows from the first, since
		// duplicates would leave fewer than 12.
		for (int i = 0; i < 12; i++) gids.add(((MsgSystemBean) l.getAdapter().getItem(i)).getMsgGid());
		assertEquals(12, gids.size());
	}

	/** Registers and logs in phone, with a patient and twelve orders (so twelve order messages). */
	static void userWithTwelveOrders(String phone) throws Exception {
		PasswordTest.newUser(phone, "abc123");
		TestServer.login(phone, "abc123");
		String contact = PatientTest.addOnServer("赵六");
		for (int i = 0; i < 12; i++)
			TestServer.post(Urls.addOrder, new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")).put("contact_gid", contact)
					.put("doctor_user_gid", "e11").put("price_type", "T"));
	}

	/** Opens a list with no network and the server down: the loading dialog closes. The network then comes back. */
	static Activity startOffline(Class<? extends Activity> cls, String type) throws Exception {
		Activity a = ExpertTest.offlineStart(() -> Robolectric.buildActivity(cls, new Intent().putExtra("type", type)).setup().get());
		// The loading dialog must be dismissed after the failed request rather than left spinning.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Pulls to refresh (rows show), then a load-more fails: both spinners settle and the failure is said. */
	static ListView refreshThenFailedMore(Activity a, int rows) throws Exception {
		ListView l = (ListView) a.findViewById(R.id.list_msg_system);
		ExpertTest.refreshThenFailedMore(a.findViewById(R.id.mPullRefreshView), l, rows);
		return l;
	}

	@Test
	public void systemListStartedOfflineLoadsLater() throws Exception {
		refreshThenFailedMore(startOffline(MsgSystemActivity.class, "system"), 2);
	}

	@Test
	public void changeListStartedOfflineLoadsLater() throws Exception {
		// The change list expects 5 rows after the refresh, where the system list expects 2.
		refreshThenFailedMore(startOffline(MsgOrderChangeActivity.class, "orderchange"), 5);
	}

	@Test
	public void orderListStartedOfflineLoadsLaterAndPagesOnAfterAFailure() throws Exception {
		Activity a = startOffline(MsgOrderActivity.class, "order");
		userWithTwelveOrders("13944440002");
		// The refresh shows only the first page, 10 of the new user's 12 order messages.
		ListView l = refreshThenFailedMore(a, 10);
		userWithTwelveOrders("13944440002"); // the restarted server holds the same account again
		// After a failed load-more, pulling up again must fetch the missing page, bringing the
		// list to all 12.
		ExpertTest.pullUp(a.findViewById(R.id.mPullRefreshView), l);
		list(a, R.id.list_msg_system, 12);
	}

	/**
	 * Builds the intent a push opens: msgType "push", with the message id inside the JSON under
	 * JPushInterface.EXTRA_EXTRA instead of the list's extras.
	 */
	static Intent push(Class<?> cls, String msgGid) throws Exception {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("msgType", "push")
				.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("message_gid", msgGid).toString());
	}

	@Test
	public void detailsOpenFromPush() throws Exception {
		Activity s = Robolectric.buildActivity(MsgSystemDetailActivity.class, push(MsgSystemDetailActivity.class, "m02")).setup().get();
		TestServer.await(() -> text(s, R.id.msg_title).equals("系统维护通知"));
		// Opening from a push must also mark the message read on the server.
		TestServer.await(() -> serverRead("m02", "system"));
		Activity o = Robolectric.buildActivity(MsgOrderDetailActivity.class, push(MsgOrderDetailActivity.class, "m07")).setup().get();
		TestServer.await(() -> text(o, R.id.msg_title).equals("患者姓名：张建国"));
		Activity c = Robolectric.buildActivity(MsgOrderChangeDetailActivity.class, push(MsgOrderChangeDetailActivity.class, "m06")).setup().get();
		TestServer.await(() -> text(c, R.id.expert_name_new).equals("新专家：徐磊"));
		// A move to a cheaper expert shows a negative price difference.
		assertEquals("差价：-40.0", text(c, R.id.price));
	}

	@Test
	public void changeOpenedFromPushIsAnswered() throws Exception {
		Activity c = Robolectric.buildActivity(MsgOrderChangeDetailActivity.class, push(MsgOrderChangeDetailActivity.class, "m08")).setup().get();
		// The refuse button is awaited because it shows only after the change's details arrive.
		TestServer.await(() -> c.findViewById(R.id.refuse).getVisibility() == View.VISIBLE);
		c.findViewById(R.id.refuse).performClick();
		// As elsewhere here, the negative button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The screen closes only after the server replies, so the toast and finishing are awaited
		// together.
		TestServer.await(() -> "订单已经处理".equals(ShadowToast.getTextOfLatestToast()) && c.isFinishing());
		Activity again = Robolectric.buildActivity(MsgOrderChangeDetailActivity.class, push(MsgOrderChangeDetailActivity.class, "m08")).setup().get();
		TestServer.await(() -> "您已拒绝专家变更，后续会有工作人员与您联系".equals(text(again, R.id.warn_tv)));
		assertEquals(View.GONE, again.findViewById(R.id.agree).getVisibility());
	}

	@Test
	public void agreeingWhileTheRefundFailsSaysSo() throws Exception {
		Activity d = openChange("m09");
		d.findViewById(R.id.agree).performClick();
		JSONObject q = new JSONObject().put("message_gid", "m09");
		// Polls the server until the change is recorded as answered, with result_type "1", before
		// the server is taken down.
		while (!"1".equals(new JSONObject(TestServer.post(Urls.getMsgListDetail, q)).getJSONObject("detail").getString("result_type")))
			Thread.sleep(20);
		Thread.sleep(300); // the change's reply reaches the app; the refund it then asks for finds the server down
		// With the server down, the app must report the network failure and keep the screen open.
		TestServer.offline(() -> {
			TestServer.await(() -> "网络不给力啊！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(d.isFinishing());
		});
	}

	static Activity openChange(String msgGid) throws Exception {
		Activity a = Robolectric.buildActivity(MsgOrderChangeActivity.class, new Intent().putExtra("type", "orderchange")).setup().get();
		// Waits for three change messages before tapping one.
		ListView l = list(a, R.id.list_msg_system, 3);
		return Robolectric.buildActivity(MsgOrderChangeDetailActivity.class, tap(l, a, msgGid)).setup().get();
	}

	@Test
	public void agreeingCheaperExpertRefundsDifference() throws Exception {
		Activity d = openChange("m06");
		assertEquals("差价：-40.0", text(d, R.id.price));
		d.findViewById(R.id.agree).performClick();
		// Agreeing to a cheaper expert ends with a refund toast and closes the screen.
		TestServer.await(() -> "订单已经处理,退款会在3个工作入内回退到您的账户".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isFinishing());
		Activity again = openChange("m06");
		assertEquals("您已同意更换专家，新专家已接诊此订单", text(again, R.id.warn_tv));
		assertEquals(View.GONE, again.findViewById(R.id.agree).getVisibility());
		JSONObject info = new JSONObject(TestServer.post(Urls.getMsgListDetail, new JSONObject().put("message_gid", "m06")));
		// The server stores the refund as 40.0, the size of the -40.0 difference shown earlier.
		assertEquals("40.0", info.getJSONObject("detail").getString("refund_money"));
	}

	@Test
	public void refusingChangeIsFinal() throws Exception {
		Activity d = openChange("m05");
		d.findViewById(R.id.refuse).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.await(() -> "订单已经处理".equals(ShadowToast.getTextOfLatestToast()) && d.isFinishing());
		Activity again = openChange("m05");
		assertEquals("您已拒绝专家变更，后续会有工作人员与您联系", text(again, R.id.warn_tv));
		// Once refused, the refuse button is hidden, so the change cannot be answered twice.
		assertEquals(View.GONE, again.findViewById(R.id.refuse).getVisibility());
	}
}
