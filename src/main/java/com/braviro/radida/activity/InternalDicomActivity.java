/*
 * Shows a study's images in a WebView, but only after the server says the study has media.
 * onCreate reads the studyGid extra. initView then builds a signed viewer URL from it and the
 * current time. checkIsHasDicom asks the server whether media exists: code 200 loads the URL and
 * 201 shows the empty view. The loader opened in initView is closed in that request's callbacks.
 */
package com.braviro.radida.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyProgressBar;
import com.braviro.radida.common.SpiderMD5;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部专家看片界面
 */
public class InternalDicomActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackImg;
	private WebView mWebView;
	private TextView tv_emptyView;
	/**
	 * MD5 of the fixed prefix, the time, the raw dataid and the fixed suffix joined as text. It is
	 * built once in initView and sent as the signature query parameter.
	 */
	private String signature;
	private long time;
	private String url;
	private String study_id;
	private String test;
	private String dataid;
	private HttpUtils httpUtils;
	private MyProgressBar loading;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dicom);
		// Required: initView calls dataid.toString(), so a launch without the studyGid extra
		// throws a NullPointerException before any request is sent.
		dataid = getIntent().getStringExtra("studyGid");
		initView();
		checkIsHasDicom();
	}

	private void initView() {
		mBackImg = (ImageView) findViewById(R.id.internal_dicom_back);
		mBackImg.setOnClickListener(this);
		tv_emptyView = (TextView) findViewById(R.id.empty_video);
		httpUtils=new HttpUtils();
		// A zero expiry keeps xUtils from answering the media check with a cached earlier GET
		// response, so each screen open asks the server again.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		loading = new MyProgressBar(this);
		loading.showLoading();

		// Taken once, so the value hashed into the signature and the value sent as expires are the
		// same number.
		time = System.currentTimeMillis();
		// 看片地址签名
		signature = SpiderMD5.MD5("SIGN_SALT_PREFIX" + time + dataid + "SIGN_SALT_SUFFIX");

		mWebView = (WebView) findViewById(R.id.dicom_webview);
		// The signature hashes the raw dataid, while the URL carries its Base64 form, built from
		// the default-charset bytes.
		study_id = new String(Base64Coder.encode(dataid.toString().getBytes()));
		// Query order: dataid, then Urls.link, then expires and signature, then targetApp, with
		// the #/view fragment last.
		url =Urls.host("http://203.0.113.10/Viewer/Index?dataid=")
				+study_id+ Urls.link + "&expires="+time+"&signature="+signature+"&targetApp=viewer#/view";
		System.out.println("-------dataid-----"+study_id);
		System.out.println("-------dataid-----"+url);
	}

	private void checkIsHasDicom(){
		// The check sends the raw dataid, not the Base64 study_id that the viewer URL uses.
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.isHasMedia + dataid, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				loading.closeLoading();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				try {
					JSONObject object=new JSONObject(result);
					String code=object.getString("code");
					System.out.println("----code-----"+code+"-----"+ Urls.isHasMedia +study_id);
					// Only 200 loads the viewer and 201 shows the empty-state text. Any other code
					// just closes the loader and leaves both views as laid out.
					if(code.equals("200")){
						mWebView.loadUrl(url);
						WebSettings webSettings = mWebView.getSettings();
						webSettings.setJavaScriptEnabled(true);
						webSettings.setBuiltInZoomControls(true);
						webSettings.setSupportZoom(true);//支持屏幕缩放
						webSettings.setUseWideViewPort(true);
						webSettings.setLoadWithOverviewMode(true);//自适应屏幕
						webSettings.setAllowFileAccess(true);
						webSettings.setDomStorageEnabled(true);
						webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不要缓存
						webSettings.setAppCacheEnabled(true);//打开缓存
						webSettings.setDatabaseEnabled(true);//数据库缓存
						webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
						webSettings.setDefaultTextEncodingName("utf-8");
						mWebView.setWebChromeClient(new WebChromeClient());
					}else if(code.equals("201")){
						tv_emptyView.setVisibility(View.VISIBLE);
					}
					// Runs for every code that parses, including codes matched by neither branch.
					// A request that fails reaches onFailure instead, which also closes the
					// loader.
					loading.closeLoading();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.internal_dicom_back:
				finish();
				break;
			default:
				break;
		}
	}
}
