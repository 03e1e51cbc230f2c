/*
 * Runs the registration screen: the user enters a phone number, asks the server for an SMS code,
 * types or receives that code, picks a password and submits. initView fills the phone field from
 * the SIM when it can and prepares a 60-second countdown. getSmsCode then registers an SMS content
 * observer whose handler drops a received code into the code field. getMsgCode and submitRegister
 * each send one POST whose only body field, params, is the Base64Coder encoding of a JSON object,
 * and each reacts to the code string in the server's JSON reply. The countdown, started after a
 * successful code request, keeps the request button disabled until it finishes.
 */
package com.braviro.radida.activity;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActiviy extends BaseActivity implements OnClickListener
{
	private EditText mPhoneEt;// 手机号码输入框
	private EditText mMsgCodeEt;// 验证码输入框
	private EditText mPwdEt;// 密码输入框
	private EditText mConfirmPwdEt;// 确认入密码输入框
	private TextView mGetMsgCodeTv;// 获取验证码Textview
	private ImageView mBackImg;// 返回退出按钮
	private RelativeLayout mSubmitRegisterLayout;// 提交注册
	private SmsObserver mObserver;// 短信监听
	/**
	 * Created once in initView and started only when a code request gets reply code 200 or 203.
	 */
	private TimeCount time; // 验证码倒计时
	/**
	 * Value of Message.what that mHandler treats as carrying a received code in msg.obj; messages
	 * with any other what are ignored.
	 */
	public final static int MSG_RECEIVED_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, because Android throws if a
		// window feature is requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		// initView runs before getSmsCode so that mMsgCodeEt already exists when the observer's
		// handler writes a code into it.
		initView();
		getSmsCode();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// MobclickAgent.onResume here and onPause below are paired across the lifecycle so the
		// analytics agent sees when this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化控件
	private void initView()
	{
		// With 60000 ms in total and a 1000 ms interval, onTick fires about once per second, so
		// the label counts down from about 60S to 1S before onFinish.
		time = new TimeCount(60000, 1000);
		mBackImg = (ImageView) findViewById(R.id.register_back);
		mBackImg.setOnClickListener(this);
		mPhoneEt = (EditText) findViewById(R.id.register_acount_et);
		mMsgCodeEt = (EditText) findViewById(R.id.register_code_et);
		mPwdEt = (EditText) findViewById(R.id.register_pwd_et);
		mConfirmPwdEt = (EditText) findViewById(R.id.register_confirm_pwd_et);
		mGetMsgCodeTv = (TextView) findViewById(R.id.register_get_vcode);
		mGetMsgCodeTv.setOnClickListener(this);
		mSubmitRegisterLayout = (RelativeLayout) findViewById(R.id.register_submit_layout);
		mSubmitRegisterLayout.setOnClickListener(this);
		// Runs only after mPhoneEt is assigned, because it writes the SIM number into that field.
		getNativePhoneNumber();
	}

	/**
	 * 点击事件的执行
	 */
	@Override
	public void onClick(View v)
	{
		// All four fields are read on every click, including back and get-code, but only the
		// submit branch uses them.
		String phone = mPhoneEt.getText().toString();
		String msgCode = mMsgCodeEt.getText().toString();
		String pwdStr = mPwdEt.getText().toString();
		String confirmPwd = mConfirmPwdEt.getText().toString();
		switch (v.getId())
		{
		case R.id.register_back:
			finish();
			break;
		case R.id.register_get_vcode:
			getMsgCode();
			break;
		case R.id.register_submit_layout:
			// Checks run in this order and only the first failure is shown: phone format via
			// AmountUtil.isMobileNO, a non-empty code, a length of 6 to 18 inclusive (5 is
			// rejected, 18 accepted, 19 rejected), AmountUtil.passwordFormat, a non-empty
			// confirmation, then an exact match with the password.
			if (!AmountUtil.isMobileNO(phone))
			{
				Toast.makeText(this, R.string.warn_phone_error, Toast.LENGTH_LONG).show();
			}
			else if (TextUtils.isEmpty(msgCode))
			{
				Toast.makeText(this, R.string.warn_msgcode_null, Toast.LENGTH_LONG).show();
			}
			else if (pwdStr.length() < 6 || pwdStr.length() > 18)
			{
				Toast.makeText(this, R.string.warn_password_length, Toast.LENGTH_LONG).show();
			}
			else if (!AmountUtil.passwordFormat(pwdStr))
			{
				Toast.makeText(this, R.string.warn_password_error, Toast.LENGTH_LONG).show();
			}
			else if (TextUtils.isEmpty(confirmPwd))
			{
				Toast.makeText(this, R.string.warn_password_confirm_null, Toast.LENGTH_LONG).show();
			}
			else if (!confirmPwd.equals(pwdStr))
			{
				Toast.makeText(this, R.string.warn_password_not_equals, Toast.LENGTH_LONG).show();
			}
			else
			{
				submitRegister();
			}
			break;

		default:
			break;
		}

	}
	/**
	 * 从SIM卡中获取手机号
	 */
	public void getNativePhoneNumber() 
	{  
	        TelephonyManager mTelephonyMgr;  
	        //下面的get******是取内部信息函数  
	        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
	        // When getLine1Number gives null, the phone field is left empty for the user to fill.
	        if (mTelephonyMgr.getLine1Number() != null) 
	        {  
	        	 // replace removes every "+86" in the string, so a number stored with that country
	        	 // prefix is shown as the bare local number.
	        	 String phone=mTelephonyMgr.getLine1Number().replace("+86", "");
	 	         System.out.println("======phone======="+phone);
	 	         mPhoneEt.setText(phone);
	        }
	       
	}
	
	/***
	 * 从服务器获取手机号验证码
	 */
	private void getMsgCode()
	{
		String phoneStr = mPhoneEt.getText().toString();
		JSONObject obj = new JSONObject();
		String paramsStr = null;
		try
		{
			obj.put("phone", phoneStr);
			// type "1" is sent with the phone number; the JSON text's bytes go through
			// Base64Coder.encode and are posted as the single params body field.
			obj.put("type", "1");
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		Log.i("Register", params.toString());
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 keeps each request from being answered with a cached reply for the
		// same URL.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpMethod.POST, Urls.getMsgCode, params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				String res = arg0.result.toString();
				Log.i("getMsgCode", arg0.result);
				try
				{
					JSONObject json = new JSONObject(res);
					String code = json.getString("code");
					String info = json.getString("info");
					// Reply codes are compared as strings. 200 and 203 both start the countdown,
					// with 203 showing a message about finishing within two minutes. 504 shows the
					// server's info text, and any other code shows nothing.
					if (code.equals("200"))
					{
						time.start();
						Toast.makeText(RegisterActiviy.this, "验证码已经发送到您的手机", Toast.LENGTH_LONG).show();
					}
					else if (code.equals("203"))
					{
						time.start();
						Toast.makeText(RegisterActiviy.this, "消息已发送您手机,请2分钟内完成注册", Toast.LENGTH_LONG).show();
					}
					else if (code.equals("504"))
					{
						Toast.makeText(RegisterActiviy.this, info, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e)
				{
					// A reply that is not JSON, or lacks code or info, ends here with only the
					// message printed, and the countdown is not started.
					System.out.print(e.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{

			}
		});
	}

	/**
	 * 短信验证码监听
	 */
	private void getSmsCode()
	{
		// 注册短信变化监听
		mObserver = new SmsObserver(this, mHandler);
		Uri uri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uri, true, mObserver);
	}

	/**
	 * As a field initializer, the handler exists before onCreate calls getSmsCode and hands it to
	 * SmsObserver. It is created on the main thread, so handleMessage runs there and may update
	 * mMsgCodeEt.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == MSG_RECEIVED_CODE)
			{
				// obj is cast to String, so whoever sends MSG_RECEIVED_CODE must put the code text
				// in obj.
				String code = (String) msg.obj;
				mMsgCodeEt.setText(code);
			}
		}
	};

	/**
	 * 提交注册
	 */
	private void submitRegister()
	{
		// The fields are read again here rather than passed in from onClick; they hold the values
		// just validated, because submitRegister is only called from that branch.
		String phoneStr = mPhoneEt.getText().toString();
		String msgCodeStr = mMsgCodeEt.getText().toString();
		String pwdStr = mPwdEt.getText().toString();
		// The password put in the JSON is the SpiderMD5.MD5 result of the typed text rather than
		// the text itself; the confirmation field is never sent.
		String password = SpiderMD5.MD5(pwdStr);
		JSONObject obj = new JSONObject();
		String paramsStr = null;
		try
		{
			obj.put("phone", phoneStr);
			obj.put("msg_code", msgCodeStr);
			obj.put("password", password);
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpMethod.POST, Urls.submitRegister, params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				String res = arg0.result;
				Log.i("submitRegister", arg0.result);
				try
				{
					JSONObject json = new JSONObject(res);
					String code = json.getString("code").toString();
					String info = json.getString("info").toString();
					// On 200 the screen finishes, yet the toast after this if still shows for
					// every code, so the server's info text appears on success as well.
					if (code.equals("200"))
					{
						finish();
					}
					Toast.makeText(RegisterActiviy.this, info, Toast.LENGTH_LONG).show();
				} catch (Exception e)
				{
					System.out.print(e.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{

			}
		});
	}

	/**
	 * Drives the get-code label: while running, the label is unclickable and shows the seconds
	 * left; on finish it becomes clickable again with resend text.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			mGetMsgCodeTv.setClickable(true);
			mGetMsgCodeTv.setText("重新发送");
			mGetMsgCodeTv.setTextColor(getResources().getColor(R.color.white));
			mGetMsgCodeTv.setBackgroundResource(R.drawable.rect_blue);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			// CountDownTimer calls onTick straight after start, so the button is disabled at once
			// rather than a second later.
			mGetMsgCodeTv.setClickable(false);
			mGetMsgCodeTv.setBackgroundResource(R.drawable.rect);
			mGetMsgCodeTv.setTextColor(getResources().getColor(R.color.blue));
			// Integer division truncates, so 59950 ms left is shown as 59S.
			mGetMsgCodeTv.setText(millisUntilFinished / 1000 + "S");
		}
	}
}
