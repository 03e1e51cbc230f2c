/*
 * Robolectric tests of expert search, the expert home page and the all-comments page, plus public
 * helpers that the other test classes reuse. Every test builds a screen, drives it with clicks or
 * synthetic touch drags on its AbPullToRefreshView, then polls TestServer for the list count, text
 * or toast it expects. Server state is read back directly through server() and compared with what
 * the screen shows. settle() pumps the main looper for about a second so that overlapping replies
 * land before the next check. offlineStart() and refreshThenFailedMore() start a screen, or run a
 * load-more, while both the network and the server are down, then check that paging still works
 * once they are back.
 */
package com.braviro.radida.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.ExpertCommentAllActivity;
import com.braviro.radida.activity.ExpertHomeActivity;
import com.braviro.radida.activity.MyCollectActivity;
import com.braviro.radida.activity.SearchActivity;
import com.braviro.radida.activity.StartAdviceActivity;
import com.braviro.radida.bean.ExpertListBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.http.Urls;
import com.braviro.radida.pullrefresh.AbPullToRefreshView;
import com.braviro.radida.radidahz.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ExpertTest {

	/**
	 * Runs before every test so TestServer is set up before any screen sends a request.
	 */
	@Before
	public void setUp() {
		TestServer.get();
	}

	/**
	 * Builds the extras ExpertHomeActivity and ExpertCommentAllActivity read; the head URL is left
	 * empty.
	 */
	static Intent expert(String id, String name, String hospital) {
		return new Intent().putExtra("expertId", id).putExtra("expertHead", "").putExtra("expertName", name).putExtra("expertHospital", hospital);
	}

	/**
	 * Posts straight to the server with the expert id and the cached uid, so it needs a prior
	 * login; the parsed reply is the server's view to compare with the screen.
	 */
	static JSONObject server(String url, String id) throws Exception {
		return new JSONObject(TestServer.post(url, new JSONObject().put("doctor_gid", id).put("user_gid", SharePCache.loadStringCach("uid"))));
	}

	/** Lets every reply still on the way be handled (a page sends several requests at once). */
	public static void settle() throws InterruptedException {
		// Forty rounds of idling the main looper and sleeping 25 ms give background replies about
		// one second of real time to post their callbacks, which are run on each idle.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/**
	 * Reads the resource id the view's drawable was created from, so icon states can be compared
	 * against R.mipmap ids.
	 */
	static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Drags the list up past its footer at the list's bottom, as a finger does. */
	public static void pullUp(View pull, ListView list) {
		// Scrolls to the last row first, so the drag happens while the list sits at its bottom.
		list.setSelection(list.getCount() - 1);
		// Starts 20 px above the pull view's bottom edge and moves upward (dir -1).
		drag(pull, pull.getHeight() - 20, -1);
	}

	/** Drags the list down past its header at the list's top. */
	static void pullDown(View pull, ListView list) {
		list.setSelection(0);
		drag(pull, 20, 1);
	}

	private static void drag(View pull, float y, int dir) {
		// Advancing the looper by 100 ms lets the scroll from setSelection take effect before the
		// touches arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		// DOWN, two MOVEs and UP, 50 ms apart; for a pull-up on a view of height h the y values
		// are h-20, h-80, h-720 and h-720, so the finger lifts where the last move ended.
		int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] ys = {y, y + dir * 60, y + dir * 700, y + dir * 700};
		for (int i = 0; i < acts.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, acts[i], x, ys[i], 0));
		}
	}

	/** True when neither the refresh header nor the load-more footer is busy. */
	static boolean idle(View pull) {
		// The second child of the header and of the footer is the status label; any text other
		// than these two idle labels means a refresh or load is still running or showing its
		// outcome.
		AbPullToRefreshView p = (AbPullToRefreshView) pull;
		return "下拉刷新".equals(((TextView) p.getHeaderView().getChildAt(1)).getText().toString())
				&& "上拉加载更多".equals(((TextView) p.getFooterView().getChildAt(1)).getText().toString());
	}

	/** Starts a screen with the network off and the server down; both are back afterwards. */
	public static <T> T offlineStart(Supplier<T> start) throws Exception {
		// Keeps the current NetworkInfo so it can be restored; setting null makes the app's
		// connectivity lookup report no active network.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// A one-slot array lets the lambda hand the started screen out, since a lambda cannot
		// assign a local variable.
		Object[] started = new Object[1];
		TestServer.offline(() -> {
			started[0] = start.get();
			try {
				// Settling inside the offline block makes every startup request fail before the
				// server comes back, so none of them succeeds late.
				settle();
			} catch (InterruptedException e) {
				// The block given to TestServer.offline cannot throw InterruptedException here, so
				// it is rethrown unchecked as an AssertionError.
				throw new AssertionError(e);
			}
		});
		shadowOf(cm).setActiveNetworkInfo(net);
		// Unchecked cast; the caller's T must match what the supplier returned.
		return (T) started[0];
	}

	/** A refresh lists the first page; a load-more with the server down ends its spinner with the failure text. */
	public static void refreshThenFailedMore(View pull, ListView list, int count) throws Exception {
		// The refresh must fill exactly count rows and leave both labels idle before the load-more
		// is tried.
		pullDown(pull, list);
		TestServer.await(() -> list.getCount() == count && idle(pull));
		TestServer.offline(() -> {
			// Clearing toasts makes sure the await below only sees the failure toast from this
			// load-more.
			ShadowToast.reset();
			pullUp(pull, list);
			TestServer.await(() -> "网络不给力啊！".equals(ShadowToast.getTextOfLatestToast()) && idle(pull));
		});
	}

	@Test
	public void searchListsMatchesPagesOnPullUpAndOpensExpert() throws Exception {
		final SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_expert);
		((EditText) a.findViewById(R.id.search_content)).setText("医院");
		a.findViewById(R.id.search).performClick();
		TestServer.await(() -> list.getCount() == 10);
		// Searching for this keyword gives a first page of 10 and a second page of 2 after the
		// pull-up, so 12 rows in all.
		settle(); // the first page asked for at start may answer after the search's
		pullUp(a.findViewById(R.id.mPullRefreshView), list);
		TestServer.await(() -> list.getCount() == 12);
		((EditText) a.findViewById(R.id.search_content)).setText("张伟");
		a.findViewById(R.id.search).performClick();
		TestServer.await(() -> list.getCount() == 1);
		assertEquals("上海瑞金医院", ((ExpertListBean) list.getItemAtPosition(0)).getExpertHospital());
		// Clicks row 0 through the adapter's own view; the started intent must carry that expert's
		// id, name, hospital and a head URL ending in the expert's image path.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExpertHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("e03", next.getStringExtra("expertId"));
		assertEquals("张伟", next.getStringExtra("expertName"));
		assertEquals("上海瑞金医院", next.getStringExtra("expertHospital"));
		assertTrue(next.getStringExtra("expertHead").endsWith("/img/expert3.png"));
	}

	@Test
	public void searchStartedOfflineFindsAKeywordWithAPlusAndPagesAfterAFailedLoadMore() throws Exception {
		// Starts offline so the first search request fails; the later awaits show the screen
		// recovers once the server is back.
		SearchActivity a = offlineStart(() -> Robolectric.buildActivity(SearchActivity.class).setup().get());
		ListView list = (ListView) a.findViewById(R.id.list_expert);
		((EditText) a.findViewById(R.id.search_content)).setText("冠心病"); // its request's Base64 holds a '+'
		a.findViewById(R.id.search).performClick();
		TestServer.await(() -> list.getCount() == 1 && "e02".equals(((ExpertListBean) list.getItemAtPosition(0)).getExpertId()));
		((EditText) a.findViewById(R.id.search_content)).setText("医院");
		// The refresh reloads the 10-row first page; the failed load-more must not stop the next
		// pull-up from bringing the total to 12.
		refreshThenFailedMore(a.findViewById(R.id.mPullRefreshView), list, 10);
		pullUp(a.findViewById(R.id.mPullRefreshView), list);
		TestServer.await(() -> list.getCount() == 12);
	}

	@Test
	public void expertHomeShowsDetailCommentsCountsTheVisitAndStartsAdvice() throws Exception {
		TestServer.login();
		// The follow count is read before the page opens because opening it counts as a visit on
		// the server.
		final int follow = Integer.parseInt(server(Urls.getExpertDetail, "e01").getString("doctor_follow"));
		int total = Integer.parseInt(server(Urls.getCommentList, "e01").getString("total"));
		final Activity a = Robolectric.buildActivity(ExpertHomeActivity.class, expert("e01", "王建华", "北京协和医院")).setup().get();
		final TextView price = (TextView) a.findViewById(R.id.video_price);
		TestServer.await(() -> price.getText().toString().equals("￥300") && ((ListView) a.findViewById(R.id.list_comment)).getCount() > 0);
		assertEquals("王建华", ((TextView) a.findViewById(R.id.expert_name)).getText().toString());
		assertEquals("￥200", ((TextView) a.findViewById(R.id.text_price)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.expert_department_level)).getText().toString().endsWith("主任医师"));
		assertEquals("患者评价(" + total + ")", ((TextView) a.findViewById(R.id.patient_comment_num)).getText().toString());
		// The page lists at most one page of 10 comments, so e.g. a total of 23 shows 10 rows and
		// a total of 4 shows 4.
		assertEquals(Math.min(total, 10), ((ListView) a.findViewById(R.id.list_comment)).getCount());
		// Waits until the server has counted this visit, raising the count by exactly 1.
		TestServer.await(() -> Integer.parseInt(server(Urls.getExpertDetail, "e01").getString("doctor_follow")) == follow + 1);
		int shown = Integer.parseInt(((TextView) a.findViewById(R.id.expert_follow)).getText().toString());
		// The shown number may be one or two above the starting count; the message prints the
		// shown value if neither holds.
		assertTrue("follow shown " + shown, shown == follow + 1 || shown == follow + 2);

		a.findViewById(R.id.strat_advice).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(StartAdviceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("e01", next.getStringExtra("expertId"));
		// The prices go to StartAdviceActivity as plain numbers without the currency sign that the
		// page shows.
		assertEquals("200", next.getStringExtra("textPrice"));
		assertEquals("300", next.getStringExtra("videoPrice"));
	}

	@Test
	public void likeUnlikeAndCollectShowTheServersNewState() throws Exception {
		TestServer.login();
		final int favour = Integer.parseInt(server(Urls.getExpertDetail, "e05").getString("doctor_favour"));
		final Activity a = Robolectric.buildActivity(ExpertHomeActivity.class, expert("e05", "陈明", "中山大学附属第一医院")).setup().get();
		final TextView favourTv = (TextView) a.findViewById(R.id.expert_favour);
		ImageView favourImg = (ImageView) a.findViewById(R.id.expert_favour_img), collect = (ImageView) a.findViewById(R.id.expert_collect);
		TestServer.await(() -> favourTv.getText().toString().equals(String.valueOf(favour)));
		// Settling lets the like-status and collect-status replies arrive before the icons are
		// checked.
		settle();
		assertEquals(R.mipmap.zan_normal, res(favourImg));
		assertEquals(R.mipmap.collect_normal, res(collect));

		favourImg.performClick();
		TestServer.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(favour + 1), favourTv.getText().toString());
		assertEquals(R.mipmap.zan_press, res(favourImg));
		// The server's count and like status must match the screen after one like; the second
		// click below must undo both.
		assertEquals(String.valueOf(favour + 1), server(Urls.getExpertDetail, "e05").getString("doctor_favour"));
		assertEquals("true", server(Urls.getFavourStatus, "e05").getString("is_favour"));

		favourImg.performClick();
		TestServer.await(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(favour), favourTv.getText().toString());
		assertEquals(R.mipmap.zan_normal, res(favourImg));
		assertEquals("false", server(Urls.getFavourStatus, "e05").getString("is_favour"));

		collect.performClick();
		TestServer.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.mipmap.collect_press, res(collect));
		collect.performClick();
		// A second collect click is refused with the already-collected toast and leaves the icon
		// pressed.
		TestServer.await(() -> "您已经收藏了该专家".equals(ShadowToast.getTextOfLatestToast()));
		// the collected expert is in the collection
		final ListView collected = (ListView) Robolectric.buildActivity(MyCollectActivity.class).setup().get().findViewById(R.id.list_collect);
		// MyCollectActivity must list e05 at some position, so every row is searched rather than
		// only the first.
		TestServer.await(() -> {
			for (int i = 0; i < collected.getCount(); i++) {
				if ("e05".equals(((ExpertListBean) collected.getItemAtPosition(i)).getExpertId())) return true;
			}
			return false;
		});
		// Removes the collection so that a later run of this test again finds the collect icon in
		// its normal state, as it asserts at the start.
		TestServer.post(Urls.deleteCollect, new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")).put("doctor_gid", "e05"));
	}

	@Test
	public void expertHomeStartedOfflineLikesAndPagesCommentsAfterAFailedLoadMore() throws Exception {
		TestServer.login();
		Activity a = offlineStart(() -> {
			Activity home = Robolectric.buildActivity(ExpertHomeActivity.class, expert("e03", "张伟", "上海瑞金医院")).setup().get();
			home.findViewById(R.id.expert_favour_img).performClick(); // no like status yet
			return home;
		});
		// Once online, the like click must succeed even though the like status never loaded at
		// start.
		a.findViewById(R.id.expert_favour_img).performClick();
		TestServer.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) a.findViewById(R.id.list_comment);
		refreshThenFailedMore(a.findViewById(R.id.mPullRefreshView), list, 10);
		pullUp(a.findViewById(R.id.mPullRefreshView), list);
		// Expert e03 has 11 comments, so the pull-up after the failed load-more adds the single
		// remaining one.
		TestServer.await(() -> list.getCount() == 11);
	}

	@Test
	public void actionsNeedingAUserAskToLogIn() {
		Activity a = Robolectric.buildActivity(ExpertHomeActivity.class, expert("e02", "李秀英", "北京大学第一医院")).setup().get();
		// With no login, each action must show the login-prompt toast; resetting toasts first ties
		// each assertion to its own click.
		for (int id : new int[] {R.id.expert_favour_img, R.id.expert_collect, R.id.strat_advice}) {
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("请您去登录", ShadowToast.getTextOfLatestToast());
		}
		// None of the three clicks may start another screen.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void shareSheetHandsTheLinkToEachPlatformAndToSms() throws Exception {
		TestServer.login();
		final Activity a = Robolectric.buildActivity(ExpertHomeActivity.class, expert("e01", "王建华", "北京协和医院")).setup().get();
		TestServer.await(() -> ((TextView) a.findViewById(R.id.video_price)).getText().length() > 0);
		// ids and media are parallel arrays: clicking the i-th sheet button must share to
		// media[i].
		int[] ids = {R.id.view_share_weixin, R.id.view_share_pengyou, R.id.view_share_qq, R.id.view_share_qzone, R.id.view_share_weibo};
		SHARE_MEDIA[] media = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
		String url = null;
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(R.id.expert_home_share).performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			assertTrue(sheet.isShowing());
			sheet.findViewById(ids[i]).performClick();
			// Idling runs the sheet's dismissal, which the next assertion checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(!sheet.isShowing());
			// ShareAction.lastShare holds what the share call received, so the platform, title and
			// target URL can be checked.
			assertEquals(media[i], ShareAction.lastShare.platform);
			assertEquals("王建华", ShareAction.lastShare.title);
			assertEquals(media[i] + " 分享成功啦", ShadowToast.getTextOfLatestToast());
			url = ShareAction.lastShare.targetUrl;
			assertTrue(url, url.startsWith(Urls.shareUrl + "?params="));
		}
		// The SMS button starts an ACTION_SENDTO intent whose body must be the same link as the
		// platform shares.
		a.findViewById(R.id.expert_home_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.view_share_msg).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800138000", sms.getDataString());
		assertEquals(url, sms.getStringExtra("sms_body"));
	}

	@Test
	public void allCommentsOpensFromTheExpertAndPagesOnPullUp() throws Exception {
		Activity home = Robolectric.buildActivity(ExpertHomeActivity.class, expert("e03", "张伟", "上海瑞金医院")).setup().get();
		home.findViewById(R.id.comment_see_all).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ExpertCommentAllActivity.class.getName(), next.getComponent().getClassName());
		final Activity a = Robolectric.buildActivity(ExpertCommentAllActivity.class, next).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_comment);
		TestServer.await(() -> list.getCount() == 10);
		pullUp(a.findViewById(R.id.mPullRefreshView), list);
		TestServer.await(() -> list.getCount() == 11);
		// Settling then checking again makes sure no late reply appends rows or duplicates the
		// second page.
		settle();
		assertEquals(11, list.getCount());
	}

	@Test
	public void allCommentsStartedOfflinePageAfterAFailedLoadMore() throws Exception {
		// The comment page is started offline directly from the expert extras, without going
		// through the expert home page.
		Activity a = offlineStart(() -> Robolectric.buildActivity(ExpertCommentAllActivity.class, expert("e03", "张伟", "上海瑞金医院")).setup().get());
		ListView list = (ListView) a.findViewById(R.id.list_comment);
		refreshThenFailedMore(a.findViewById(R.id.mPullRefreshView), list, 10);
		pullUp(a.findViewById(R.id.mPullRefreshView), list);
		TestServer.await(() -> list.getCount() == 11);
	}
}
