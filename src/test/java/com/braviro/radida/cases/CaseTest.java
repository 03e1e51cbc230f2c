/*
 * Drives the case list and case detail screens against the test server, reading rows and tab
 * titles from the live views. Each test logs in, builds an activity and then waits with
 * TestServer.await until the reply has filled the adapter or a text field, because the screens
 * load in the background. The detail tests pass the same orderGid and studyGid extras that the
 * list's row click is shown to send. Selection mode, the scanner result and the confirm dialog are
 * driven in that order, since each step only exists once the one before it has run.
 */
package com.braviro.radida.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.MyCaseActivity;
import com.braviro.radida.activity.MyCaseDetailActivity;
import com.braviro.radida.advice.ExpertTest;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.zxing.activity.MipcaActivityCapture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaseTest {

	@Before
	public void setUp() {
		// Every screen here asks the server as the logged-in user, so a session must exist before
		// any activity is built.
		TestServer.login();
	}

	/**
	 * Blocks until both of the user's cases are in the adapter, because callers index rows 0 and 1
	 * and would fail on a list that is only partly loaded.
	 */
	static ListView cases(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.list_order);
		TestServer.await(() -> l.getAdapter().getCount() == 2);
		return l;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsPhoneCasesAndOpensDetail() {
		Activity a = Robolectric.buildActivity(MyCaseActivity.class, new Intent()).setup().get();
		ListView l = cases(a);
		// A null convertView makes the adapter inflate a fresh row bound to item 0, so the checks
		// read the adapter's data.
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("北京协和医院", text(row, R.id.mycase_hospital_name));
		assertEquals("男", text(row, R.id.mycase_patient_sex));
		l.performItemClick(row, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCaseDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("p01", i.getStringExtra("orderGid"));
		assertEquals("s01", i.getStringExtra("studyGid"));
	}

	@Test
	public void accreditsSelectedCaseToScannedExpert() throws Exception {
		MyCaseActivity a = Robolectric.buildActivity(MyCaseActivity.class, new Intent()).setup().get();
		ListView l = cases(a);
		// Camera access is granted first so the button goes straight to the scanner; the denied
		// path is tested separately.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// A long click switches the list into selection mode, which is what puts operate_delete
		// into the layout.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		a.findViewById(R.id.operate_delete).performClick();
		// With nothing checked, the button only warns and starts no scanner.
		assertEquals("请选择至少一个检查部位", ShadowToast.getTextOfLatestToast());
		((CheckBox) l.getAdapter().getView(1, null, l).findViewById(R.id.auth_checkbox)).performClick();
		a.findViewById(R.id.operate_delete).performClick();
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// The scanner hands back JSON under "result"; doctor_gid names the expert who is to be
		// accredited.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "{\"doctor_gid\":\"e04\"}"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// In this dialog the negative button confirms, and the success toast appears only after
		// the server replies.
		TestServer.await(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
		// findViewById also finds hidden views, so null here means the selection bar was taken out
		// of the layout once the grant succeeded.
		assertNull(a.findViewById(R.id.operate_delete));
		JSONObject p02 = new JSONObject(TestServer.post(Urls.getMyCaseDetail, new JSONObject().put("part_gid", "p02")));
		assertEquals("e04", p02.getJSONArray("accredit").getString(p02.getJSONArray("accredit").length() - 1));
		JSONObject p01 = new JSONObject(TestServer.post(Urls.getMyCaseDetail, new JSONObject().put("part_gid", "p01")));
		// p01 was never checked, so it must have no accredit array or one without e04, which shows
		// only the checked part was sent.
		assertTrue(!p01.has("accredit") || !p01.getJSONArray("accredit").toString().contains("e04"));
	}

	@Test
	public void scanWaitsForTheCameraAndCancelOrTitleBackLeaveSelection() {
		MyCaseActivity a = Robolectric.buildActivity(MyCaseActivity.class, new Intent()).setup().get();
		ListView l = cases(a);
		shadowOf(a.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		((CheckBox) l.getAdapter().getView(0, null, l).findViewById(R.id.auth_checkbox)).performClick();
		a.findViewById(R.id.operate_delete).performClick();
		// With the camera denied, the first tap only records a CAMERA permission request.
		assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(shadowOf(a).getNextStartedActivityForResult().intent.getComponent()); // the permission prompt
		assertNull(shadowOf(a).getNextStartedActivityForResult()); // and no scanner without the camera
		// Once access is granted, a second tap must open the scanner.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		a.findViewById(R.id.operate_delete).performClick();
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "{\"doctor_gid\":\"e04\"}"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
		// Runs the work that closing the dialog posted to the main looper, so the bar's removal
		// shows before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(a.findViewById(R.id.operate_delete));
		// A true return shows that long clicks still enter selection mode after a cancel.
		assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0));
		a.findViewById(R.id.back).performClick(); // the title's back arrow closes the screen in selection mode
		// A screen built fresh after that close must still enter selection mode normally.
		MyCaseActivity b = Robolectric.buildActivity(MyCaseActivity.class, new Intent()).setup().get();
		ListView lb = cases(b);
		assertTrue(lb.getOnItemLongClickListener().onItemLongClick(lb, null, 0, 0));
		assertNotNull(b.findViewById(R.id.operate_delete));
	}

	@Test
	public void startedOfflineRefreshesAndEndsAFailedLoadMore() throws Exception {
		// With the cached case list cleared, the offline start has no stored rows, so any rows
		// that appear can only come from the refresh.
		SharePCache.removeShareCach("myCaseList");
		Activity a = ExpertTest.offlineStart(() -> Robolectric.buildActivity(MyCaseActivity.class, new Intent()).setup().get());
		ExpertTest.refreshThenFailedMore(a.findViewById(R.id.mPullRefreshView), (ListView) a.findViewById(R.id.list_order), 2);
	}

	static MyCaseDetailActivity detail(String part, String study) {
		return Robolectric.buildActivity(MyCaseDetailActivity.class,
				new Intent().putExtra("orderGid", part).putExtra("studyGid", study)).setup().get();
	}

	/**
	 * The active tab's title is drawn in white, so comparing text colours tells which tab is
	 * selected.
	 */
	static int color(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void detailTabsSwitchByTitleAndSwipe() {
		MyCaseDetailActivity a = detail("p01", "s01");
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager_case);
		// The content page and the report page are filled from separate replies, so the test waits
		// for one field of each before switching.
		TestServer.await(() -> "北京协和医院".equals(text(a.getWindow().getDecorView(), R.id.mycase_content_hospital)));
		TestServer.await(() -> "右肺上叶小结节。".equals(text(a.getWindow().getDecorView(), R.id.mycase_report_opinion)));
		int white = a.getResources().getColor(R.color.white);
		// Tapping the image title moves the pager to item 2 and turns only that title white.
		a.findViewById(R.id.mycase_dicom).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(white, color(a, R.id.mycase_dicom));
		assertTrue(white != color(a, R.id.mycase_content));
		WebView web = (WebView) a.findViewById(R.id.mycase_dicom_webview);
		TestServer.await(() -> shadowOf(web).getLastLoadedUrl().startsWith(TestServer.get().url() + "/Viewer/Index?dataid="));
		// Changing the page through the pager, as a swipe does, must recolour the titles too, here
		// for the report on item 1.
		pager.setCurrentItem(1);
		assertEquals(white, color(a, R.id.mycase_report));
		assertTrue(white != color(a, R.id.mycase_dicom));
	}

	@Test
	public void caseWithoutReportOrImagesSaysSo() {
		MyCaseDetailActivity a = detail("p02", "s02");
		TestServer.await(() -> "报告尚未出具".equals(text(a.getWindow().getDecorView(), R.id.mycase_report_finding)));
		a.findViewById(R.id.mycase_dicom).performClick();
		// With no images, the empty view is shown and the web view is hidden rather than left
		// blank.
		TestServer.await(() -> a.findViewById(R.id.mycase_dicom_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.mycase_dicom_webview).getVisibility());
	}
}
