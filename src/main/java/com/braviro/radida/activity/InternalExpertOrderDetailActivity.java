/*
 * Shows one internal order's patient, expert, assistant and opinion details, and links to its case
 * files and images. onCreate takes orderGid and studyGid from the launching list and then calls
 * getInternalOrderDetail. That request fills the text views, stops the shimmer placeholder and
 * starts the follow-up call getDicomStudyGid. Both replies are saved in SharePCache, and the two
 * layouts open further screens with the ids from the intent.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部专家订单详情
 */
public class InternalExpertOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackImg;
	private TextView mPatientNameTv, mPatientSexTv, mPatientAgeTv, mPatientModilityTypeTv,
			mPatientModilityPartTv, mPatientModilityDateTv, mExpertNameTv, mExpertHospitalTv,
			mExpertDiagnoseDateTv, mAssistNameTv, mAssistHospitalTv, mAssistDiagnoseDateTv, mOpinionTv;
	private RelativeLayout mCaseLayout, mDicomLayout;
	/**
	 * Both are copied from the intent once. Both click targets use these fields, not values from
	 * the server replies.
	 */
	private String orderGid,studyGid;
	private FiftyShadesOf fiftyShadesOf;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_internal_order_detail);
		// Both extras are required: toString on a missing extra throws a NullPointerException
		// before the layout is filled in.
		orderGid = getIntent().getStringExtra("orderGid").toString();
		studyGid = getIntent().getStringExtra("studyGid").toString();
		initView();
		getInternalOrderDetail(orderGid);
	}

	private void initView() {
		mBackImg = (ImageView) findViewById(R.id.internal_back);
		mBackImg.setOnClickListener(this);
		//患者信息
		mPatientNameTv = (TextView) findViewById(R.id.patient_name);
		mPatientSexTv = (TextView) findViewById(R.id.patient_sex);
		mPatientAgeTv = (TextView) findViewById(R.id.patient_age);
		mPatientModilityTypeTv = (TextView) findViewById(R.id.modality_name);
		mPatientModilityPartTv = (TextView) findViewById(R.id.modality_part_name);
		mPatientModilityDateTv = (TextView) findViewById(R.id.modality_date_text);
		//专家信息
		mExpertNameTv = (TextView) findViewById(R.id.expert_name_text);
		mExpertHospitalTv = (TextView) findViewById(R.id.expert_hospital_text);
		mExpertDiagnoseDateTv = (TextView) findViewById(R.id.expert_diagnos_date_text);
		//助诊信息
		mAssistNameTv = (TextView) findViewById(R.id.assist_name_text);
		mAssistHospitalTv = (TextView) findViewById(R.id.assist_hospital_text);
		mAssistDiagnoseDateTv = (TextView) findViewById(R.id.assist_diagnos_date_text);
		mCaseLayout = (RelativeLayout) findViewById(R.id.case_layout);
		mCaseLayout.setOnClickListener(this);
		mDicomLayout = (RelativeLayout) findViewById(R.id.dicom_layout);
		mDicomLayout.setOnClickListener(this);
		//诊断意见
		mOpinionTv = (TextView) findViewById(R.id.diagnose_opinion_text);

		// Shimmer placeholders cover the patient, expert and assistant fields, but not the opinion
		// text. They stay until a reply with code 200 calls stop.
		fiftyShadesOf = FiftyShadesOf.with(this)
				.on(R.id.patient_name,R.id.patient_sex,R.id.patient_age,
						R.id.modality_name,R.id.modality_part_name,R.id.modality_date_text,
						R.id.expert_name_text,R.id.expert_hospital_text,R.id.expert_diagnos_date_text,
						R.id.assist_name_text,R.id.assist_hospital_text,R.id.assist_diagnos_date_text)
				.start();
	}

	@Override
	public void onClick(View view) {
		// One Intent is created for every click. Only the two layout cases give it a target class
		// and start it.
		Intent intent=new Intent();
		switch (view.getId()) {
			case R.id.internal_back:
				finish();
				break;
			case R.id.case_layout:
				// The case screen gets the order id plus the flag "internal". The flag is the only
				// thing that sets this launch apart from others of the same screen.
				intent.setClass(this, MyOrderDetailUploadFileActivity.class);
				intent.putExtra("orderGid",orderGid);
				intent.putExtra("flag","internal");
				startActivity(intent);
				break;
			case R.id.dicom_layout:
				// Opens the viewer with the studyGid from the intent. InternalDicomActivity
				// requires this extra.
				intent.setClass(this, InternalDicomActivity.class);
				intent.putExtra("studyGid",studyGid);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**获取特定订单详情*/
	private void getInternalOrderDetail(String orderGid) {
		// The request carries the session id from SharePCache and the order id under
		// refRequest_gid, sent as Base64 JSON in params.
		JSONObject obj = new JSONObject();
		String params = null;
		try {
			obj.put("sid", SharePCache.loadStringCach("sid"));
			obj.put("refRequest_gid", orderGid);
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		// A reply that fails or does not have code 200 leaves the shimmer running and the fields
		// empty.
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getInternalOrderDetail + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.e("返回我的订单接口数据：》》》" + result);
				// The raw reply is cached before parsing, so a reply that is not JSON is still
				// saved.
				SharePCache.saveStringCach("internalOrderDetail", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code").toString();
					// optString returns "" for a missing key, so every field below becomes an
					// empty string rather than null.
					if (code.equals("200")) {
						//患者信息
						String patientName = "" + jsonObject.optString("pat_name").toString();
						mPatientNameTv.setText(patientName);
						String patientSex = "" + jsonObject.optString("pat_gender");
						// Only exact "M" and "F" are mapped. Lowercase, empty or missing values
						// all show 其他.
						if (patientSex.equals("M")) {
							mPatientSexTv.setText("男");
						} else if (patientSex.equals("F")) {
							mPatientSexTv.setText("女");
						} else {
							mPatientSexTv.setText("其他");
						}
						String patientAge = "" + jsonObject.optString("pat_age");
						// The unit is always appended. A missing age therefore shows as just "岁",
						// and 42 shows as "42岁".
						mPatientAgeTv.setText(patientAge + "岁");
						String modalityType = "" + jsonObject.optString("modality_name");
						mPatientModilityTypeTv.setText(modalityType);
						String modalityPart = "" + jsonObject.optString("part_name");
						mPatientModilityPartTv.setText(modalityPart);
						String studyTime = "" + jsonObject.optString("study_time");
						mPatientModilityDateTv.setText(studyTime);

						//专家信息
						String expertName = "" + jsonObject.optString("expert_name");
						mExpertNameTv.setText(expertName);
						String expertHospital = "" + jsonObject.optString("expert_ins_name");
						mExpertHospitalTv.setText(expertHospital);
						String expertDiagnoseDate = "" + jsonObject.optString("opinion_time");
						mExpertDiagnoseDateTv.setText(expertDiagnoseDate);
						//助诊信息
						String assistName = "" + jsonObject.optString("assist_user_name");
						mAssistNameTv.setText(assistName);
						String assistHospital = "" + jsonObject.optString("assist_ins_name");
						mAssistHospitalTv.setText(assistHospital);
						String assistDate = "" + jsonObject.optString("assist_time");
						mAssistDiagnoseDateTv.setText(assistDate);
						//诊断意见
						String opinionContent = "" + jsonObject.optString("opinion");
						mOpinionTv.setText(opinionContent);

						//获取studyGid
						String studyGid = "" + jsonObject.optString("gid");

						getDicomStudyGid(studyGid);

						// Called only after every field is set, so the placeholders clear at the
						// same time as the real text appears.
						fiftyShadesOf.stop();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}



	/**获取studyId接口*/
	private void getDicomStudyGid(String orderGid) {
		JSONObject obj = new JSONObject();
		String params = null;
		try {
			// The value received is sent as refRequest_gid. Unlike the detail request, no sid is
			// included.
			obj.put("refRequest_gid", orderGid);
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		// Runs only after a detail reply with code 200, using the "gid" field of that reply.
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getDicomStudyGid + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.e("返回我的订单接口数据：》》》" + result);
				// The whole reply is stored under "internalStudyGid" before its code is checked.
				SharePCache.saveStringCach("internalStudyGid", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code").toString();
					if (code.equals("200")) {
						String studyId = "" + jsonObject.optString("pat_name").toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
