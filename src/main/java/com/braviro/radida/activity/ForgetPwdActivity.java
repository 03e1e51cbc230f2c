/*
 * Drives one screen that serves two flows, chosen by the "flag" intent extra: resetting a
 * forgotten password ("forgetPwd") or changing the account phone number ("changePhone"). The user
 * asks for an SMS code through getMsgCode, which starts the 60-second TimeCount only after the
 * server answers. While the screen is in front, an SmsObserver registered in onResume posts
 * MSG_RECEIVED_CODE to mHandler, and mHandler fills in the code field. onClick checks the four
 * fields in a fixed order and then calls submitForgetPwd or submitChangePhone. Each of these
 * builds a JSON object, sends it through Base64Coder.encode as one "params" POST field, and closes
 * the screen when the reply's code is "200".
 */
package com.braviro.radida.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.AmountUtil;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.SmsObserver;
import com.braviro.radida.common.SpiderMD5;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {
	private ImageView mBackImg;

	private EditText mPhoneEt;
	private EditText mMsgCodeEt;
	private EditText mPwdEt;
	private EditText mConfirmPwdEt;
	/**
	 * Acts as the send-code button and also as the countdown label; TimeCount switches its
	 * clickability, colours and text.
	 */
	private TextView mGetMsgCodeTv;

	private RelativeLayout mSubmitRegisterLayout;
	/**
	 * 验证码倒计时
	 */
	private TimeCount time;

	/**
	 * A new observer is created on every onResume and unregistered in onPause, so SMS watching
	 * runs only while the screen is in the foreground.
	 */
	private SmsObserver mObserver;
	/**
	 * The what value that mHandler acts on; msg.obj must hold the code as a String, because the
	 * handler casts it directly.
	 */
	public static final int MSG_RECEIVED_CODE = 1;
	private String title;
	private TextView mTitleTv;
	/**
	 * Created on the main thread while the activity is built, so its messages are handled there
	 * and it can update the code field directly; any other what value is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECEIVED_CODE:
				String code = (String) msg.obj;
				mMsgCodeEt.setText(code);

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_pwd);
		// The "flag" extra is required, because calling toString on a missing extra throws;
		// callers pass "forgetPwd" or "changePhone".
		title = getIntent().getStringExtra("flag").toString();
		initView();
	}

	 @Override  
	    protected void onResume() {  
	        super.onResume();  
	        MobclickAgent.onResume(this);
	        getSmsCode();
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	        getContentResolver().unregisterContentObserver(mObserver);
	    }


	/**
	 * 初始化按钮和其他控件
	 */
	private void initView() {
		
		mTitleTv = (TextView) findViewById(R.id.title);
		// Any other flag keeps the layout's default title; the same flag later decides which
		// submit request onClick sends.
		if (title.equals("forgetPwd")) {
			mTitleTv.setText("忘记密码");
		} else if (title.equals("changePhone")) {
			mTitleTv.setText("修改手机号");
		}

		// 时间类初始化
		time = new TimeCount(60000, 1000);

		mBackImg = (ImageView) findViewById(R.id.forget_pwd_back);
		mBackImg.setOnClickListener(this);

		mPhoneEt = (EditText) findViewById(R.id.forgetpwd_acount_et);
		mMsgCodeEt = (EditText) findViewById(R.id.forgetpwd_code_et);
		mPwdEt = (EditText) findViewById(R.id.forgetpwd_pwd_et);
		mConfirmPwdEt = (EditText) findViewById(R.id.forgetpwd_confirm_pwd_et);
		mGetMsgCodeTv = (TextView) findViewById(R.id.forgetpwd_get_vcode);
		mGetMsgCodeTv.setOnClickListener(this);

		mSubmitRegisterLayout = (RelativeLayout) findViewById(R.id.forgetpwd_submit_layout);
		mSubmitRegisterLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// All four fields are read on every click, even for the back button, so the branches below
		// can share them.
		String phone = mPhoneEt.getText().toString();
		String msgCode = mMsgCodeEt.getText().toString();
		String pwdStr = mPwdEt.getText().toString();
		String confirmPwd = mConfirmPwdEt.getText().toString();

		switch (v.getId()) {
		// 返回
		case R.id.forget_pwd_back:
			finish();
			break;
		// 获取验证码
		case R.id.forgetpwd_get_vcode:
			// AmountUtil.isMobileNO decides whether the number has a valid format; the code
			// request goes out only when it accepts the number and the field is not empty.
			if (!AmountUtil.isMobileNO(phone)) {
				Toast.makeText(this, R.string.warn_phone_error, Toast.LENGTH_LONG).show();
			} else {
				if (!TextUtils.isEmpty(phone)) {
					getMsgCode();
				} else {
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_LONG).show();

				}
			}
			break;
		// 提交
		case R.id.forgetpwd_submit_layout:

			// The checks run in this order and stop at the first failure, so each tap shows only
			// one toast; for example, a 5-character password gets the length message before the
			// character-set check runs.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(msgCode)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
			} else if (pwdStr.length() < 6 || pwdStr.length() > 18) {
				Toast.makeText(this, "密码长度必须是6到18位", Toast.LENGTH_LONG).show();
			} else if (!passwordFormat(pwdStr)) {
				Toast.makeText(this, "密码格式不正确", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(confirmPwd)) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_LONG).show();
			} else if (!confirmPwd.equals(pwdStr)) {
				Toast.makeText(this, "两次输入的密码不一样", Toast.LENGTH_LONG).show();
			} else {
				// If the flag matches neither value, a fully valid form sends nothing.
				if (title.equals("forgetPwd")) {
					submitForgetPwd();

				} else if (title.equals("changePhone")) {
					submitChangePhone();
				}

			}

			break;

		}
	}
	// 获取电话
		public void getNativePhoneNumber() {

			// Fills the phone field from the SIM line number with a leading "+86" removed; when
			// getLine1Number returns null, the field is left as it is.
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			if(mTelephonyMgr.getLine1Number()!=null){
				String phone = mTelephonyMgr.getLine1Number().replace("+86", "");
				System.out.println("======phone======="+phone);
				mPhoneEt.setText(phone);
			}
			

		}

	/*
	 * 获取短信验证码
	 */

	private void getMsgCode() {

		// 1.获取电话号码
		String phoneStr = mPhoneEt.getText().toString();
		/**
		 * 请求的加密参数
		 */
		String paramsStr = null;
		/**
		 * 请求的数据对象
		 */
		JSONObject obj = new JSONObject();

		try {
			obj.put("phone", phoneStr);
			obj.put("type", "2");
			// The whole JSON payload travels as one form field: its text bytes go through
			// Base64Coder.encode and become the "params" value.
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		Log.i("Register", params.toString());
		/**
		 * 发起请求
		 */
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 keeps xUtils from answering a repeated request from its cache, so
		// every tap reaches the server.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.getMsgCode, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The countdown starts only when the HTTP call succeeds, whatever the body says;
				// until it starts, the button can still be tapped again.
				time.start();
				Log.i("success", info.result);

			}
		});

	}

	/*
	 * 短信监听器
	 */
	private void getSmsCode() {
		// A new observer replaces the field each time, and onPause unregisters whichever instance
		// is current, so each registration is paired with one unregistration across resume and
		// pause cycles.
		mObserver = new SmsObserver(this, mHandler);
		Uri uri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uri, true, mObserver);

	}

	/*
	 * 提交忘记密码
	 */

	private void submitForgetPwd() {
		// 1.获取电话号码
		String phoneStr = mPhoneEt.getText().toString();
		String msgCodeStr = mMsgCodeEt.getText().toString();
		String pwdStr = mPwdEt.getText().toString();
		// This request sends only the SpiderMD5.MD5 digest of the password, not the typed text.
		String password = SpiderMD5.MD5(pwdStr);

		/**
		 * 请求的加密参数
		 */
		String paramsStr = null;
		/**
		 * 请求的数据对象
		 */
		JSONObject obj = new JSONObject();

		try {
			obj.put("phone", phoneStr);
			obj.put("verification_code", msgCodeStr);
			obj.put("new_password", password);

			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		/**
		 * 发起请求
		 */
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.forgetPwd, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				Log.i("success", info.result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Both "code" and "info" must be present; a missing key or a body that is not
					// JSON throws into the catch, which only prints the message and leaves the
					// screen open.
					String code = jsonObject.getString("code");
					String info2 = jsonObject.getString("info");

					// A code of "200" shows success and closes the screen; any other code shows
					// the server's info text and keeps the form for another try.
					if (code.equals("200")) {
						Toast.makeText(ForgetPwdActivity.this, "修改成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(ForgetPwdActivity.this, info2, Toast.LENGTH_LONG).show();

					}
				} catch (Exception e) {
					System.out.print(e.getMessage());
				}

			}
		});

	}

	/**
	 * 提交修改手机号
	 */
	private void submitChangePhone() {
		// 1.获取电话号码
		String phoneStr = mPhoneEt.getText().toString();
		String msgCodeStr = mMsgCodeEt.getText().toString();
		String pwdStr = mPwdEt.getText().toString();
		String password = SpiderMD5.MD5(pwdStr);

		/**
		 * 请求的加密参数
		 */
		String paramsStr = null;
		/**
		 * 请求的数据对象
		 */
		JSONObject obj = new JSONObject();

		try {
			// sid and uid are read from SharePCache, so this flow expects a session stored there;
			// the phone typed on this screen is sent as new_phone, together with the code and the
			// hashed password.
			obj.put("sid", SharePCache.loadStringCach("sid"));
			obj.put("user_gid", SharePCache.loadStringCach("uid"));
			obj.put("type", "0");
			obj.put("new_phone", phoneStr);
			obj.put("verification_code", msgCodeStr);
			obj.put("password", password);

			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		/**
		 * 发起请求
		 */
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.changePhone, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				Log.i("success", info.result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					String info2 = jsonObject.getString("info");

					// Same reply handling as submitForgetPwd: "200" closes the screen, and
					// anything else shows the server's info text.
					if (code.equals("200")) {
						Toast.makeText(ForgetPwdActivity.this, "修改成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(ForgetPwdActivity.this, info2, Toast.LENGTH_LONG).show();

					}
				} catch (Exception e) {
					System.out.print(e.getMessage());
				}

			}
		});

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Passes the total time and the tick interval straight to CountDownTimer; initView creates
		 * it with 60000 and 1000.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When time runs out, the button becomes clickable again, is relabelled for resending
			// and goes back to white text on the blue background.
			mGetMsgCodeTv.setClickable(true);
			mGetMsgCodeTv.setText("重新发送");
			mGetMsgCodeTv.setTextColor(getResources().getColor(R.color.white));
			mGetMsgCodeTv.setBackgroundResource(R.drawable.rect_blue);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick applies the disabled look again; the label shows whole seconds left by
			// integer division, for example 59999 ms displays as 59S.
			mGetMsgCodeTv.setClickable(false);
			mGetMsgCodeTv.setBackgroundResource(R.drawable.rect);
			mGetMsgCodeTv.setTextColor(getResources().getColor(R.color.blue));

			mGetMsgCodeTv.setText(millisUntilFinished / 1000 + "S");
		}
	}

	private boolean passwordFormat(String password) {

		// Allows letters, digits and the symbols @ ! # $ % ^ & * . ~, 6 to 18 of them; matches()
		// needs the whole string to fit, so a single space or any other character rejects the
		// password.
		Pattern pattern = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,18}$");
		Matcher mc = pattern.matcher(password);
		return mc.matches();
	}
}
