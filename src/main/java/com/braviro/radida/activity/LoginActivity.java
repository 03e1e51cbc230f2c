/*
 * Shows a phone-and-password login screen, checks the input on the device, and posts the
 * credentials to Urls.submitLogin. onClick routes the three text buttons. Only the submit path
 * reaches submitLogin, and only after the phone, password and network checks pass. A successful
 * reply stores uid, sid and the phone in SharePCache, then opens MainActivity and finishes this
 * screen. The back key is caught to ask for confirmation. A global layout listener scrolls the
 * root layout so the submit button stays above the soft keyboard.
 */
package com.braviro.radida.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.AmountUtil;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyProgressBar;
import com.braviro.radida.common.SpiderMD5;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Root layout: addLayoutListener watches it for keyboard changes and scrolls it.
	 */
	private RelativeLayout mLoginLayout;
	/**
	 * A new progress dialog is created on each submit, and both request callbacks close it.
	 */
	private MyProgressBar loading;
	private EditText mAccountEt,mPwdEt;
	private TextView mRegisterTv,mForgetPwdTv,mLoginSubmitTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics session covers only the time this screen
		// is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mLoginLayout = (RelativeLayout) findViewById(R.id.activity_login);
		mAccountEt = (EditText) findViewById(R.id.login_acount_et);
		mPwdEt = (EditText) findViewById(R.id.login_pwd_et);
		mForgetPwdTv = (TextView) findViewById(R.id.login_forget_pwd);
		mForgetPwdTv.setOnClickListener(this);
		mRegisterTv = (TextView) findViewById(R.id.login_register);
		mRegisterTv.setOnClickListener(this);
		mLoginSubmitTv = (TextView) findViewById(R.id.login_submit);
		mLoginSubmitTv.setOnClickListener(this);

		// The submit button is the view kept visible when the keyboard opens.
		addLayoutListener(mLoginLayout, mLoginSubmitTv);
	}

	@Override
	public void onClick(View view) {
		// Both fields are read on every click, even for register and forgot-password, though only
		// the submit case uses them.
		String phone = mAccountEt.getText().toString();
		String pwdStr = mPwdEt.getText().toString();
		Intent intent = new Intent();
		switch (view.getId()){
			case R.id.login_register:
				intent.setClass(LoginActivity.this, RegisterActiviy.class);
				startActivity(intent);
				break;
			case R.id.login_forget_pwd:
				intent.setClass(LoginActivity.this, ForgetPwdActivity.class);
				// Only the forgot-password path sends an extra; the register path starts its
				// activity with none.
				intent.putExtra("flag","forgetPwd");
				startActivity(intent);
				break;
			case R.id.login_submit:
				// Checks run in order: phone format, empty password, then password format. The
				// first failure shows its toast and returns, so only one warning appears at a
				// time.
				if (!AmountUtil.isMobileNO(phone)) {
					Toast.makeText(LoginActivity.this,R.string.warn_phone_error,Toast.LENGTH_LONG).show();
					return ;
				}else if (TextUtils.isEmpty(pwdStr)){
					Toast.makeText(LoginActivity.this,R.string.warn_password_null,Toast.LENGTH_LONG).show();
					return ;
				}else if (!AmountUtil.passwordFormat(pwdStr)) {
					Toast.makeText(LoginActivity.this,R.string.warn_password_error,Toast.LENGTH_LONG).show();
					return ;
				}else {
					// This break leaves the switch, so submitLogin is not called while offline.
					if(!CommonUtils.isNetWorkConnected(this)){
						Toast.makeText(LoginActivity.this,R.string.network_error,Toast.LENGTH_LONG).show();
						break;
					}
					submitLogin();
				}
				break;
		}
	}

	/**提交登录*/
	private void submitLogin(){
		loading = new MyProgressBar(this);
		loading.showLoading();

		String phoneStr = mAccountEt.getText().toString();
		String pwdStr = mPwdEt.getText().toString();
		// The JSON carries the SpiderMD5.MD5 result of the password, not the typed text.
		String password = SpiderMD5.MD5(pwdStr);
		JSONObject obj = new JSONObject();
		String paramsStr=null;
		try {
			obj.put("phone",phoneStr);
			obj.put("password",password);
			// The JSON, e.g. {"phone":"…","password":"…"}, is Base64-encoded into one string. If a
			// put throws, paramsStr stays null and is still sent.
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("params",paramsStr);
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 keeps xUtils from answering this POST from its HTTP cache.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.submitLogin, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Closed before parsing, so the dialog goes away whatever the reply contains.
				loading.closeLoading();
				String result = responseInfo.result;
				Log.i("登录返回信息", responseInfo.result);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					// getString throws if code or info is missing. The catch below turns that into
					// the generic network toast.
					String code = jsonObject.getString("code").toString();
					String info = jsonObject.getString("info").toString();
					if (code.equals("200")) {
						Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_LONG).show();
						// optString yields an empty string when user_gid is absent, while a
						// missing sid throws. A login can therefore store an empty uid but never
						// lack a sid.
						String uid = jsonObject.optString("user_gid").toString();
						String sid = jsonObject.getString("sid").toString();
						// The message list screens read "uid" back from SharePCache as their
						// user_gid request field.
						SharePCache.saveStringCach("uid",uid);
						SharePCache.saveStringCach("sid",sid);
						SharePCache.saveStringCach("userPhone",phoneStr);
						MobclickAgent.onProfileSignIn(uid);
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						// CLEAR_TOP plus finish() leaves MainActivity as the top screen, without
						// this login screen behind it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}else{
						// Any code other than "200" shows the server's own info text.
						Toast.makeText(LoginActivity.this,info,Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					System.out.print(e.getMessage());
					Toast.makeText(LoginActivity.this,"网络不给力啊！",Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				loading.closeLoading();
				Toast.makeText(LoginActivity.this,"网络不给力啊！",Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showExitDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("温馨提示");
		dialog.setMessage("您确定不登陆了吗？");
		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);
		// The empty handler only dismisses the dialog, which keeps the user on the login screen.
		dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isToken;
		// Returning true consumes the back key, so the default finish does not run. Only the
		// dialog's negative button closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			isToken = true;
		} else {
			isToken = super.onKeyDown(keyCode, event);
		}
		return isToken;
	}

	public void addLayoutListener(final View main, final View scroll) {

		// Runs on every layout pass, so the scroll offset is recomputed each time the keyboard
		// opens or closes.
		main.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						// 获取root在窗体的可视区域
						main.getWindowVisibleDisplayFrame(rect);
						// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
						int rootInvisibleHeight = main.getRootView()
								.getHeight()
								- rect.bottom;
						// 若不可视区域高度大于150，则键盘显示
						if (rootInvisibleHeight > 150) {
							// Worked case: the button's top is at window y=1300 with height 100,
							// and the visible frame ends at rect.bottom=1000. The root then
							// scrolls by 1300+100−1000 = 400, so the button's bottom sits at the
							// visible edge.
							int[] location = new int[2];
							// 获取scroll的窗体坐标
							scroll.getLocationInWindow(location);
							// 计算root滚动高度，使scroll在可见区域的底部
							int srollHeight = (location[1] + scroll.getHeight())
									- rect.bottom;
							main.scrollTo(0, srollHeight);
						} else {
							// 键盘隐藏
							main.scrollTo(0, 0);
						}
					}
				});
	}
}
