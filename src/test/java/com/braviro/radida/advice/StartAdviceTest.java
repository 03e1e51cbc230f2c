/*
 * Robolectric tests of starting a consultation and paying for it: StartAdviceActivity gathers a
 * patient, an assisting doctor, a consultation type and an optional card, then submits the order.
 * Child screens such as the patient, card and scanner pickers are not run; pick() checks each
 * started intent and answers with a result shaped like the one that screen returns. After a submit
 * the tests check either the started PayActivity or the success dialog. They also check server
 * state through listed() and card(), and what the screen cached under orderInfo and orderCode.
 * PayActivity is driven from those same cache keys.
 */
package com.braviro.radida.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.braviro.radida.TestServer;
import com.braviro.radida.activity.HelpCenterActivity;
import com.braviro.radida.activity.MyCardActivity;
import com.braviro.radida.activity.MyPatientActivity;
import com.braviro.radida.activity.PayActivity;
import com.braviro.radida.activity.StartAdviceActivity;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;
import com.zxing.activity.MipcaActivityCapture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pay.PayClient;

@RunWith(RobolectricTestRunner.class)
public class StartAdviceTest {

	/**
	 * Runs before every test so TestServer is set up before any screen sends a request.
	 */
	@Before
	public void setUp() {
		TestServer.get();
	}

