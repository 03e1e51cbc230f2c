/*
 * Checks the internal expert order list, its detail screen and the study viewer against the test
 * server, waiting for each reply before reading views. The list passes orderGid and studyGid to
 * the detail screen, which passes them on to the upload and viewer screens, so the ids checked at
 * each step link up. One test visits other screens first and then starts the list offline, showing
 * that the list's cached copy survives those visits.
 */
package com.braviro.radida.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.InternalDicomActivity;
import com.braviro.radida.activity.InternalExpertActivity;
import com.braviro.radida.activity.InternalExpertOrderDetailActivity;
import com.braviro.radida.activity.MyCaseActivity;
import com.braviro.radida.activity.MyOrderDetailUploadFileActivity;
import com.braviro.radida.advice.ExpertTest;
import com.braviro.radida.radidahz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class InternalTest {

	@Before
	public void setUp() {
		TestServer.login();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsInternalOrdersAndOpensDetail() {
		Activity a = Robolectric.buildActivity(InternalExpertActivity.class, new Intent()).setup().get();
		ListView l = (ListView) a.findViewById(R.id.list_order);
		// Both seeded internal orders must be loaded before row 0 is read.
		TestServer.await(() -> l.getAdapter().getCount() == 2);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("专家:王建华", text(row, R.id.order_expert));
		l.performItemClick(row, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(InternalExpertOrderDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("r01", i.getStringExtra("orderGid"));
		assertEquals("s01", i.getStringExtra("studyGid"));
	}

	@Test
	public void listStartedOfflineRefreshesAndEndsAFailedLoadMore() throws Exception {
		Activity a = ExpertTest.offlineStart(() -> Robolectric.buildActivity(InternalExpertActivity.class, new Intent()).setup().get());
		TestServer.login(); // the restarted server knows no session
		// After the new login, a refresh must bring the 2 orders and a failing load-more must
		// still settle.
		ExpertTest.refreshThenFailedMore(a.findViewById(R.id.mPullRefreshView), (ListView) a.findViewById(R.id.list_order), 2);
	}

	@Test
	public void detailShowsOrderAndOpensUploadAndViewer() {
		Activity a = Robolectric.buildActivity(InternalExpertOrderDetailActivity.class,
				new Intent().putExtra("orderGid", "r01").putExtra("studyGid", "s01")).setup().get();
		View root = a.getWindow().getDecorView();
		// Only the patient name is awaited; the expert and opinion fields are read straight after,
		// so they must already be filled once the name is.
		TestServer.await(() -> "张三".equals(text(root, R.id.patient_name)));
		assertEquals("王建华", text(root, R.id.expert_name_text));
		assertEquals("右肺上叶小结节，建议随访。", text(root, R.id.diagnose_opinion_text));
		a.findViewById(R.id.case_layout).performClick();
		Intent up = shadowOf(a).getNextStartedActivity();
		assertEquals(MyOrderDetailUploadFileActivity.class.getName(), up.getComponent().getClassName());
		assertEquals("r01", up.getStringExtra("orderGid"));
		// Only the order id and the flag reach the upload screen; the study id goes to the viewer
		// instead.
		assertEquals("internal", up.getStringExtra("flag"));
		a.findViewById(R.id.dicom_layout).performClick();
		Intent dicom = shadowOf(a).getNextStartedActivity();
		assertEquals(InternalDicomActivity.class.getName(), dicom.getComponent().getClassName());
		assertEquals("s01", dicom.getStringExtra("studyGid"));
	}

	@Test
	public void openingADetailOrMyCasesKeepsTheCachedListForAnOfflineStart() throws Exception {
		Activity on = Robolectric.buildActivity(InternalExpertActivity.class, new Intent()).setup().get();
		// This first online load stores the list's first page, which the offline start below
		// relies on.
		TestServer.await(() -> ((ListView) on.findViewById(R.id.list_order)).getCount() == 2);
		// My Cases also loads and caches its own list, and the internal list's copy must survive
		// that.
		Activity cases = Robolectric.buildActivity(MyCaseActivity.class, new Intent()).setup().get();
		TestServer.await(() -> ((ListView) cases.findViewById(R.id.list_order)).getAdapter().getCount() > 0);
		Activity d = Robolectric.buildActivity(InternalExpertOrderDetailActivity.class,
				new Intent().putExtra("orderGid", "r01").putExtra("studyGid", "s01")).setup().get();
		TestServer.await(() -> "张三".equals(text(d.getWindow().getDecorView(), R.id.patient_name)));
		ExpertTest.settle(); // the study's reply too
		// Started offline, the list can only show rows from its cache.
		Activity a = ExpertTest.offlineStart(() -> Robolectric.buildActivity(InternalExpertActivity.class, new Intent()).setup().get());
		ListView l = (ListView) a.findViewById(R.id.list_order);
		// Two rows with the same first expert show that the copy from the first load is the one
		// shown.
		assertEquals(2, l.getCount());
		assertEquals("专家:王建华", text(l.getAdapter().getView(0, null, l), R.id.order_expert));
	}

	static Activity viewer(String study) {
		return Robolectric.buildActivity(InternalDicomActivity.class, new Intent().putExtra("studyGid", study)).setup().get();
	}

	@Test
	public void viewerShowsStudyOnlyWhenItHasImages() throws Exception {
		Activity a = viewer("s01");
		WebView web = (WebView) a.findViewById(R.id.dicom_webview);
		// The URL is set only after the study reply arrives, so the test waits for any load before
		// reading it.
		TestServer.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(TestServer.get().url() + "/Viewer/Index?dataid="));
		// Fetches the viewer page over HTTP; with the \A delimiter, next() returns the whole
		// stream as one token.
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The page must report 120 images for s01, which shows that the dataid in the URL points
		// at that study.
		assertTrue(page, page.contains("影像数：120"));
		Activity none = viewer("s02");
		// Study s02 has no images, so the empty view appears and the web view never loads a URL.
		TestServer.await(() -> none.findViewById(R.id.empty_video).getVisibility() == View.VISIBLE);
		assertEquals(null, shadowOf((WebView) none.findViewById(R.id.dicom_webview)).getLastLoadedUrl());
	}
}
