/*
 * Edits one piece of the user's profile. The screen title comes from the caller's "title" extra.
 * The save button posts the entered text as real_name, together with the cached uid and sid, as
 * Base64-encoded JSON. On server code 200 it returns result code 1 with the new value in the
 * "name" extra and closes, so the launching screen can show the change. Any other code or a
 * network failure leaves the screen open without feedback.
 */
package com.braviro.radida.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoActivity extends Activity implements View.OnClickListener{
	private ImageView mBackImg;
	private TextView mTitleTv;
	private EditText mInfoContentEt;
	private RelativeLayout mChangeInfoSubmitLayout;
	/**
	 * Kept in a field because the asynchronous success callback must hand back exactly the value
	 * that was submitted.
	 */
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_info);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause(); 
		MobclickAgent.onPause(this);
	}
	private void initView(){
		// getStringExtra gives null when "title" is absent, and toString on it would then throw,
		// so every caller must supply this extra.
		String title = getIntent().getStringExtra("title").toString();
		mBackImg = (ImageView) findViewById(R.id.mine_info_change_back);
		mBackImg.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.change_info_title);
		mTitleTv.setText(title);
		mInfoContentEt = (EditText) findViewById(R.id.change_info_content);
		mChangeInfoSubmitLayout = (RelativeLayout) findViewById(R.id.change_info_save);
		mChangeInfoSubmitLayout.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_info_change_back:
			finish();
			break;
		case R.id.change_info_save:
			changeName();
			break;

		default:
			break;
		}
	}
	private void changeName(){
		
	// Empty text is not rejected; it is sent as real_name as it stands.
	name = mInfoContentEt.getText().toString();
	JSONObject obj = new JSONObject();
	String paramsStr = null;
	try {
		obj.put("user_gid", SharePCache.loadStringCach("uid"));
		obj.put("sid", SharePCache.loadStringCach("sid"));
		obj.put("real_name", name);
		// If building the JSON fails, paramsStr stays null and the request is still sent.
		paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	RequestParams params = new RequestParams();
	params.addBodyParameter("params", paramsStr);
	Log.i("Register", params.toString());
	
	HttpUtils httpUtils = new HttpUtils();
	httpUtils.configCurrentHttpCacheExpiry(0);
	httpUtils.send(HttpRequest.HttpMethod.POST, Urls.changeUserInfo, params,new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			Log.i("ChnageUserInfo======", responseInfo.result);
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(result);
				String code = jsonobject.getString("code").toString();
				if (code.equals("200")) {
				
                    Toast.makeText(ChangeUserInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				    Intent intent1 = new Intent(ChangeUserInfoActivity.this,UserInfoActivity.class);
					intent1.putExtra("name", name);
					// The result goes to whichever activity started this one for a result; the
					// class set on the Intent does not route it, only the code 1 and the "name"
					// extra matter.
					setResult(1,intent1);
					finish();
				}
			} catch (Exception e) {
				System.out.print(e.getMessage());
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			
		}
	});
	}
	
}
