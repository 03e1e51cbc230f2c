/*
 * Screen that shows one order's report, looked up by the Intent extra "orderCode". onCreate shows
 * a loading indicator, binds the views and then sends a GET request. The callback closes the
 * indicator and, on code "200", fills the patient fields and loads the description and opinion
 * HTML into two WebViews. Those same fields are copied into the intent for ReportPreviewActivity,
 * so the preview holds data only after a successful load. An analytics agent is told about each
 * resume and pause.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyProgressBar;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderReportInfoActivity extends Activity implements View.OnClickListener{

	//------------------------控件------------------------------
	private ImageView mBackImg;
	private TextView mPreviewTv,//预览
					mPatientNameTv,//用户名
					mPatientSexTv,//性别
					mPatientAgeTv,//年龄
					mInspectDateTv,//送检日期
					mMedicalHistoryTv,//病史资料
					mReportContentTv;//检查报告
	private WebView mWebViewHistory;//病情描述
	private WebView mWebViewReportInfo;//检查报告
	
	//--------------------------选项-----------------------------
	private String orderCode;
	
	//json数据
	private String 	departmentName,//部门名字
					expertName,//专家名字
					assistName,//协助专家名字
					patientName,//病人姓名
					patientGender,//病人性别
					patientAge,//病人年龄
					patientPartName,//检查部位
					partDesc,//检查病情描述
					reportOpinion,//检查结果
					requestTime,//专家点评日期
					expertSign;//专家签名的路径

	/**
	 * Shown in onCreate and closed in both request callbacks, so it is dismissed on success and on
	 * failure alike.
	 */
	private MyProgressBar loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report_info);
		
		loading = new MyProgressBar(this);
		loading.showLoading();
		
		initView();
		// Must follow initView, because that is where orderCode is read from the Intent.
		getReportInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		// If the extra is absent, orderCode is null, and JSONObject.put with a null value leaves
		// "order_code" out of the request.
		orderCode = getIntent().getStringExtra("orderCode");
		
		mBackImg = (ImageView) findViewById(R.id.report_info_back);
		mBackImg.setOnClickListener(this);
		
		mPreviewTv = (TextView) findViewById(R.id.preview);
		mPreviewTv.setOnClickListener(this);
		
		mPatientNameTv = (TextView) findViewById(R.id.report_info_name);
		mPatientSexTv = (TextView) findViewById(R.id.report_info_sex);
		mPatientAgeTv = (TextView) findViewById(R.id.report_info_age);
		mInspectDateTv = (TextView) findViewById(R.id.report_info_date);
		mWebViewHistory = (WebView) findViewById(R.id.report_info_history);
		mWebViewReportInfo = (WebView) findViewById(R.id.report_info_content);
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		//返回
		case R.id.report_info_back:
	        finish();
			break;
		//预览	
		case R.id.preview:
			Intent intent = new Intent(MyOrderReportInfoActivity.this,ReportPreviewActivity.class);
			intent.putExtra("expertName", expertName); //专家名
			intent.putExtra("assistName", assistName); //协助专家名
			intent.putExtra("departmentName", departmentName); //部门名
			intent.putExtra("patientName", patientName); //用户名
			intent.putExtra("patientAge", patientAge); //年龄
			intent.putExtra("patientGender", patientGender); //性别
			intent.putExtra("patientPartName", patientPartName); //测试部位
			intent.putExtra("partDesc", partDesc); //测试病情描述
			intent.putExtra("reportOpinion", reportOpinion); //测试报告
			// requestTime stays null until a response with code "200" arrives: until then there is
			// no report to preview. Only the first 10 characters of the date are passed on.
			if (requestTime == null) {
				break;
			}
			// A value in 'yyyy-MM-dd HH:mm' form becomes its 'yyyy-MM-dd' part, and a shorter
			// value is passed whole.
			intent.putExtra("requestTime", requestTime.length() < 10 ? requestTime : requestTime.substring(0, 10)); //测试日期
			intent.putExtra("expertSign", expertSign); //专家签名
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void getReportInfo() {
		
		JSONObject object = new JSONObject();
		String param = null;
		try {
			object.put("order_code", orderCode);
			param = new String(Base64Coder.encode(object.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpUtils httpUtils = new HttpUtils();
		// A zero cache expiry forces a fresh request instead of a cached reply.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		//发送请求
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getReportInfo+"?params="+Uri.encode(param), 
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loading.closeLoading();
						Toast.makeText(MyOrderReportInfoActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading.closeLoading();
						String result = arg0.result;
						LogUtils.e("返回stirng值：》》》" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// optString returns "" when "code" is missing, so this check cannot
							// throw; any other code leaves every field null and the preview button
							// inert.
							if (jsonObject.optString("code").toString().equals("200")) {
								
								//病人姓名
								patientName =jsonObject.optString("contact_real_name").toString();
								mPatientNameTv.setText(patientName);
								
								//性别
								patientGender = jsonObject.optString("contact_gender").toString();
								// Only "F" and "M" are mapped; any other value, including an empty
								// one, shows 保密.
								if (patientGender.equals("F")) {
									mPatientSexTv.setText("女");
								} else if(patientGender.equals("M")){
									mPatientSexTv.setText("男");
								} else {
									mPatientSexTv.setText("保密");
								}
								//年龄
								patientAge = jsonObject.optString("contact_age").toString();
								// A missing age becomes "", which shows "岁" alone.
								mPatientAgeTv.setText(patientAge+"岁");
								//时间
								requestTime = jsonObject.optString("consult_date").toString();
								mInspectDateTv.setText(requestTime);
								//病情描述
								partDesc = jsonObject.optString("pat_desc").toString();
								// The description is HTML and is rendered with no base URL, so
								// relative resource paths have nothing to resolve against.
								mWebViewHistory.loadDataWithBaseURL(null, partDesc, "text/html","UTF-8", null);
								//报告结果
								reportOpinion = jsonObject.optString("report_opinion").toString();
								mWebViewReportInfo.loadDataWithBaseURL(null, reportOpinion, "text/html","UTF-8", null);
								
								//专家名
								expertName = jsonObject.optString("doctor_real_name").toString();
								//协助专家名
								assistName = jsonObject.optString("diag_doctor_real_name").toString();
								//部门名字
								departmentName = jsonObject.optString("department_name").toString();
								//检查部位
								patientPartName = jsonObject.optString("pat_part_name").toString();
								//专家签名的路径
								expertSign =jsonObject.optString("doctor_esign").toString();
							}
						} catch (Exception e) {
							// Any parse or view error is printed and swallowed, leaving whatever
							// fields were already set.
							System.out.print(e.getMessage());
						}
					}
				});
	}
}
