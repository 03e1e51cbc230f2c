/*
 * Tests the patient screens. These are the list in pick mode (flag "1") and edit mode (flag "2"),
 * the add/edit form with its sex, relation, birthday and city pickers, deletion by long press,
 * paging on the select screen, and recovery after starting offline. Patients a test creates are
 * added through the server helpers and deleted at the end, so the shared account's list returns to
 * its earlier size. Dialogs are driven by pressing a button and then idling the main looper, so
 * posted work runs before the assertions. comeBack replays the callbacks a list screen gets when
 * the form on top of it closes, and the tests expect the list to show fresh values afterwards.
 */
package com.braviro.radida.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.advice.ExpertTest;
import com.braviro.radida.activity.AddPatientActivity;
import com.braviro.radida.activity.MyPatientActivity;
import com.braviro.radida.activity.SelectPatientActivity;
import com.braviro.radida.activity.StartAdviceActivity;
import com.braviro.radida.bean.MyPatientBean;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatientTest {

	@Before
	public void setUp() {
		TestServer.get();
		TestServer.login();
		// the device clock shows today (the date picker refuses days after it)
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
	}

	static JSONArray serverPatients() throws Exception {
		// Page 1 with count 100 fetches the whole list in one request.
		JSONObject p = new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")).put("page", "1").put("count", "100");
		return new JSONObject(TestServer.post(Urls.getPatientList, p)).getJSONArray("data");
	}

	/**
	 * Adds a patient with fixed sex F, birth 1975-07-08, relation code 1 and city 3101. It then
	 * returns the contact_gid of the last entry in the full list, so it relies on the server
	 * appending new patients at the end.
	 */
	public static String addOnServer(String name) throws Exception {
		TestServer.post(Urls.addPatient, new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")).put("contact_name", name)
				.put("contact_sex", "F").put("contact_birth", "1975-07-08").put("contact_relation_code", "1").put("city_id", "3101"));
		JSONArray l = serverPatients();
		return l.getJSONObject(l.length() - 1).getString("contact_gid");
	}

	static void deleteOnServer(String gid) throws Exception {
		TestServer.post(Urls.deletePatient, new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")).put("contact_gid", gid));
	}

	/** Row of the named patient once the list shows it (-1 when it is gone). */
	static int row(ListView list, String name) {
		// A linear scan comparing names exactly. The first match wins, so duplicate names resolve
		// to the upper row.
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((MyPatientBean) list.getItemAtPosition(i)).getPatientName())) return i;
		}
		return -1;
	}

	static void awaitRow(final ListView list, final String name) {
		TestServer.await(() -> row(list, name) >= 0);
	}

	static void tap(ListView list, int position) {
		// Passes no view and uses the position as the row id as well.
		list.performItemClick(null, position, position);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the dialog's posted click work run before the caller checks the form.
		idle();
	}

	static void pickItem(Activity a, int layout, int item) {
		a.findViewById(layout).performClick();
		// Opens the choice dialog behind the given row and taps the item at that index in it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static void pickBirth(Activity a, int year, int month, int day) {
		a.findViewById(R.id.add_patient_brith_layout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(year, month, day);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Opens the city menu and taps the province, then its city (the lists DropMenuAdapter builds). */
	static void pickCity(Activity a, int province, int city) {
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.dropDownMenu);
		// The city menu fills asynchronously, so this waits until its tab strip has its single
		// tab.
		TestServer.await(() -> ((ViewGroup) menu.getChildAt(0)).getChildCount() == 1);
		((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
		// The child indexes follow the view tree the drop-down menu builds. Any change to that
		// layout breaks this lookup with a ClassCastException or NullPointerException.
		ViewGroup lists = (ViewGroup) ((ViewGroup) ((ViewGroup) menu.getChildAt(1)).getChildAt(1)).getChildAt(0);
		ListView provinces = (ListView) lists.getChildAt(0), cities = (ListView) lists.getChildAt(1);
		provinces.performItemClick(null, province, province);
		cities.performItemClick(null, city, city);
	}

	/** Brings the list screen back to the front, as when AddPatientActivity closes. */
	static void comeBack(ActivityController<?> c) {
		// Runs the callbacks in the lifecycle's own order, as Android does when the covering
		// activity finishes.
		c.pause().stop().restart().resume();
	}

	@Test
	public void addedPatientIsListedAndCanBePicked() throws Exception {
		ActivityController<MyPatientActivity> c = Robolectric.buildActivity(MyPatientActivity.class, new Intent().putExtra("flag", "1")).setup();
		MyPatientActivity list = c.get();
		final ListView lv = (ListView) list.findViewById(R.id.list_patient);
		// Waiting for a seeded patient confirms that the first load has finished before the add
		// button is used.
		awaitRow(lv, "张三");

		list.findViewById(R.id.mine_patient_add).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(AddPatientActivity.class.getName(), open.getComponent().getClassName());
		Activity add = Robolectric.buildActivity(AddPatientActivity.class, open).setup().get();
		((EditText) add.findViewById(R.id.add_patient_name_et)).setText("赵小丽");
		pickItem(add, R.id.add_patient_sex_layout, 0);
		pickBirth(add, 1990, 2, 5);
		// updateDate(1990, 2, 5) shows as 1990年03月05日: month 2 plus one gives March, written with
		// two digits.
		assertEquals("1990年03月05日", ((TextView) add.findViewById(R.id.add_patient_brith_tv)).getText().toString());
		// Relation item 3 must later read as 子女, sex item 0 as F, and province 2 with city 0 as
		// 上海市.
		pickItem(add, R.id.add_patient_relation_layout, 3);
		pickCity(add, 2, 0);
		add.findViewById(R.id.add_patient_save).performClick();
		TestServer.await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());

		comeBack(c);
		awaitRow(lv, "赵小丽");
		MyPatientBean b = (MyPatientBean) lv.getItemAtPosition(row(lv, "赵小丽"));
		assertEquals("F", b.getPatientSex());
		assertEquals("1990-03-05", b.getPatientBrith());
		assertEquals("子女", b.getPatientRalation());
		assertEquals("上海市", b.getPatientCity());

		tap(lv, row(lv, "赵小丽"));
		assertTrue(list.isFinishing());
		// In pick mode a tap finishes the list with result code 11, passing the patient's id and
		// name back to StartAdviceActivity.
		assertEquals(11, shadowOf(list).getResultCode());
		Intent back = shadowOf(list).getResultIntent();
		assertEquals(StartAdviceActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(b.getPatientId(), back.getStringExtra("patientId"));
		assertEquals("赵小丽", back.getStringExtra("patientName"));
		// Deleting the patient restores the account's list for later tests.
		deleteOnServer(b.getPatientId());
	}

	@Test
	public void editedPatientShowsItsNewValues() throws Exception {
		String gid = addOnServer("钱大伟");
		ActivityController<MyPatientActivity> c = Robolectric.buildActivity(MyPatientActivity.class, new Intent().putExtra("flag", "2")).setup();
		final ListView lv = (ListView) c.get().findViewById(R.id.list_patient);
		awaitRow(lv, "钱大伟");
		tap(lv, row(lv, "钱大伟"));
		Intent open = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(AddPatientActivity.class.getName(), open.getComponent().getClassName());
		// In edit mode a tap opens the form with the patient's gid in patient_id.
		assertEquals(gid, open.getStringExtra("patient_id"));

		Activity edit = Robolectric.buildActivity(AddPatientActivity.class, open).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.add_patient_name_et);
		assertEquals("钱大伟", name.getText().toString());
		// The stored sex F is shown as 女. In edit mode the birthday is shown exactly as stored, in
		// yyyy-MM-dd form.
		assertEquals("女", ((TextView) edit.findViewById(R.id.add_patient_sex_tv)).getText().toString());
		assertEquals("1975-07-08", ((TextView) edit.findViewById(R.id.add_patient_brith_tv)).getText().toString());
		name.setText("钱小伟");
		// Sex item 1 saves as M and relation item 2 as 配偶.
		pickItem(edit, R.id.add_patient_sex_layout, 1);
		pickItem(edit, R.id.add_patient_relation_layout, 2);
		// 2100-01-01 is after today, so the form raises a reselect prompt instead of taking the
		// date.
		pickBirth(edit, 2100, 0, 1);
		press(DialogInterface.BUTTON_NEGATIVE); // cancels the reselect prompt: the shown birthday stays
		edit.findViewById(R.id.add_patient_save).performClick();
		TestServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		comeBack(c);
		awaitRow(lv, "钱小伟");
		MyPatientBean b = (MyPatientBean) lv.getItemAtPosition(row(lv, "钱小伟"));
		assertEquals(gid, b.getPatientId());
		assertEquals("M", b.getPatientSex());
		assertEquals("配偶", b.getPatientRalation());
		assertEquals("1975-07-08", b.getPatientBrith());
		// The city was never touched, so it still shows the 上海市 that city_id 3101 was saved with.
		assertEquals("上海市", b.getPatientCity());
		deleteOnServer(gid);
	}

	@Test
	public void longPressDeletesThePatientAfterConfirming() throws Exception {
		String gid = addOnServer("孙一凡");
		MyPatientActivity a = Robolectric.buildActivity(MyPatientActivity.class, new Intent().putExtra("flag", "1")).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.list_patient);
		awaitRow(lv, "孙一凡");
		int n = lv.getCount();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(lv, "孙一凡"), 0);
		// The positive button here cancels, so the server's count must not change.
		press(DialogInterface.BUTTON_POSITIVE); // 取消
		assertEquals(n, serverPatients().length());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(lv, "孙一凡"), 0);
		press(DialogInterface.BUTTON_NEGATIVE); // 确定
		TestServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row(lv, "孙一凡") < 0);
		assertEquals(n - 1, lv.getCount());
		for (int i = 0; i < serverPatients().length(); i++) {
			assertFalse(gid.equals(serverPatients().getJSONObject(i).getString("contact_gid")));
		}
	}

	@Test
	public void addRefusesAMissingNameOrCityAndAFutureBirthDate() throws Exception {
		// Counted first so the end can prove that no failed save reached the server.
		int n = serverPatients().length();
		Activity add = Robolectric.buildActivity(AddPatientActivity.class, new Intent().putExtra("flag", "0")).setup().get();
		add.findViewById(R.id.add_patient_save).performClick();
		assertEquals("请输入该患者的姓名", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.add_patient_name_et)).setText("周六");
		// The checks run in the order name, birthday, city, and each save attempt shows only the
		// first thing missing.
		pickItem(add, R.id.add_patient_sex_layout, 2);
		pickBirth(add, 2100, 0, 1);
		assertEquals("您不能选择未来的时间，请重新选择", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The rejected future date leaves the birthday empty, so the next save complains about the
		// birthday rather than the city.
		assertEquals("", ((TextView) add.findViewById(R.id.add_patient_brith_tv)).getText().toString());
		add.findViewById(R.id.add_patient_save).performClick();
		assertEquals("请选择该患者的生日", ShadowToast.getTextOfLatestToast());

		pickBirth(add, 2000, 0, 1);
		// With a valid birthday and relation item 6 chosen, the city is the only thing still
		// missing.
		pickItem(add, R.id.add_patient_relation_layout, 6);
		add.findViewById(R.id.add_patient_save).performClick();
		assertEquals("请选择您的城市", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(n, serverPatients().length());
	}

	@Test
	public void selectPatientPagesAndHandsThePickBack() throws Exception {
		List<String> added = new ArrayList<String>();
		// Ten extra patients push the list past the 10 rows the first page shows.
		// onFooterLoad(null) then fetches page 2.
		for (int i = 0; i < 10; i++) added.add(addOnServer("患者" + i));
		final int total = serverPatients().length();
		SelectPatientActivity a = Robolectric.buildActivity(SelectPatientActivity.class, new Intent()).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.list_patient);
		TestServer.await(() -> lv.getCount() == 10);
		a.onFooterLoad(null);
		TestServer.await(() -> lv.getCount() == total);
		int last = row(lv, "患者9");
		// A row index of at least 10 shows that the picked patient came from the second page.
		assertTrue(last >= 10);

		tap(lv, last);
		assertTrue(a.isFinishing());
		assertEquals(11, shadowOf(a).getResultCode());
		Intent back = shadowOf(a).getResultIntent();
		assertEquals(StartAdviceActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(added.get(9), back.getStringExtra("patientId"));
		assertEquals("患者9", back.getStringExtra("patientName"));
		// Picking only sets a result; no other screen is started.
		assertNull(shadowOf(a).getNextStartedActivity());
		for (String gid : added) deleteOnServer(gid);
	}

	/** Started offline with no saved list: a refresh lists, a failed load-more says so, the next one brings page 2. */
	static void pagesAfterAFailedLoadMore(Activity a, int pageSize) throws Exception {
		View pull = a.findViewById(R.id.mPullRefreshView);
		ListView lv = (ListView) a.findViewById(R.id.list_patient);
		// refreshThenFailedMore leaves the 2 seeded patients listed and the first load-more
		// failed.
		ExpertTest.refreshThenFailedMore(pull, lv, 2); // the stand-in is freshly seeded: 2 patients
		List<String> added = new ArrayList<String>();
		// Adding pageSize patients makes page 2 hold exactly 2 entries. With pageSize 20 the
		// server holds 22, page 2 is entries 21 and 22, and the list grows from 2 to 4.
		for (int i = 0; i < pageSize; i++) added.add(addOnServer("新患者" + i));
		try {
			ExpertTest.pullUp(pull, lv);
			TestServer.await(() -> lv.getCount() == 4);
		} finally {
			for (String gid : added) deleteOnServer(gid);
		}
	}

	@Test
	public void myPatientsStartedOfflinePageAfterAFailedLoadMore() throws Exception {
		// Removes the saved list, so the screen that starts offline has nothing cached to show.
		SharePCache.removeShareCach("MyPatientList");
		pagesAfterAFailedLoadMore(ExpertTest.offlineStart(() -> Robolectric.buildActivity(MyPatientActivity.class,
				new Intent().putExtra("flag", "1")).setup().get()), 20);
	}

	@Test
	public void selectPatientStartedOfflinePagesAfterAFailedLoadMore() throws Exception {
		SharePCache.removeShareCach("MyPatientList");
		pagesAfterAFailedLoadMore(ExpertTest.offlineStart(() -> Robolectric.buildActivity(SelectPatientActivity.class,
				new Intent()).setup().get()), 10);
	}
}
