/*
 * Checks adding photo attachments to an order and then viewing them. Pictures are written to the
 * public Pictures directory and chosen through the screen's popup menu, one is removed from the
 * grid, and the rest are submitted, after which the server's attachment count for the order must
 * grow by exactly that many. The test then opens the attachment list for the same order and
 * follows a tap into the photo viewer, checking the URL list, the start index and the page
 * counter. attachments() asks the server directly, so the count does not depend on anything a
 * screen shows.
 */
package com.braviro.radida.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.MyOrderDetailUploadFileActivity;
import com.braviro.radida.activity.MyOrderUploadActivity;
import com.braviro.radida.activity.PhotoLookActivity;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Before
	public void setUp() {
		TestServer.get();
	}

	/**
	 * Fills an 8×8 bitmap with one color and saves it under name in PNG or JPEG at quality 90.
	 * mkdirs makes sure the directory exists, and a file with the same name is overwritten.
	 */
	static void picture(String name, int color, Bitmap.CompressFormat format) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		b.compress(format, 90, out);
		out.close();
	}

	/** Taps 选择图片 and then the popup's button. */
	static void choose(Activity a, int button) {
		a.findViewById(R.id.selectPhoto_addExtras).performClick();
		// The popup is taken as the latest one the application shadow recorded, so this relies on
		// the click above having just opened it.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
		// The button's result is delivered through the main looper, so idling makes the grid
		// update before the caller counts it.
		ShadowLooper.idleMainLooper();
	}

	static int attachments(String orderGid) throws Exception {
		String r = TestServer.post(Urls.getOrderUploadImg, new JSONObject().put("order_gid", orderGid));
		// Throws JSONException if the reply lacks data or extras.
		return new JSONObject(r).getJSONObject("data").getJSONArray("extras").length();
	}

	@Test
	public void pickedPhotosAreUploadedAndListed() throws Exception {
		// The baseline is read first because earlier runs may already have attached files to o02,
		// so the final check compares with before + 3.
		int before = attachments("o02");
		picture("a.png", 0xFFE53935, Bitmap.CompressFormat.PNG);
		picture("b.jpg", 0xFF43A047, Bitmap.CompressFormat.JPEG);
		picture("c.png", 0xFF1E88E5, Bitmap.CompressFormat.PNG);
		Intent in = new Intent().putExtra("orderGid", "o02").putExtra("flag", "order");
		Activity a = Robolectric.buildActivity(MyOrderDetailUploadFileActivity.class, in).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridView_addExtras);
		choose(a, R.id.btn_pick_photo);
		// Picking from the gallery adds the three files written above. Taking a photo adds one
		// more, so the grid holds 4.
		assertEquals(3, grid.getAdapter().getCount());
		choose(a, R.id.btn_take_photo);
		assertEquals(4, grid.getAdapter().getCount());
		// Removing cell 1 leaves 4 − 1 = 3 pictures, which is what the server count must grow by.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.delImg).performClick();
		assertEquals(3, grid.getAdapter().getCount());
		a.findViewById(R.id.submit_addExtras).performClick();
		TestServer.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		assertEquals(before + 3, attachments("o02"));

		Activity list = Robolectric.buildActivity(MyOrderUploadActivity.class, new Intent().putExtra("orderGid", "o02")).setup().get();
		final GridView shown = (GridView) list.findViewById(R.id.gridView_extras);
		// The adapter is null until the list has loaded, so it is checked before its count.
		TestServer.await(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == before + 3);
		View cell = shown.getAdapter().getView(1, null, shown);
		// Tapping position 1 hands the viewer every URL plus index 1.
		shown.performItemClick(cell, 1, 1);
		Intent look = shadowOf(list).getNextStartedActivity();
		ArrayList<String> urls = look.getStringArrayListExtra("urls");
		assertEquals(before + 3, urls.size());
		assertEquals(1, look.getIntExtra("index", -1));

		Activity p = Robolectric.buildActivity(PhotoLookActivity.class, look).setup().get();
		ViewPager vp = (ViewPager) p.findViewById(R.id.viewPager_photoLook);
		assertEquals(urls.size(), vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		vp.setCurrentItem(2);
		// The counter is 1-based, so page index 2 reads "3/N".
		assertEquals("3/" + urls.size(), ((TextView) p.findViewById(R.id.photosNum)).getText().toString());
	}

	@Test
	public void nothingPickedIsRefused() {
		Intent in = new Intent().putExtra("orderGid", "o02").putExtra("flag", "order");
		Activity a = Robolectric.buildActivity(MyOrderDetailUploadFileActivity.class, in).setup().get();
		// With nothing picked, submitting only shows a toast and never finishes the screen.
		a.findViewById(R.id.submit_addExtras).performClick();
		assertEquals("您还没有选择任何图片", ShadowToast.getTextOfLatestToast());
	}
}
