/*
 * The amount line depends on two cached values: it shows only when the cached orderInfo JSON has
 * the same order_code as orderCode. Each pay button posts the Base64-encoded order code and user
 * id to its own signing URL. A non-200 reply shows the server's info text and stops there.
 * Otherwise the returned sign goes to PayClient.pay with the channel name, and the returned text
 * is written to the result line. Only the exact text "支付成功" closes the screen.
 */
package com.braviro.radida.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayClient;

/**
 * 支付订单：订单号取自SharePCache的orderCode，支付宝/微信先向服务器取签名再交给支付客户端
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private TextView mResultTv;
	/**
	 * Read once in onCreate and reused by every signing request, so both channels always sign the
	 * same order while this screen is open.
	 */
	private String orderCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		orderCode = SharePCache.loadStringCach("orderCode");
		String amount = "";
		try {
			// orderInfo为下单返回结果，订单号相同时取其金额
			JSONObject orderInfo = new JSONObject(SharePCache.loadStringCach("orderInfo"));
			// For example, orderCode "A1" with orderInfo {"order_code":"A1","pay":"99"} shows
			// 支付金额：99元, while any other order_code leaves amount empty.
			if (orderCode.equals(orderInfo.optString("order_code"))) {
				amount = orderInfo.optString("pay");
			}
		} catch (JSONException e) {
			// If orderInfo is missing or is not valid JSON, the exception is only printed and
			// amount stays empty, which hides the amount line below.
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.pay_order_code)).setText("订单编号：" + orderCode);
		TextView amountTv = (TextView) findViewById(R.id.pay_amount);
		amountTv.setText("支付金额：" + amount + "元");
		// 补款等没有下单结果的订单不知金额，不显示这一行
		amountTv.setVisibility(amount.isEmpty() ? View.GONE : View.VISIBLE);
		mResultTv = (TextView) findViewById(R.id.pay_result);
		((ImageView) findViewById(R.id.pay_back)).setOnClickListener(this);
		findViewById(R.id.pay_alipay).setOnClickListener(this);
		findViewById(R.id.pay_wxpay).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pay_back:
				finish();
				break;
			case R.id.pay_alipay:
				// Each button pairs its own signing URL with a channel name, and getSign later
				// passes that name on to PayClient.pay unchanged.
				getSign(Urls.alipayGetSign, "alipay");
				break;
			case R.id.pay_wxpay:
				getSign(Urls.wxGetSign, "wxpay");
				break;
			default:
				break;
		}
	}

	private void getSign(String url, final String channel) {
		JSONObject obj = new JSONObject();
		String paramsStr = null;
		try {
			obj.put("order_code", orderCode);
			obj.put("user_gid", SharePCache.loadStringCach("uid"));
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(PayActivity.this, "网络不给力啊！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					// The server's code is compared as a string; any value other than "200" shows
					// its info text and never reaches the payment client.
					if (!jsonObject.getString("code").equals("200")) {
						Toast.makeText(PayActivity.this, jsonObject.getString("info"), Toast.LENGTH_LONG).show();
						return;
					}
					String result = PayClient.pay(channel, jsonObject.getString("sign"));
					mResultTv.setText("支付结果：" + result);
					// The match is on exact text, so any other result string shows "支付未完成" and
					// keeps the screen open for another try.
					if (result.equals("支付成功")) {
						Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(PayActivity.this, "支付未完成", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply without "code" or "sign", or one that is not valid JSON, is only
					// printed and nothing changes on screen.
					e.printStackTrace();
				}
			}
		});
	}
}
