/*
 * Shows a web page in a WebView, with a title chosen by the "toFlag" extra. "1" and "2" load fixed
 * addresses passed through Urls.host, and any other value loads the "qcUrl" extra as given. The
 * page is loaded only when URLUtil.isNetworkUrl accepts the address, and the back image closes the
 * screen.
 */
package com.braviro.radida.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviro.radida.common.SpiderMD5;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.umeng.analytics.MobclickAgent;

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener{

	private WebView mWebView;
	private ImageView  mBackImg;

	private TextView mTitleTv;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_center);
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

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTitleTv= (TextView) findViewById(R.id.title);

		// toFlag must be present, because the equals calls below throw on null; qcUrl is used only
		// in the final branch.
		String fromFlag = getIntent().getStringExtra("toFlag");
		String fromUrl = getIntent().getStringExtra("qcUrl");
		String url;
		if (fromFlag.equals("1")) {
			mTitleTv.setText("帮助中心");
			url=Urls.host("http://www.vendor.example/h5/protocol/help.html");
			long time = System.currentTimeMillis();
			SpiderMD5.MD5("appvendor"+time+"YOUR_APP_SECRET");
			Log.i("url", url);
		}else if(fromFlag.equals("2")){
			mTitleTv.setText("用户协议");
			url=Urls.host("https://app.vendor-cn.example/user_protocol.html");
			
		}else 
			
		{
			// Every value other than "1" or "2" falls through to here, including an unexpected
			// flag.
			mTitleTv.setText("我的报告单");
			url=fromUrl;
		}

		mBackImg= (ImageView) findViewById(R.id.help_center_back);
		mBackImg.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webview);
		// isNetworkUrl accepts only http and https addresses, so a null qcUrl or one with another
		// scheme leaves the WebView empty.
		if (URLUtil.isNetworkUrl(url)) {
			mWebView.loadUrl(url);
		}
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript, DOM storage and database support are switched on for the loaded pages.
		webSettings.setJavaScriptEnabled(true);// 设置可以使用js
		webSettings.setBuiltInZoomControls(true);// 设置支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);// 允许访问文件
		webSettings.setDomStorageEnabled(true);
		// LOAD_NO_CACHE makes each load fetch fresh content from the network instead of the
		// WebView HTTP cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		mWebView.setWebChromeClient(new WebChromeClient());


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_center_back:
			finish();
			break;

		default:
			break;
		}
	}


}
