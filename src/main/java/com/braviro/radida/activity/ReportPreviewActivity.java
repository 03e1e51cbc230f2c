/*
 * Shows a report preview inside a WebView. initView copies eleven values from the launching Intent
 * into fields and maps the gender code to a display word. getReportH5Page then puts them into a
 * JSON object, passes its bytes through Base64Coder, URL-encodes the result and loads
 * Urls.getReportPriviewH5 with it as the params query parameter. The page itself is rendered from
 * that URL; this screen only adds a back button.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPreviewActivity extends Activity implements OnClickListener{
	private ImageView mBackImg;
	private WebView mWebView;
	private String expertName;
	private String assistName;
	private String departmentName ;
    private String patientName;
	private String patientAge;
	private String patientGender;
	private String patientPartName;
	private String partDesc ;
	private String reportOpinion;
	private String requestTime;
	private String expertSign;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_report_preview);
		initView();
		// initView must run first, because it fills the fields and mWebView that getReportH5Page
		// reads.
		getReportH5Page();
	}
	private void initView()
	{
		expertName=getIntent().getStringExtra("expertName");
		assistName=getIntent().getStringExtra("assistName");
		departmentName=getIntent().getStringExtra("departmentName");
		patientName=getIntent().getStringExtra("patientName");
		patientAge=getIntent().getStringExtra("patientAge");
		String sex=getIntent().getStringExtra("patientGender");
		// "F" maps to 女 and "M" to 男; any other value also falls back to 女.
		if(sex.equals("F"))
		{
			patientGender="女";
		}else if(sex.equals("M"))
		{
			patientGender="男";
		}else
		{
			patientGender="女";
		}
		patientPartName=getIntent().getStringExtra("patientPartName");
		partDesc=getIntent().getStringExtra("partDesc");
		reportOpinion=getIntent().getStringExtra("reportOpinion");
		requestTime=getIntent().getStringExtra("requestTime");
		expertSign=getIntent().getStringExtra("expertSign");
		mBackImg=(ImageView) findViewById(R.id.report_back);
		mBackImg.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webview);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.report_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*加载报告预览H5页面*/
	private void getReportH5Page()
	{
		JSONObject obj = new JSONObject();
		String paramsStr = null;
		try
		{
			// JSONObject.put with a null value removes the key, so an extra missing from the
			// Intent is left out of the JSON rather than sent as null.
			obj.put("expert_name", expertName);
			obj.put("assist_name", assistName);
			obj.put("department", departmentName);
			obj.put("pat_name", patientName);
			obj.put("age", patientAge);
			obj.put("gender", patientGender);
			obj.put("part_names", patientPartName);
			obj.put("pat_desc", partDesc);
			obj.put("report_opinion", reportOpinion);
			obj.put("request_time", requestTime);
			obj.put("expert_sign", expertSign);
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		Log.i("Register", params.toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		// The log shows the unescaped text, while the URL actually loaded uses the Uri.encode form
		// below.
		Log.i("getReportPriviewH5", Urls.getReportPriviewH5+"?params="+paramsStr);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is on and network images are allowed. The wide viewport with overview mode
		// starts the page zoomed out to fit its width, and the zoom settings let the user enlarge
		// it.
		webSettings.setJavaScriptEnabled(true);
		mWebView.getSettings().setBlockNetworkImage(false);
		webSettings.setSaveFormData(true);
		// 设置支持变焦
		webSettings.setSupportZoom(true);
		// 设置支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// 自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// Uri.encode percent-escapes everything except letters, digits and a few marks, so
		// characters such as + / or = in the encoded text cannot be read as query syntax.
		mWebView.loadUrl(Urls.getReportPriviewH5+"?params="+Uri.encode(paramsStr));
	}
	
}
