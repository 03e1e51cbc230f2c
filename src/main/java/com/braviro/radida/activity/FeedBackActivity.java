/*
 * Collects feedback text and posts it to the server with the stored user id. The trimmed text and
 * uid go into a JSON object, which is Base64-encoded and sent as the single "params" body field.
 * The reply's "info" text is always shown as a toast, and the screen closes only when "code"
 * equals the string "200". Any other code, or a network failure, leaves the screen open with the
 * text still in place.
 */
package com.braviro.radida.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private EditText mContentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		mContentEt = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_back).setOnClickListener(this);
		findViewById(R.id.feedback_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.feedback_back:
				finish();
				break;
			case R.id.feedback_submit:
				// Trimming means input made only of spaces or line breaks counts as empty and is
				// never sent.
				String content = mContentEt.getText().toString().trim();
				if (content.isEmpty()) {
					Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_LONG).show();
				} else {
					submitFeedBack(content);
				}
				break;
			default:
				break;
		}
	}

	private void submitFeedBack(String content) {
		JSONObject obj = new JSONObject();
		String paramsStr = null;
		try {
			obj.put("user_gid", SharePCache.loadStringCach("uid"));
			obj.put("content", content);
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of zero means a repeated submission is never answered from xUtils' stored
		// HTTP responses.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.submitFeedBack, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only a toast is shown, so the typed text stays in the field and the user can
				// press submit again.
				Toast.makeText(FeedBackActivity.this, "网络不给力啊！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					// If the reply has no "info" key, getString throws before the code check, so
					// even a 200 reply would leave the screen open.
					Toast.makeText(FeedBackActivity.this, jsonObject.getString("info"), Toast.LENGTH_LONG).show();
					if (jsonObject.getString("code").equals("200")) {
						finish();
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is only printed; the user sees no message.
					e.printStackTrace();
				}
			}
		});
	}
}
