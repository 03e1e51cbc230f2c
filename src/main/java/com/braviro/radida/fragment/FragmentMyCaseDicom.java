/*
 * Shows a study's images in a WebView. onCreateView builds a signed viewer URL from the
 * "study_gid" argument and the current time, then asks the server whether the study has images.
 * Only a "200" reply sets up and loads the WebView, and a "201" reply swaps it for the empty-state
 * text. Any other code, or a failed request, leaves the page blank.
 */
package com.braviro.radida.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.braviro.radida.common.Base64Coder;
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
 * 病例详情：影像（同内部专家看片界面）
 */
public class FragmentMyCaseDicom extends Fragment {
	private WebView mWebView;
	private TextView tv_emptyView;
	private String dataid;
	private String url;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycase_dicom, container, false);
		mWebView = (WebView) view.findViewById(R.id.mycase_dicom_webview);
		tv_emptyView = (TextView) view.findViewById(R.id.mycase_dicom_empty);
		dataid = getArguments().getString("study_gid");
		// One millisecond timestamp feeds both the signature and the expires parameter, so the two
		// values in the URL always match.
		long time = System.currentTimeMillis();
		// 看片地址签名
		String signature = SpiderMD5.MD5("SIGN_SALT_PREFIX" + time + dataid + "SIGN_SALT_SUFFIX");
		// The URL carries the id Base64-encoded, while the signature above uses it raw. The Base64
		// text is not URL-encoded here.
		String study_id = new String(Base64Coder.encode(dataid.getBytes()));
		url = Urls.host("http://203.0.113.10/Viewer/Index?dataid=")
				+ study_id + Urls.link + "&expires=" + time + "&signature=" + signature + "&targetApp=viewer#/view";
		checkIsHasDicom();
		return view;
	}

	private void checkIsHasDicom() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0L);
		// The raw study id is appended to the isHasMedia path as is, without encoding.
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.isHasMedia + dataid, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String code = new JSONObject(responseInfo.result).getString("code");
					if (code.equals("200")) {
						WebSettings webSettings = mWebView.getSettings();
						webSettings.setJavaScriptEnabled(true);
						webSettings.setBuiltInZoomControls(true);
						webSettings.setSupportZoom(true);
						// A wide viewport with overview mode opens the page zoomed out to the
						// screen width. LOAD_NO_CACHE fetches it fresh each time.
						webSettings.setUseWideViewPort(true);
						webSettings.setLoadWithOverviewMode(true);
						webSettings.setDomStorageEnabled(true);
						webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
						mWebView.setWebChromeClient(new WebChromeClient());
						mWebView.loadUrl(url);
					} else if (code.equals("201")) {
						mWebView.setVisibility(View.GONE);
						tv_emptyView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
