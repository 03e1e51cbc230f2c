/*
 * Shows the report for one case part, using the same request pattern as FragmentMyCaseContent.
 * "study_gid" and "part_gid" go as JSON, Base64-encoded and URL-encoded into "params", fetched
 * with caching off. A "200" reply fills the four text views; any other code shows the reply's
 * "info" in the findings view.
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
 * 病例详情：报告
 */
public class FragmentMyCaseReport extends Fragment {
	private TextView mFindingTv;
	private TextView mOpinionTv;
	private TextView mDoctorTv;
	private TextView mTimeTv;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycase_report, container, false);
		mFindingTv = (TextView) view.findViewById(R.id.mycase_report_finding);
		mOpinionTv = (TextView) view.findViewById(R.id.mycase_report_opinion);
		mDoctorTv = (TextView) view.findViewById(R.id.mycase_report_doctor);
		mTimeTv = (TextView) view.findViewById(R.id.mycase_report_time);
		// The views are bound before the request starts, so the callback always finds them set.
		getCaseReport();
		return view;
	}

	private void getCaseReport() {
		JSONObject obj = new JSONObject();
		String params = null;
		try {
			// A missing argument key gives null and is left out of the JSON. A fragment created
			// without a Bundle throws here.
			obj.put("study_gid", getArguments().getString("study_gid"));
			obj.put("part_gid", getArguments().getString("part_gid"));
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes every open of this tab fetch the report again.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getMyCaseReport + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// A reply without "code" throws in getString, so the catch leaves all four
					// views empty.
					if (!object.getString("code").equals("200")) {
						mFindingTv.setText(object.optString("info"));
						return;
					}
					mFindingTv.setText(object.optString("report_finding"));
					mOpinionTv.setText(object.optString("report_opinion"));
					// The labels are always added; a missing field still shows the label with
					// nothing after it, because optString gives "".
					mDoctorTv.setText("报告医生：" + object.optString("report_doctor"));
					mTimeTv.setText("报告时间：" + object.optString("report_time"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