	/**
	 * Builds StartAdviceActivity with the extras it reads; the prices are plain number strings and
	 * the head URL is empty.
	 */
	static Activity advice(String id, String name, String text, String video) {
		return Robolectric.buildActivity(StartAdviceActivity.class, new Intent().putExtra("expertId", id).putExtra("expertName", name)
				.putExtra("headUrl", "").putExtra("textPrice", text).putExtra("videoPrice", video)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view, checks the screen it starts for a result and answers with what that screen hands back. */
	static Intent pick(Activity a, int view, Class<?> screen, int resultCode, Intent result) {
		a.findViewById(view).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		// Clearing the started-activity queue keeps a later getNextStartedActivity check from
		// seeing this picker instead of the screen the submit starts.
		shadowOf(a).clearNextStartedActivities();
		// Delivers the fake result to onActivityResult; the request intent is returned so the
		// caller can check its extras.
		shadowOf(a).receiveResult(next.intent, resultCode, result);
		return next.intent;
	}

	static Intent patient(Activity a) {
		// as MyPatientActivity's select mode hands the patient back
		return pick(a, R.id.patient_layout, MyPatientActivity.class, 11, new Intent(a, StartAdviceActivity.class).putExtra("patientId", "c01").putExtra("patientName", "张三"));
	}

	/** Looks the assisting doctor up by phone, as the magnifier next to the field does. */
	static void assist(Activity a) {
		((EditText) a.findViewById(R.id.advice_association_et)).setText("13900000001");
		a.findViewById(R.id.advice_get_assistinfo_img).performClick();
		// The lookup is asynchronous; it is complete once the typed phone number has been replaced
		// by the doctor's name.
		TestServer.await(() -> text(a, R.id.advice_association_et).equals("钱医生"));
	}

	/**
	 * Asks for the first 100 orders of the cached user and returns the one with the given code,
	 * failing the test if it is absent.
	 */
	static JSONObject listed(String orderCode) throws Exception {
		JSONArray l = new JSONObject(TestServer.post(Urls.getOrderList, new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")).put("page", "1").put("count", "100"))).getJSONArray("data");
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getString("order_code").equals(orderCode)) return l.getJSONObject(i);
		}
		throw new AssertionError("order " + orderCode + " not in the order list");
	}

	/**
	 * Returns the cached user's card with the given deed_gid from the server, failing the test if
	 * there is none.
	 */
	static JSONObject card(String id) throws Exception {
		JSONArray l = new JSONObject(TestServer.post(Urls.getCardList, new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")))).getJSONArray("data");
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getString("deed_gid").equals(id)) return l.getJSONObject(i);
		}
		throw new AssertionError("no card " + id);
	}

	@Test
	public void pickPatientScanHelpAndSubmitOpensPay() throws Exception {
		TestServer.login();
		final Activity a = advice("e01", "王建华", "200", "300");
		// The patient picker must be opened with flag "1".
		assertEquals("1", patient(a).getStringExtra("flag"));
		assertEquals("张三", text(a, R.id.advice_patient));
		// the scanner hands back the QR text
		pick(a, R.id.advice_erweima_img, MipcaActivityCapture.class, Activity.RESULT_OK,
				new Intent().putExtra("result", new JSONObject().put("doctor_gid", "a01").put("doctor_realname", "钱医生").toString()));
		TestServer.await(() -> text(a, R.id.advice_association_et).equals("钱医生"));
		a.findViewById(R.id.imformed_layout).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("3", help.getStringExtra("toFlag"));
		a.findViewById(R.id.select_text_layout).performClick();
		// Choosing text consultation sets the sum to the text price, 200, formatted as a double
		// with the currency unit.
		assertEquals("200.0元", text(a, R.id.pay_sum));

		a.findViewById(R.id.pay_layout).performClick();
		// The submit answers asynchronously; peek waits without consuming the intent that the next
		// line reads.
		TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// unpaid, so not yet in the order list: the server's reply holds the text price
		JSONObject info = new JSONObject(SharePCache.loadStringCach("orderInfo"));
		assertEquals(SharePCache.loadStringCach("orderCode"), info.getString("order_code"));
		assertEquals("200.0", info.getString("amount"));
		assertEquals("200.0", info.getString("pay"));
	}

	@Test
	public void cardCoveringThePriceShowsSuccessLeadingToMain() throws Exception {
		TestServer.login();
		JSONObject card = card("k02");
		final double balance = Double.parseDouble(card.getString("deed_money"));
		final Activity a = advice("e11", "徐磊", "80", "150");
		patient(a);
		assist(a);
		// as MyCardActivity hands the tapped card back
		pick(a, R.id.card_layout, MyCardActivity.class, 12, new Intent().putExtra("cardId", card.getString("deed_gid")).putExtra("cardAccount", card.getString("deed_money")));
		assertEquals(card.getString("deed_money") + "元", text(a, R.id.advice_card_use));
		// The default type here is video at 150; card k02 covers it, so nothing is left to pay and
		// the submit skips PayActivity.
		assertEquals("0.0元", text(a, R.id.pay_sum));

		a.findViewById(R.id.pay_layout).performClick();
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您已经下单成功，请到订单列表查看订单", shadowOf(dialog).getMessage().toString());
		JSONObject order = listed(SharePCache.loadStringCach("orderCode"));
		assertEquals("1", order.getString("order_status"));
		assertEquals("V", order.getString("price_type"));
		assertEquals("张三", order.getString("contact_real_name"));
		assertEquals("徐磊", order.getString("doctor_real_name"));
		assertEquals("钱医生", order.getString("diag_doctor_real_name"));
		// The order is a video order (price_type V), so the card must lose exactly 150.
		assertEquals(balance - 150, Double.parseDouble(card("k02").getString("deed_money")), 0.001);
		// Confirming the success dialog must close it, start MainActivity and finish this screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cardThenSwitchingTypeChargesWhatTheScreenShows() throws Exception {
		TestServer.login();
		JSONObject card = card("k01");
		// Card k01 starts with exactly 100.0, which the sums below depend on.
		assertEquals("100.0", card.getString("deed_money"));
		final Activity a = advice("e11", "徐磊", "80", "150");
		patient(a);
		assist(a);
		a.findViewById(R.id.select_text_layout).performClick();
		pick(a, R.id.card_layout, MyCardActivity.class, 12, new Intent().putExtra("cardId", "k01").putExtra("cardAccount", "100.0"));
		// Text at 80 is fully covered by the 100.0 card, so the sum is 0.0.
		assertEquals("0.0元", text(a, R.id.pay_sum));
		a.findViewById(R.id.select_video_layout).performClick();
		// Switching to video at 150 leaves 150 − 100.0 = 50.0 to pay; the pay screen must show
		// that amount and the card must end at 0.0.
		assertEquals("50.0元", text(a, R.id.pay_sum));
		a.findViewById(R.id.pay_layout).performClick();
		TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Activity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("支付金额：50.0元", text(pay, R.id.pay_amount));
		assertEquals("0.0", card("k01").getString("deed_money"));
	}

	@Test
	public void cardPickerLeftWithoutACardChargesNoCard() throws Exception {
		TestServer.login();
		final double balance = Double.parseDouble(card("k02").getString("deed_money"));
		final Activity a = advice("e11", "徐磊", "80", "150");
		patient(a);
		assist(a);
		pick(a, R.id.card_layout, MyCardActivity.class, 12, new Intent().putExtra("cardId", "k02").putExtra("cardAccount", String.valueOf(balance)));
		assertEquals("0.0元", text(a, R.id.pay_sum));
		// Cancelling the card picker clears the earlier card, so the sum returns to the
		// unformatted video price "150" and the card is not charged.
		pick(a, R.id.card_layout, MyCardActivity.class, Activity.RESULT_CANCELED, null);
		assertEquals("150元", text(a, R.id.pay_sum));
		a.findViewById(R.id.pay_layout).performClick();
		TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(balance, Double.parseDouble(card("k02").getString("deed_money")), 0.001);
	}

	@Test
	public void submitIsRefusedWithTheReasonShown() throws Exception {
		final Activity a = advice("e01", "王建华", "200", "300");
		// The refusal checks run in a fixed order: login first, then the patient, then the
		// assisting doctor.
		a.findViewById(R.id.pay_layout).performClick();
		assertEquals("请您登录后再进行操作，谢谢！", ShadowToast.getTextOfLatestToast());
		TestServer.login();
		a.findViewById(R.id.pay_layout).performClick();
		assertEquals("您还没有选择患者，谢谢！", ShadowToast.getTextOfLatestToast());
		patient(a);
		a.findViewById(R.id.pay_layout).performClick();
		assertEquals("您还没有添加协诊医生，谢谢！", ShadowToast.getTextOfLatestToast());
		final EditText assist = (EditText) a.findViewById(R.id.advice_association_et);
		// A typed phone number without a lookup does not count as an assisting doctor.
		assist.setText("13900000001"); // typed, not looked up
		ShadowToast.reset();
		a.findViewById(R.id.pay_layout).performClick();
		assertEquals("您还没有添加协诊医生，谢谢！", ShadowToast.getTextOfLatestToast());
		assist.setText("13900000002");
		// Looking up someone who is not an assisting doctor shows that reason as a toast and
		// empties the field.
		a.findViewById(R.id.advice_get_assistinfo_img).performClick();
		TestServer.await(() -> "该医生不是协诊医生".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", assist.getText().toString());
		// the server refuses an order whose user it does not know, with no order_code in its reply
		assist.setText("钱医生");
		TestServer.offline(() -> {
			a.findViewById(R.id.pay_layout).performClick();
			TestServer.await(() -> "网络不给力啊！".equals(ShadowToast.getTextOfLatestToast()));
		});
		// After the failed submit the progress dialog must be gone.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// An unknown uid makes the server refuse the order; its message must be shown and no
		// screen started.
		SharePCache.saveStringCach("uid", "gone");
		a.findViewById(R.id.pay_layout).performClick();
		TestServer.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void payShowsTheOrderAndReportsThePaymentAnswer() throws Exception {
		TestServer.login();
		// Creates a video order for 250 directly on the server and caches the reply and code under
		// the keys PayActivity reads.
		String reply = TestServer.post(Urls.addOrder, new JSONObject().put("user_gid", SharePCache.loadStringCach("uid")).put("contact_gid", "c01")
				.put("doctor_user_gid", "e02").put("price_type", "V").put("pay", "250"));
		String code = new JSONObject(reply).getString("order_code");
		SharePCache.saveStringCach("orderInfo", reply);
		SharePCache.saveStringCach("orderCode", code);
		final Activity a = Robolectric.buildActivity(PayActivity.class).setup().get();
		assertEquals("订单编号：" + code, text(a, R.id.pay_order_code));
		assertEquals("支付金额：250.0元", text(a, R.id.pay_amount));
		a.findViewById(R.id.pay_alipay).performClick();
		// The fake payment answer is "unpaid": the result line and toast must say so, and the
		// screen must stay open.
		TestServer.await(() -> text(a, R.id.pay_result).equals("支付结果：未支付"));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// PayClient records the channel and signed request it received; the sign must carry this
		// order's code.
		assertEquals("alipay", PayClient.lastChannel);
		assertTrue(PayClient.lastSign, PayClient.lastSign.contains(code));
		assertTrue(!a.isFinishing());

		// An order code the server does not know makes the WeChat payment report the server's
		// order-not-found message.
		SharePCache.saveStringCach("orderCode", "RD-none");
		final Activity b = Robolectric.buildActivity(PayActivity.class).setup().get();
		b.findViewById(R.id.pay_wxpay).performClick();
		TestServer.await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
