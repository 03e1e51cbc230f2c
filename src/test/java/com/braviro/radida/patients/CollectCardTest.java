/*
 * Tests the collected-experts list and the card list for a logged-in user against TestServer.
 * setUp logs in, clears that user's collection on the server and then collects e01, e02 and e03 in
 * that order, so every test starts with exactly three entries in an order the assertions depend
 * on. The helpers build request bodies from the saved uid, read lists straight back from the
 * server, wait for the on-screen list to reach a count, and press the confirming button of the
 * latest dialog. The offline tests pass the refresh and load-more sequence to ExpertTest's shared
 * helpers.
 */
package com.braviro.radida.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.ExpertHomeActivity;
import com.braviro.radida.activity.MyCardActivity;
import com.braviro.radida.activity.MyCollectActivity;
import com.braviro.radida.activity.StartAdviceActivity;
import com.braviro.radida.advice.ExpertTest;
import com.braviro.radida.bean.ExpertListBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectCardTest {

	// the second seeded user, whose collection no other test uses
	@Before
	public void setUp() throws Exception {
		TestServer.get();
		TestServer.login("13700000007", "123456");
		// Clearing first keeps repeated runs from stacking duplicates on top of what an earlier
		// test left behind.
		TestServer.post(Urls.deleteAllCollect, user());
		for (String e : new String[] {"e01", "e02", "e03"}) {
			TestServer.post(Urls.addCollect, user().put("doctor_gid", e));
		}
	}

	/**
	 * Builds a new body on every call, so a doctor_gid put into one request never leaks into the
	 * next. Page 1 with count 100 asks for the whole list at once.
	 */
	static JSONObject user() throws Exception {
		return new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")).put("page", "1").put("count", "100");
	}

	static JSONArray serverList(String url) throws Exception {
		return new JSONObject(TestServer.post(url, user())).getJSONArray("data");
	}

	static ListView collectList(MyCollectActivity a, int n) {
		final ListView lv = (ListView) a.findViewById(R.id.list_collect);
		// Waits for the adapter count to reach n, because the list fills asynchronously after the
		// screen starts.
		TestServer.await(() -> lv.getCount() == n);
		return lv;
	}

	static void confirm() {
		// In these dialogs the negative button is the one that confirms. Idling runs the click's
		// posted work before the caller checks any result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void collectionListsTheExpertsAndATapOpensOne() {
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class, new Intent()).setup().get();
		ListView lv = collectList(a, 3);
		// Row 1 is e02 because setUp collected e01, e02 and e03 in that order.
		ExpertListBean b = (ExpertListBean) lv.getItemAtPosition(1);
		assertEquals("e02", b.getExpertId());
		lv.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExpertHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("e02", next.getStringExtra("expertId"));
		assertEquals("李秀英", next.getStringExtra("expertName"));
		assertEquals("北京大学第一医院", next.getStringExtra("expertHospital"));
		assertEquals(b.getExpertHeadImg(), next.getStringExtra("expertHead"));
	}

	@Test
	public void longPressRemovesOneExpert() throws Exception {
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class, new Intent()).setup().get();
		final ListView lv = collectList(a, 3);
		// Calls the long-click listener directly. It must return true, meaning the press was
		// consumed, and it opens the confirming dialog.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1));
		confirm();
		TestServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getCount() == 2);
		// Once e02 is removed, e03 moves up to row 1, both on screen and in the server's list.
		assertEquals("e03", ((ExpertListBean) lv.getItemAtPosition(1)).getExpertId());
		JSONArray left = serverList(Urls.getCollectList);
		assertEquals(2, left.length());
		assertEquals("e03", left.getJSONObject(1).getString("doctor_gid"));
	}

	@Test
	public void deleteIconClearsTheCollection() throws Exception {
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class, new Intent()).setup().get();
		collectList(a, 3);
		a.findViewById(R.id.my_collect_delete).performClick();
		confirm();
		// Clearing everything also finishes the screen, and the server's list must then be empty.
		TestServer.await(() -> "您的收藏已经全部清空".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		assertEquals(0, serverList(Urls.getCollectList).length());
	}

	static void collectAll() throws Exception {
		for (int e = 1; e <= 12; e++) {
			// String.format("e%02d", 7) gives "e07", so this walks e01 to e12.
			TestServer.post(Urls.addCollect, user().put("doctor_gid", String.format("e%02d", e)));
		}
	}

	@Test
	public void collectionStartedOfflineRefreshesAndPagesAfterAFailedLoadMore() throws Exception {
		MyCollectActivity a = ExpertTest.offlineStart(() -> Robolectric.buildActivity(MyCollectActivity.class, new Intent()).setup().get());
		ListView lv = (ListView) a.findViewById(R.id.list_collect);
		// The screen was built while offline, so the twelve collections are added only afterwards.
		// The refresh then has something to list, and refreshThenFailedMore waits for 10 rows.
		collectAll();
		ExpertTest.refreshThenFailedMore(a.findViewById(R.id.mPullRefreshView), lv, 10);
		collectAll(); // the restarted server holds no collection
		ExpertTest.pullUp(a.findViewById(R.id.mPullRefreshView), lv);
		// After the second load-more succeeds, all 12 collections are shown.
		collectList(a, 12);
	}

	@Test
	public void cardsStartedOfflineRefreshAndEndAFailedLoadMore() throws Exception {
		MyCardActivity a = ExpertTest.offlineStart(() -> Robolectric.buildActivity(MyCardActivity.class, new Intent()).setup().get());
		ExpertTest.refreshThenFailedMore(a.findViewById(R.id.mPullRefreshView), (ListView) a.findViewById(R.id.list_card), 2);
	}

	@Test
	public void aTappedCardHandsItsIdAndAmountBack() throws Exception {
		JSONArray cards = serverList(Urls.getCardList);
		MyCardActivity a = Robolectric.buildActivity(MyCardActivity.class, new Intent()).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.list_card);
		// At least two cards are needed so that row 1 exists, and the screen must show as many as
		// the server returns.
		TestServer.await(() -> lv.getCount() == cards.length() && cards.length() > 1);
		lv.performItemClick(null, 1, 1);
		assertTrue(a.isFinishing());
		// Picking a card finishes the screen with result code 12. The result intent targets
		// StartAdviceActivity and carries the card's deed_gid and deed_money as cardId and
		// cardAccount.
		assertEquals(12, shadowOf(a).getResultCode());
		Intent back = shadowOf(a).getResultIntent();
		assertEquals(StartAdviceActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(cards.getJSONObject(1).getString("deed_gid"), back.getStringExtra("cardId"));
		assertEquals(cards.getJSONObject(1).getString("deed_money"), back.getStringExtra("cardAccount"));
	}
}
