/*
 * Lets the user change their password from a screen with three password fields and a submit
 * button. Each field has an eye icon that switches it between masked and plain text. onCreate
 * inflates the layout, and initView routes every clickable view to the single onClick dispatcher,
 * which branches on the view id. onClick checks the entries. submitChnagePwd then rereads the
 * fields itself, hashes both passwords with SpiderMD5.MD5 and posts them as Base64-encoded JSON
 * with the cached uid. The screen closes only when the server answers code 200.
 */
package com.braviro.radida.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity implements View.OnClickListener{
	private ImageView mBackImg;
	private EditText mOldPwdEt,mNewPwdEt,mComfirmPwdEt;
	private ImageView mOldPwdVisibleImg,mNewPwdVisibleImg,mConfirmVisibleImg;
	/**
	 * Each flag records whether its field is currently masked; all start true, so the first tap on
	 * an eye icon reveals that field's text.
	 */
	private boolean isHidden = true, isNewHidden = true, isConfirmHidden = true;
	private RelativeLayout mSubmitChangePwdLayout;
	/**
	 * Scratch holder shared by the three toggle branches for the text whose cursor is moved;
	 * nothing in it is read across clicks.
	 */
	private CharSequence charSequence;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pwd);
		// initView looks views up by id, so it must run after setContentView has inflated the
		// layout.
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and MobclickAgent.onPause below are paired for every visible
		// period of this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause(); 
		MobclickAgent.onPause(this);
	}
	private void initView(){
		mBackImg = (ImageView) findViewById(R.id.change_pwd_back);
		mBackImg.setOnClickListener(this);
		mOldPwdEt = (EditText) findViewById(R.id.old_pwd);
		mNewPwdEt = (EditText) findViewById(R.id.new_pwd);
		mComfirmPwdEt = (EditText) findViewById(R.id.confirm_pwd);
		mOldPwdVisibleImg = (ImageView) findViewById(R.id.old_pwd_visible);
		mOldPwdVisibleImg.setOnClickListener(this);
		mNewPwdVisibleImg = (ImageView) findViewById(R.id.new_pwd_visible);
		mNewPwdVisibleImg.setOnClickListener(this);
		mConfirmVisibleImg = (ImageView) findViewById(R.id.confirm_pwd_visible);
		mConfirmVisibleImg.setOnClickListener(this);
		mSubmitChangePwdLayout = (RelativeLayout) findViewById(R.id.change_pwd_submit_layout);
		mSubmitChangePwdLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pwd_back:
			finish();
			break;
		case R.id.old_pwd_visible:
			// While masked, HideReturnsTransformationMethod shows the characters and the pressed
			// eye is displayed; otherwise masking is restored. The flag flips after either branch,
			// so two taps return to the starting state.
			if(isHidden){  
				mOldPwdVisibleImg.setImageDrawable(getResources().getDrawable(
						R.mipmap.eye_press));
                mOldPwdEt.setTransformationMethod(HideReturnsTransformationMethod  
                        .getInstance());  
            }else{  
            	mOldPwdVisibleImg.setImageDrawable(getResources().getDrawable(
						R.mipmap.eye_normal));
            	mOldPwdEt.setTransformationMethod(PasswordTransformationMethod  
                        .getInstance());  
            }  
            isHidden = !isHidden;  
            // postInvalidate schedules a redraw so the new transformation shows at once.
            mOldPwdEt.postInvalidate();  
            charSequence = mOldPwdEt.getText();  
            // keep the cursor at the end after switching the transformation
            if (charSequence instanceof Spannable) {  
                Spannable spanText = (Spannable) charSequence;  
                Selection.setSelection(spanText, charSequence.length());  
            }  
			
			break;
		case R.id.new_pwd_visible:
			
			// Same toggle as the old-password field, with its own flag, so the three fields switch
			// independently of each other.
			if(isNewHidden){  
				mNewPwdVisibleImg.setImageDrawable(getResources().getDrawable(
						R.mipmap.eye_press));
                mNewPwdEt.setTransformationMethod(HideReturnsTransformationMethod  
                        .getInstance());  
            }else{  
            	mNewPwdVisibleImg.setImageDrawable(getResources().getDrawable(
						R.mipmap.eye_normal));
            	mNewPwdEt.setTransformationMethod(PasswordTransformationMethod  
                        .getInstance());  
            }  
            isNewHidden = !isNewHidden;  
            mNewPwdEt.postInvalidate();  
            charSequence = mNewPwdEt.getText();  
            if (charSequence instanceof Spannable) {  
                Spannable spanText = (Spannable) charSequence;  
                Selection.setSelection(spanText, charSequence.length());  
            }  
			
			break;
		case R.id.confirm_pwd_visible:
			// Same toggle again for the confirmation field, driven by isConfirmHidden.
			if(isConfirmHidden){  
				mConfirmVisibleImg.setImageDrawable(getResources().getDrawable(
						R.mipmap.eye_press));
                mComfirmPwdEt.setTransformationMethod(HideReturnsTransformationMethod  
                        .getInstance());  
            }else{  
            	mConfirmVisibleImg.setImageDrawable(getResources().getDrawable(
						R.mipmap.eye_normal));
            	mComfirmPwdEt.setTransformationMethod(PasswordTransformationMethod  
                        .getInstance());  
            }  
                
            isConfirmHidden = !isConfirmHidden;  
            mComfirmPwdEt.postInvalidate();  
            charSequence = mComfirmPwdEt.getText();  
            if (charSequence instanceof Spannable) {  
                Spannable spanText = (Spannable) charSequence;  
                Selection.setSelection(spanText, charSequence.length());  
            }  
			
			break;
		case R.id.change_pwd_submit_layout:
			// Checks run in this order: old length within 6..18 inclusive, new not empty, new
			// length within 6..18, confirm not empty, confirm equal to new. For example, old
			// "abc123" (6 chars), new "abcdefg" and confirm "abcdefg" pass and start the submit. A
			// 19-character old password stops at the first check. Each failure shows one toast and
			// sends nothing.
			String oldPwdStr = mOldPwdEt.getText().toString();
			String newPwdStr = mNewPwdEt.getText().toString();
			String confirmPwdStr = mComfirmPwdEt.getText().toString();
			int oldPwdLength;
			oldPwdLength = oldPwdStr.length();
			int newPwdLength;
			newPwdLength = newPwdStr.length();
			if(oldPwdLength>=6&&oldPwdLength<=18){
				if(TextUtils.isEmpty(oldPwdStr)){
					Toast.makeText(ChangePwdActivity.this, "原密码不能为空", Toast.LENGTH_LONG).show();
				}else if(TextUtils.isEmpty(newPwdStr)){
					Toast.makeText(ChangePwdActivity.this, "新密码不能为空", Toast.LENGTH_LONG).show();
				}else if(newPwdLength>=6&&newPwdLength<=18){
					if(TextUtils.isEmpty(confirmPwdStr)){
						Toast.makeText(ChangePwdActivity.this, "请再次输入新密码", Toast.LENGTH_LONG).show();
					}else if(newPwdStr.equals(confirmPwdStr)){
						// The fields are not passed to the thread; submitChnagePwd reads the
						// EditTexts again when it runs.
						new Thread(new Runnable() {

							@Override
							public void run() {
								submitChnagePwd();
								
							}
						}).start();
						
					}else if(!newPwdStr.equals(confirmPwdStr)){
						Toast.makeText(ChangePwdActivity.this, "两次输入的新密码不一样", Toast.LENGTH_LONG).show();
					}
					
				}else{
					Toast.makeText(ChangePwdActivity.this, "新密码格式不正确", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(ChangePwdActivity.this, "原密码格式不正确", Toast.LENGTH_LONG).show();
			}
			
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Builds the request and sends it asynchronously; the callbacks below report the outcome and
	 * decide whether the screen closes.
	 */
	private void submitChnagePwd(){
		String oldPwdStr = mOldPwdEt.getText().toString();
		String newPwdStr = mNewPwdEt.getText().toString();
		// Both passwords are replaced by their MD5 hashes before going into the JSON, so the typed
		// text itself is not placed in the body.
		oldPwdStr = SpiderMD5.MD5(oldPwdStr);
		newPwdStr = SpiderMD5.MD5(newPwdStr);
		JSONObject obj = new JSONObject();
		// Stays null if any put throws JSONException, and is still added as the "params" body
		// parameter in that case.
		String paramsStr = null;
		try {
			obj.put("user_gid", SharePCache.loadStringCach("uid"));
			obj.put("old_pwd", oldPwdStr);
			obj.put("new_pwd", newPwdStr);
			// the server expects the JSON body Base64-encoded in the "params" field
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes each submit reach the network instead of reusing a stored
		// response.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.changePwd, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("success", responseInfo.result);
				try {
					JSONObject jsonobject= new JSONObject(result);
					// Code 200 shows success and closes the screen. Codes 414 and 411 each show
					// their own toast. Any other code is ignored without feedback. A non-JSON body
					// or a missing "code" lands in the catch and is only printed.
					String code= jsonobject.getString("code").toString();
					if(code.equals("200")){
						Toast.makeText(ChangePwdActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
						finish();
					}else if(code.equals("414")){
						Toast.makeText(ChangePwdActivity.this, "原密码错误", Toast.LENGTH_LONG).show();
					}
					else if(code.equals("411")){
						Toast.makeText(ChangePwdActivity.this, "密码不能跟前一个相同", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					System.out.print(e.getMessage());
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the screen stays open with the typed values, so the user can
				// retry.
				Toast.makeText(ChangePwdActivity.this, "网络不给力啊！", Toast.LENGTH_LONG).show();
			}
		});
	}
}
