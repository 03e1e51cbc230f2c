/*
 * Lets the user pick a patient from a paged list and hands the choice back to the calling screen
 * as result code 11, with the patient's id and name as extras. onCreate fills the list from the
 * "MyPatientList" cache when there is no network, then requests page 1 in both cases. Pull-down
 * refresh and pull-up load both go through getPatientList. Its callback replaces or extends
 * mPatientList, the list the adapter shares, and closes whichever indicator was opened. Each
 * successful response overwrites the same cache key, so the offline path shows the last page
 * fetched.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.adapter.AdapterMyPatientList;
import com.braviro.radida.bean.MyPatientBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.http.Urls;
import com.braviro.radida.parser.Parser;
import com.braviro.radida.pullrefresh.AbPullToRefreshView;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPatientActivity extends Activity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener{
	private ImageView
			mBackImg;

	private TextView
			mAddPatientTv;

	private ListView
			mListView;

	/**
	 * Backing list that the adapter holds by reference; after initAdapter it is only changed in
	 * place with clear and addAll, so notifyDataSetChanged sees the new rows.
	 */
	private List<MyPatientBean>
			mPatientList;

	private Parser
			parser;

	private AdapterMyPatientList
			adapter;

	private AbPullToRefreshView
			abPullToRefreshView;

	/**
	 * Page numbers start at 1 and pageNum is sent as "count". For example, the second footer load
	 * after a refresh asks for page 3 with count 10; a failed footer load steps page back.
	 */
	int
			page = 1,
			pageNum = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.activity_mine_patient_maneger);
		initView();
		// Offline, the list is rebuilt from the cached raw response, and the adapter is created
		// only if such a cache exists; online, the adapter wraps the empty list made in initView.
		if (!CommonUtils.isNetWorkConnected(this)) {
			if(SharePCache.loadStringCach("MyPatientList")!=null){
				mPatientList = parser.getPatientList(SharePCache.loadStringCach("MyPatientList").toString());
				initAdapter();
			}
		}else{
			initAdapter();
		}

		// Runs in both branches, so a page-1 request is made even offline, and a failure then
		// shows the toast.
		getPatientList(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen reloads page 1, which replaces any pages appended by footer
		// loads.
		getPatientList(false);
	}

	private void initView(){
		mBackImg = (ImageView)this.findViewById(R.id.mine_patient_back);
		mBackImg.setVisibility(View.GONE);
		mAddPatientTv = (TextView)this.findViewById(R.id.mine_patient_add);

		abPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(
				R.drawable.progress_circular));
		abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(
				R.drawable.progress_circular));

		// The parser must exist before onCreate's offline branch uses it, which is why initView
		// runs first.
		parser = new Parser(this);
		mPatientList = new ArrayList<MyPatientBean>();
		mListView= (ListView)findViewById(R.id.list_patient);
		// The position indexes mPatientList directly, so the adapter's rows must stay in the same
		// order as that list.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
			                        int position, long id) {
				//选中患者后把患者信息返回给医嘱页面
				String
						patientId = mPatientList.get(position).getPatientId(),
						patientName = mPatientList.get(position).getPatientName();
				Intent intent = new Intent(SelectPatientActivity.this,StartAdviceActivity.class);
				intent.putExtra("patientId",patientId);
				intent.putExtra("patientName",patientName);
				// The calling screen must check for result code 11; the patient data travels back
				// only through this result intent.
				setResult(11, intent);
				finish();
			}
		});
	}

	private void initAdapter(){
		adapter = new AdapterMyPatientList(mPatientList,this);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mine_patient_add:
				break;
		}
	}

	private void getPatientList(final boolean more){
		// The page is advanced before the request is sent, so a failed footer load has to undo it,
		// which onFailure does.
		if(more){
			page++;
		}else{
			page = 1;
		}
		JSONObject obj = new JSONObject();
		String params = null;
		try {
			obj.put("user_gid", SharePCache.loadStringCach("uid"));
			obj.put("page", String.valueOf(page));
			obj.put("count", String.valueOf(pageNum));
			// The JSON is Base64-encoded here and then percent-encoded when it is added as the
			// params query value, because Base64 output can contain '+' and '/'.
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 stops the library from reusing cached GET responses, so each pull
		// fetches fresh data.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				Urls.getPatientList+"?params="+Uri.encode(params),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if(more){
							page--;
							abPullToRefreshView.onFooterLoadFinish();
						}else{
							abPullToRefreshView.onHeaderRefreshFinish();
						}
						Toast.makeText(SelectPatientActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						LogUtils.e("返回我的患者接口数据：》》》"+result);
						// The raw response is stored before parsing, under the key that onCreate
						// reads when offline.
						SharePCache.saveStringCach("MyPatientList", result);
						List<MyPatientBean>tempList = parser.getPatientList(result);
						// A footer load appends the new page, while a refresh clears the list
						// first. For example, a 10-item refresh followed by a 10-item footer load
						// shows 20 rows.
						if(more){
							mPatientList.addAll(tempList);
						}else{
							mPatientList.clear();
							mPatientList.addAll(tempList);
						}
						adapter.notifyDataSetChanged();
						if(more){
							abPullToRefreshView.onFooterLoadFinish();
						}else{
							abPullToRefreshView.onHeaderRefreshFinish();
						}
					}
				});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		getPatientList(true);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		getPatientList(false);
	}
}
