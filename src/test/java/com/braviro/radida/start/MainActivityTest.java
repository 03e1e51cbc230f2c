package com.braviro.radida.start;

import static com.braviro.radida.advice.ExpertTest.offlineStart;
import static com.braviro.radida.advice.ExpertTest.pullUp;
import static com.braviro.radida.advice.ExpertTest.refreshThenFailedMore;
import static com.braviro.radida.advice.ExpertTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.ExpertHomeActivity;
import com.braviro.radida.activity.SearchActivity;
import com.braviro.radida.bean.ExpertListBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private View seeDoctor;
	private View expert;

	@Before
	public void setUp() {
		TestServer.get();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		seeDoctor = main.getSupportFragmentManager().getFragments().get(0).getView();
		expert = main.getSupportFragmentManager().getFragments().get(1).getView();
		TestServer.await(() -> names(list(seeDoctor)).size() == 10 && names(list(expert)).size() == 10
				&& pager(seeDoctor).getAdapter().getCount() == 3 && pager(expert).getAdapter().getCount() == 3);
	}

	@Test
	public void launchShowsExpertsAndBannersInBothFragments() {
		assertTrue(seeDoctor.isShown());
		assertFalse(expert.isShown());
		assertEquals("王建华", ((TextView) list(seeDoctor).getChildAt(0).findViewById(R.id.hotexpert_name)).getText().toString());
		main.findViewById(R.id.main_tab_expert).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(expert.isShown());
		assertFalse(seeDoctor.isShown());
		assertEquals(names(list(seeDoctor)), names(list(expert)));
		assertEquals("王建华", ((TextView) list(expert).getChildAt(1).findViewById(R.id.hotexpert_name)).getText().toString());
	}

	@Test
	public void expertBannerAdvancesEveryFiveSeconds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager(expert).getCurrentItem());
		ViewGroup dots = (ViewGroup) expert.findViewById(R.id.layout_container);
		assertEquals(3, dots.getChildCount());
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
	}

	@Test
	public void filterMenuFiltersByProvinceCityAndDepartment() {
		main.findViewById(R.id.main_tab_expert).performClick();
		ViewGroup menu = (ViewGroup) expert.findViewById(R.id.dropDownMenu);
		TestServer.await(() -> ((ViewGroup) menu.getChildAt(0)).getChildCount() == 2);
		ViewGroup tabs = (ViewGroup) menu.getChildAt(0);
		ViewGroup popup = (ViewGroup) ((ViewGroup) menu.getChildAt(1)).getChildAt(1);

		tabs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.getChildAt(0).isShown());
		ListView provinces = (ListView) ((ViewGroup) popup.getChildAt(0)).getChildAt(0);
		ListView cities = (ListView) ((ViewGroup) popup.getChildAt(0)).getChildAt(1);
		pick(provinces, "北京");
		pick(cities, "北京市");
		assertFalse(popup.isShown());
		assertEquals("北京市", ((TextView) tabs.getChildAt(0)).getText().toString());
		TestServer.await(() -> names(list(expert)).equals(Arrays.asList("王建华", "李秀英", "黄静")));

		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pick((ListView) popup.getChildAt(1), "放射科");
		TestServer.await(() -> names(list(expert)).equals(Arrays.asList("王建华")));

		tabs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pick(provinces, "全国");
		TestServer.await(() -> names(list(expert)).equals(Arrays.asList("王建华", "刘芳", "周涛")));
	}

	@Test
	public void offlineStartShowsTheCachedExperts() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		TestServer.offline(() -> {
			MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(ShadowToast.showedToast("请检查您的网络连接是否正常"));
			TestServer.await(() -> "网络不给力啊！".equals(ShadowToast.getTextOfLatestToast())); // the failed first load
			assertEquals(names(list(seeDoctor)), names(list(offline.getSupportFragmentManager().getFragments().get(0).getView())));
		});
	}

	@Test
	public void fragmentsStartedOfflineRefreshAndPageAfterAFailedLoadMore() throws Exception {
		SharePCache.removeShareCach("expertList");
		MainActivity m = offlineStart(() -> Robolectric.buildActivity(MainActivity.class).setup().get());
		m.findViewById(R.id.main_tab_expert).performClick(); // the expert list lays out under its banner header
		for (int i = 1; i >= 0; i--) {
			if (i == 0) m.findViewById(R.id.main_tab_see_doctor).performClick();
			View f = m.getSupportFragmentManager().getFragments().get(i).getView();
			refreshThenFailedMore(f.findViewById(R.id.mPullRefreshView), list(f), 10 + i);
			pullUp(f.findViewById(R.id.mPullRefreshView), list(f));
			TestServer.await(() -> names(list(f)).size() == 12);
		}
	}

	@Test
	public void leavingStopsTheBannersAndLateRepliesAreIgnored() throws Exception {
		synchronized (TestServer.get()) { // the server answers only once this screen has left
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		controller.pause().stop().destroy();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, pager(seeDoctor).getCurrentItem());
		assertEquals(0, pager(expert).getCurrentItem());
	}

	@Test
	public void searchBoxOpensSearch() {
		seeDoctor.findViewById(R.id.more_expert).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingAnExpertInEitherListOpensItsHome() {
		String head = ((ExpertListBean) list(seeDoctor).getItemAtPosition(0)).getExpertHeadImg();
		assertTrue(head.startsWith("http"));
		shadowOf(list(seeDoctor)).performItemClick(0);
		Intent fromSeeDoctor = shadowOf(main).getNextStartedActivity();
		list(expert).performItemClick(null, 1, 1);
		Intent fromExpert = shadowOf(main).getNextStartedActivity();
		for (Intent intent : new Intent[] {fromSeeDoctor, fromExpert}) {
			assertEquals(ExpertHomeActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("e01", intent.getStringExtra("expertId"));
			assertEquals(head, intent.getStringExtra("expertHead"));
			ExpertHomeActivity home = Robolectric.buildActivity(ExpertHomeActivity.class, intent).setup().get();
			assertEquals("王建华", ((TextView) home.findViewById(R.id.expert_name)).getText().toString());
		}
	}

	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static ListView list(View fragment) {
		return (ListView) fragment.findViewById(R.id.list_expert);
	}

	private static ViewPager pager(View fragment) {
		return (ViewPager) fragment.findViewById(R.id.viewPager_see_doctor);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof ExpertListBean) {
				names.add(((ExpertListBean) list.getItemAtPosition(i)).getExpertName());
			}
		}
		return names;
	}
}
