/*
 * Shows the detail text for one case part. onCreateView binds the six text views before starting
 * the request, so they exist when the reply arrives. The arguments must hold "study_gid" and
 * "part_gid". Both are sent as JSON that is Base64-encoded and then URL-encoded into one "params"
 * query value. A "200" reply fills the views; any other code shows the reply's "info" in the
 * description view.
 */
package com.braviro.radida.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braviro.radida.common.Base64Coder;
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
 * 病例详情：内容
 */
public class FragmentMyCaseContent extends Fragment {
	private TextView mHospitalTv;
	private TextView mPatientTv;
	private TextView mTypeTv;
	private TextView mPartTv;
	private TextView mTimeTv;
	private TextView mDescTv;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycase_content, container, false);
		mHospitalTv = (TextView) view.findViewById(R.id.mycase_content_hospital);
		mPatientTv = (TextView) view.findViewById(R.id.mycase_content_patient);
		mTypeTv = (TextView) view.findViewById(R.id.mycase_content_type);
		mPartTv = (TextView) view.findViewById(R.id.mycase_content_part);
		mTimeTv = (TextView) view.findViewById(R.id.mycase_content_time);
		mDescTv = (TextView) view.findViewById(R.id.mycase_content_desc);
		getCaseDetail();
		return view;
	}

	private void getCaseDetail() {
		JSONObject obj = new JSONObject();
		String params = null;
		try {
			// getArguments is null when the fragment was made without a Bundle, and this line
			// would then throw. A missing key gives null, and JSONObject.put with a null value
			// leaves that key out.
			obj.put("study_gid", getArguments().getString("study_gid"));
			obj.put("part_gid", getArguments().getString("part_gid"));
			// getBytes uses the platform charset, UTF-8 on Android. The Base64 text can contain +
			// / and =, which Uri.encode escapes below.
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes xUtils fetch every GET fresh instead of serving a stored
		// reply.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getMyCaseDetail + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// getString throws when "code" is absent; the catch then logs it and leaves
					// every view empty.
					if (!object.getString("code").equals("200")) {
						mDescTv.setText(object.optString("info"));
						return;
					}
					String sex = object.optString("pat_sex");
					// Maps "M" and "F". Anything else, including a missing field (optString gives
					// ""), shows 保密.
					sex = sex.equals("M") ? "男" : sex.equals("F") ? "女" : "保密";
					mHospitalTv.setText(object.optString("ins_name"));
					// Fields are joined with two spaces. For example, name A, sex F and age 45
					// show as "A  女  45岁".
					mPatientTv.setText(object.optString("pat_name") + "  " + sex + "  " + object.optString("pat_age") + "岁");
					mTypeTv.setText(object.optString("modality_type"));
					mPartTv.setText(object.optString("modality_part"));
					mTimeTv.setText(object.optString("study_time"));
					mDescTv.setText(object.optString("study_desc"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
