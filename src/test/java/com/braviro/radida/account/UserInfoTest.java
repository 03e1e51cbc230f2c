/*
 * Robolectric tests of the user-info screens, each building an activity, driving its views and
 * polling TestServer until the expected reply has been shown. Child screens are never run by the
 * framework on their own, so the tests take each started intent, build or answer that screen
 * themselves and hand its result back with receiveResult. Name and sex edits, and the head photo
 * taken through the camera and crop steps, are then checked against a freshly opened screen or a
 * direct server query. The QR screen's bitmap is decoded with ZXing and compared with the cached
 * uid. The offline test checks that saving before the image loads is refused.
 */
package com.braviro.radida.account;

import static com.braviro.radida.account.PasswordTest.newUser;
import static com.braviro.radida.account.RegisterLoginTest.awaitToast;
import static com.braviro.radida.account.RegisterLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.ChangeUserInfoActivity;
import com.braviro.radida.activity.UserInfoActivity;
import com.braviro.radida.activity.WxQrcodeActivity;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	/**
	 * Runs before every test so TestServer is set up before any screen sends a request.
	 */
	@Before
	public void setUp() {
		TestServer.get();
	}

	/**
	 * Runs the full activity lifecycle, then blocks until the name view holds the given text, so
	 * callers read the other fields only after the profile reply was shown.
	 */
	private static Activity userInfo(String name) {
		Activity a = Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup().get();
		TestServer.await(() -> name.equals(text(a, R.id.mine_name)));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsLoggedInUser() {
		TestServer.login();
		Activity a = userInfo("张三");
		assertEquals("男", text(a, R.id.mine_sex));
	}

	@Test
	public void editedNameAndSexShowAndAreHeld() throws Exception {
		// Each editing test registers its own account, so its changes never touch the user the
		// other tests log in as.
		newUser("13933330001", "abc123");
		TestServer.login("13933330001", "abc123");
		Activity a = userInfo("");
		a.findViewById(R.id.change_name).performClick();
		// The click starts ChangeUserInfoActivity for a result; that screen is built from this
		// same intent so it receives the extras that select the name edit, as its title assertion
		// shows.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChangeUserInfoActivity.class.getName(), req.intent.getComponent().getClassName());
		Activity c = Robolectric.buildActivity(ChangeUserInfoActivity.class, req.intent).setup().get();
		assertEquals("修改姓名", text(c, R.id.change_info_title));
		type(c, R.id.change_info_content, "李四");
		c.findViewById(R.id.change_info_save).performClick();
		TestServer.await(c::isFinishing);
		// Results are not passed between activities automatically here; this delivers the child's
		// result code and intent to the parent's onActivityResult.
		shadowOf(a).receiveResult(req.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("李四", text(a, R.id.mine_name));

		a.findViewById(R.id.change_sex).performClick();
		// The sex picker is an AlertDialog list; item 0 is the choice that the next assertion
		// expects to be shown.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("女", text(a, R.id.mine_sex));
		awaitToast("修改信息成功");
		// A new UserInfoActivity loads the profile again, so this proves the sex was stored on the
		// server and not only drawn on the first screen.
		assertEquals("女", text(userInfo("李四"), R.id.mine_sex));
	}

	@Test
	public void headPhotoIsCroppedAndUploaded() throws Exception {
		newUser("13933330002", "abc123");
		TestServer.login("13933330002", "abc123");
		Activity a = userInfo("");
		a.findViewById(R.id.change_head).performClick();
		// The head click opens a PopupWindow rather than an activity, so its buttons are reached
		// through the application shadow's latest popup.
		android.view.View menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.btn_pick_photo).performClick();
		// The gallery path is only checked for its intent; no result is delivered, and the camera
		// path is driven to the end instead.
		assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

		a.findViewById(R.id.change_head).performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// Creates an empty file at the path that the crop request must point to, as the assertion
		// below checks.
		File shot = new File(Environment.getExternalStorageDirectory(), "test.jpg");
		shot.getParentFile().mkdirs();
		new FileOutputStream(shot).close();
		// The camera answers RESULT_OK with no data intent; the activity must then start the crop
		// step on its own.
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(shot), crop.intent.getData());

		Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop screen hands the image back under the "data" extra; the same Bitmap object must
		// end up in the head view.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
		assertEquals(head, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.mine_head_img)).getDrawable()).getBitmap());
		awaitToast("头像更新成功");
		// Asks the server for the profile with the cached sid; a head image URL containing
		// "/files/" shows the upload was stored.
		JSONObject p = new JSONObject().put("sid", SharePCache.loadStringCach("sid"));
		assertTrue(new JSONObject(TestServer.post(Urls.getUserInfo, p)).getString("headimage_url").contains("/files/"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wxQrcodeShowsUsersCode() throws Exception {
		TestServer.login();
		Activity a = Robolectric.buildActivity(WxQrcodeActivity.class, new Intent()).setup().get();
		ImageView img = (ImageView) a.findViewById(R.id.qrcode_bind);
		TestServer.await(() -> img.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// Copies the bitmap row by row into one ARGB int array, the layout RGBLuminanceSource
		// reads; the decoded text must equal the cached uid.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals(SharePCache.loadStringCach("uid"), text);
	}

	@Test
	public void savingTheQrcodeBeforeItLoadedSaysSoAndStays() throws Exception {
		TestServer.login();
		// With the server down the QR image never arrives, so the save click must show the
		// network-failure toast and start no activity.
		TestServer.offline(() -> {
			Activity a = Robolectric.buildActivity(WxQrcodeActivity.class, new Intent()).setup().get();
			a.findViewById(R.id.save_qrcode).performClick();
			assertEquals("网络不给力啊！", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(a).getNextStartedActivity());
		});
	}
}
