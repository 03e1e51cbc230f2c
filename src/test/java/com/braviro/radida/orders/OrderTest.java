/*
 * Covers the order list, the report and its preview, rating an expert, and paying for an expert
 * change with a card, all against the test server. Tests log in as they need, ask the server for
 * its own order count to know what the list should reach, and wait for replies before asserting.
 * Paying for a change spans two activities: the replenishment screen starts the card picker, whose
 * result the test hands back by hand before paying. The card chosen decides whether the flow ends
 * on the main screen or on the pay screen.
 */
package com.braviro.radida.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.MyCardActivity;
import com.braviro.radida.activity.MyOrderActivity;
import com.braviro.radida.activity.MyOrderCommitExpertActivity;
import com.braviro.radida.activity.MyOrderReplenishmentActivity;
import com.braviro.radida.activity.MyOrderReportInfoActivity;
import com.braviro.radida.activity.PayActivity;
import com.braviro.radida.activity.ReportPreviewActivity;
import com.braviro.radida.advice.ExpertTest;
import com.braviro.radida.bean.MyOrderBean;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	// Second seeded user: patient c71, cards k71 (100) and k72 (5), orders o71 to o81, expert changes x71 and x72 (+20 each).
	static final String LI_PHONE = "13700000007";

	@Before
	public void setUp() {
		// Only makes sure the server is up; each test logs in as the user it needs, or not at all.
		TestServer.get();
	}

	static void awaitToast(final String text) {
		TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static int serverOrderCount(String uid) throws Exception {
		// Asks for up to 100 orders on page 1, so the count is the user's full total while it
		// stays under that.
		JSONObject p = new JSONObject().put("user_gid", uid).put("page", "1").put("count", "100");
		return new JSONObject(TestServer.post(Urls.getOrderList, p)).getJSONArray("data").length();
	}

	@Test
	public void listsTheLoggedInUsersOrders() throws Exception {
		TestServer.login();
		int n = serverOrderCount(SharePCache.loadStringCach("uid"));
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_order);
		// The first page holds at most 10 rows: 3 orders show 3, and 25 show 10. The n > 0 check
		// keeps an empty account from passing.
		TestServer.await(() -> list.getAdapter().getCount() == Math.min(n, 10) && n > 0);
		boolean seen = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Looks for the order code anywhere on the first page, since its position depends on
			// the server's ordering.
			seen |= "RD20240310001".equals(((MyOrderBean) list.getAdapter().getItem(i)).getOrderCode());
		}
		assertTrue(seen);
	}

	@Test
	public void pagesAppendAndRefreshStartsOver() throws Exception {
		TestServer.login(LI_PHONE, "123456");
		final int n = serverOrderCount(SharePCache.loadStringCach("uid"));
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_order);
		TestServer.await(() -> list.getAdapter().getCount() == 10);
		a.onFooterLoad(null);
		// Load-more appends the second page, so with 11 orders the list goes from 10 to 11.
		TestServer.await(() -> list.getAdapter().getCount() == Math.min(n, 20));
		a.onHeaderRefresh(null);
		// A header refresh replaces the rows with the first page, dropping back to 10 rather than
		// adding to them.
		TestServer.await(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void listStartedOfflineShowsTheCacheAndPagesOnAfterAFailedLoadMore() throws Exception {
		TestServer.login(LI_PHONE, "123456");
		// This online load stores the first page, which the offline start relies on.
		MyOrderActivity on = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
		TestServer.await(() -> ((ListView) on.findViewById(R.id.list_order)).getCount() == 10);
		MyOrderActivity a = ExpertTest.offlineStart(() -> Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get());
		final ListView list = (ListView) a.findViewById(R.id.list_order);
		assertEquals(10, list.getCount()); // the cached first page
		ExpertTest.refreshThenFailedMore(a.findViewById(R.id.mPullRefreshView), list, 10);
		final int n = serverOrderCount(SharePCache.loadStringCach("uid"));
		ExpertTest.pullUp(a.findViewById(R.id.mPullRefreshView), list);
		// Paging on after the failed load-more must reach the server's full count, and n > 10
		// makes sure a second page was needed.
		TestServer.await(() -> list.getCount() == n && n > 10);
	}

	@Test
	public void reportThatFailsToLoadSaysSoAndOpensNoPreview() throws Exception {
		TestServer.offline(() -> {
			Activity a = Robolectric.buildActivity(MyOrderReportInfoActivity.class, new Intent().putExtra("orderCode", "RD20240310001")).setup().get();
			awaitToast("网络不给力啊！");
			// With no report loaded, the preview button starts nothing.
			a.findViewById(R.id.preview).performClick();
			assertEquals(null, shadowOf(a).getNextStartedActivity());
		});
	}

	@Test
	public void reportOpensItsPreview() {
		Intent in = new Intent().putExtra("orderCode", "RD20240310001");
		Activity a = Robolectric.buildActivity(MyOrderReportInfoActivity.class, in).setup().get();
		final TextView name = (TextView) a.findViewById(R.id.report_info_name);
		TestServer.await(() -> "张三".equals(name.getText().toString()));
		assertEquals("男", ((TextView) a.findViewById(R.id.report_info_sex)).getText().toString());
		a.findViewById(R.id.preview).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ReportPreviewActivity.class.getName(), next.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(ReportPreviewActivity.class, next).setup().get();
		String url = shadowOf((android.webkit.WebView) p.findViewById(R.id.webview)).getLastLoadedUrl();
		// The preview passes the report to the web page as Base64-encoded JSON in the params query
		// parameter.
		assertTrue(url, url.startsWith(Urls.getReportPriviewH5 + "?params="));
		// java.util.Base64's basic decoder is used here, so the value must be standard Base64, not
		// the URL-safe alphabet.
		String json = new String(Base64.getDecoder().decode(android.net.Uri.parse(url).getQueryParameter("params")));
		assertTrue(json, json.contains("\"pat_name\":\"张三\"") && json.contains("\"gender\":\"男\"")
				&& json.contains("\"request_time\":\"2024-03-10\"") && json.contains("\"expert_name\":\"王建华\""));
	}

	@Test
	public void ratingIsSentOnceAndMissingPartsAreRefused() throws Exception {
		Intent in = new Intent().putExtra("orderGid", "o71");
		Activity a = Robolectric.buildActivity(MyOrderCommitExpertActivity.class, in).setup().get();
		// The text is checked before the score, so an empty form is refused for its missing text
		// first.
		a.findViewById(R.id.commit_submit).performClick();
		assertEquals("请输入您对该专家的评价，谢谢！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.commit_content)).setText("很耐心");
		a.findViewById(R.id.commit_submit).performClick();
		assertEquals("请您为该专家打分，谢谢！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.score_four).performClick();
		// A failed submit must leave the screen open with its input, so the same activity can
		// submit again below.
		TestServer.offline(() -> {
			a.findViewById(R.id.commit_submit).performClick();
			awaitToast("网络不给力啊！");
		});
		assertFalse(a.isFinishing());
		a.findViewById(R.id.commit_submit).performClick();
		awaitToast("评论成功");
		assertTrue(a.isFinishing());

		// A new screen on the same order is refused by the server, which keeps the first rating.
		Activity again = Robolectric.buildActivity(MyOrderCommitExpertActivity.class, in).setup().get();
		((EditText) again.findViewById(R.id.commit_content)).setText("再评一次");
		again.findViewById(R.id.score_five).performClick();
		again.findViewById(R.id.commit_submit).performClick();
		awaitToast("您已经评价过了，不可以重复评价哦！");
		assertFalse(again.isFinishing());
	}

	/** Opens the top-up for change xGid (20 owed), picks card row cardRow in MyCardActivity and pays. */
	static Activity topUp(String xGid, int cardRow) {
		TestServer.login(LI_PHONE, "123456");
		// needAccount is the 20.0 owed, from which the chosen card's balance is taken.
		Intent in = new Intent().putExtra("msgGid", "m").putExtra("mExpertChangeGid", xGid).putExtra("needAccount", 20.0);
		Activity a = Robolectric.buildActivity(MyOrderReplenishmentActivity.class, in).setup().get();
		a.findViewById(R.id.select_card_layout).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class, pick).setup().get();
		final ListView list = (ListView) cards.findViewById(R.id.list_card);
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(cardRow, null, list), cardRow, cardRow);
		// Choosing a card finishes the picker with a result.
		assertTrue(cards.isFinishing());
		// The two activities were built separately, so the picker's result code and intent are
		// handed back to the replenishment screen by hand.
		shadowOf(a).receiveResult(pick, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
		a.findViewById(R.id.pay_go_layout).performClick();
		return a;
	}

	@Test
	public void cardCoveringAllGoesBackToMain() {
		Activity a = topUp("x71", 0);
		// The card on row 0 covers all 20 owed, leaving 0.0 to pay.
		assertEquals("0.0元", ((TextView) a.findViewById(R.id.waiting_pay_tv)).getText().toString());
		// With nothing left to pay, the change is settled directly and the app returns to
		// MainActivity.
		awaitToast("订单已经处理");
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restLeftToPayOpensPay() {
		Activity a = topUp("x72", 1);
		// Row 1's card covers 5 of the 20, leaving 20 - 5 = 15.0 to pay.
		assertEquals("15.0元", ((TextView) a.findViewById(R.id.waiting_pay_tv)).getText().toString());
		// The pay screen starts only after the server replies, hence the wait.
		TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// An order code starting with "RD" is cached for the pay screen to use.
		assertTrue(SharePCache.loadStringCach("orderCode").startsWith("RD"));
		// a top-up has no order reply to take its amount from, so the pay screen leaves the line out
		Activity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		assertEquals(View.GONE, pay.findViewById(R.id.pay_amount).getVisibility());
	}
}
