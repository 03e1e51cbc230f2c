/*
 * Lists the signed-in user's patients in a pull-to-refresh list, fetching them page by page from
 * the server and keeping the last raw response in SharePCache so an offline start can still show
 * rows. onCreate, onRestart and header pulls reload page 1 through getPatientList(false), and
 * footer pulls append the next page. All of them share the page counter and the one mPatientList
 * that the adapter reads. Tapping a row either hands the patient back to the caller or opens its
 * details, depending on the "flag" extra. A long press asks before deleting the patient and
 * reloads page 1 when the delete succeeds.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.braviro.radida.common.MyProgressBar;
import com.braviro.radida.http.Urls;
import com.braviro.radida.parser.Parser;
import com.braviro.radida.pullrefresh.AbPullToRefreshView;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的患者列表界面。
 */
public class MyPatientActivity extends Activity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener {

	/**
	 * Created in initView, so it already exists when onCreate parses the cached list.
	 */
	private Parser parser;// 解析类

	private TextView mAddPatientTv;// 添加新的患者
	private ImageView mBackImg;// 返回

	private AbPullToRefreshView abPullToRefreshView;// 刷新和下拉

	private ListView mListView;
	private AdapterMyPatientList adapter;// 我的患者列表适配器
	/**
	 * The adapter is built over this very list object, and getPatientList changes it in place with
	 * clear and addAll, so notifyDataSetChanged is enough to show new rows.
	 */
	private List<MyPatientBean> mPatientList;// 我的患者数据列表

	/**
	 * Page index starts at 1. It is reset to 1 on every refresh and raised by one on each footer
	 * load, and stepped back when that load fails.
	 */
	int page = 1;// 默认加载第一页
	/**
	 * Sent as the "count" value with each list request.
	 */
	int pageNum = 20;// 每一页的条数

	private MyProgressBar loading;

	/**
	 * Set by the long-press handler and read later by the dialog's confirm button, which is how
	 * the chosen row reaches deletePatient.
	 */
	private String patientId;

	/**
	 * Read from the launching Intent in initView: "1" makes a tap return the patient to the
	 * caller, and "2" makes it open AddPatientActivity.
	 */
	private String flag;// 成员标志位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_patient_maneger);

		loading = new MyProgressBar(this);
		// The indicator stays up until getPatientList has sent its request, where it is closed.
		loading.showLoading();
		initView();
		// Without a network, the cached response of the last successful list request is parsed so
		// rows still show; that cache holds whichever page was fetched last. With a network, the
		// adapter starts on the empty list and the request below fills it.
		if (!CommonUtils.isNetWorkConnected(this)) {
			if (SharePCache.loadStringCach("MyPatientList") != null) {
				mPatientList = parser.getPatientList(SharePCache.loadStringCach(
						"MyPatientList").toString());
				initAdapter();
			}
		} else {
			initAdapter();
		}
		// The first page is requested in either case.
		getPatientList(false);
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

	@Override
	protected void onRestart() {
		super.onResume();
		// Reloads page 1 whenever the activity comes back after being stopped, for example after
		// returning from AddPatientActivity, so the list reflects changes made there.
		getPatientList(false);
	}

	private void initView() {
		flag = getIntent().getStringExtra("flag");
		mBackImg = (ImageView) findViewById(R.id.mine_patient_back);
		mBackImg.setOnClickListener(this);
		mAddPatientTv = (TextView) findViewById(R.id.mine_patient_add);
		mAddPatientTv.setOnClickListener(this);
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		// Both refresh indicators use the same circular progress drawable.
		abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources()
						.getDrawable(R.drawable.progress_circular));
		abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources()
						.getDrawable(R.drawable.progress_circular));

		parser = new Parser(this);
		mPatientList = new ArrayList<MyPatientBean>();
		mListView = (ListView) findViewById(R.id.list_patient);// 列表
	}

	private void initAdapter() {

		adapter = new AdapterMyPatientList(mPatientList, this);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Picker mode sends the patient's id and name back to the caller with result code
				// 11 and closes this screen.
				if (flag.equals("1")) {
					String patientId = mPatientList.get(position).getPatientId();
					String patientName = mPatientList.get(position)
							.getPatientName();
					intent.setClass(MyPatientActivity.this,
							StartAdviceActivity.class);
					intent.putExtra("patientId", patientId);
					intent.putExtra("patientName", patientName);
					setResult(11, intent);
					finish();

				} else {

					// In any other mode the row opens a details screen with flag "1" and the
					// patient's id, name, sex, birth date, relation and city as extras; only flag
					// "2" sets AddPatientActivity as the target.
					if (flag.equals("2")) {
						intent.setClass(MyPatientActivity.this,
								AddPatientActivity.class);
					}
					intent.putExtra("flag", "1");
					intent.putExtra("patient_id", mPatientList.get(position)
							.getPatientId());
					intent.putExtra("patient_name", mPatientList.get(position)
							.getPatientName().toString());
					intent.putExtra("patient_sex", mPatientList.get(position)
							.getPatientSex().toString());
					intent.putExtra("patient_brith", mPatientList.get(position)
							.getPatientBrith().toString());
					intent.putExtra("patient_relation", mPatientList.get(position)
							.getPatientRalation().toString());
					intent.putExtra("patient_city", mPatientList.get(position)
							.getPatientCity().toString());

					startActivity(intent);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int postion, long l) {
				// The id is kept in a field because the dialog callback runs later and needs it;
				// returning true consumes the long press so no tap follows.
				patientId = mPatientList.get(postion).getPatientId().toString();
				showDialogDeletePtient();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_patient_back:
			finish();
			// Applies the exit animation after finish.
			overridePendingTransition(R.anim.operate_in, R.anim.operate_out);
			break;
		case R.id.mine_patient_add:
			Intent intent = new Intent(this, AddPatientActivity.class);
			// Flag "0" sets this entry apart from the "1" that is sent when a row is opened.
			intent.putExtra("flag", "0");
			startActivity(intent);
			break;
		}

	}

	/**
	 * 获得患者列表.
	 */
	private void getPatientList(boolean more) {

		// more is true for a footer load, so page goes 1, 2, 3 as the user keeps pulling up; any
		// other call starts again from page 1.
		if (more) {
			page++;
		} else {
			page = 1;
		}

		JSONObject obj = new JSONObject();
		String params = null;
		try {
			// The request is a JSON object with user id, page and count, Base64-encoded and then
			// URL-encoded into the "params" query value; for example, the second footer load after
			// a refresh sends page "3" and count "20".
			obj.put("user_gid", SharePCache.loadStringCach("uid"));
			obj.put("page", String.valueOf(page));
			obj.put("count", String.valueOf(pageNum));

			params = new String(Base64Coder.encode(obj.toString().getBytes()));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 keeps xUtils from answering this GET from its response cache, so
		// every refresh reaches the server.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getPatientList
				+ "?params=" + Uri.encode(params), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed footer load steps page back: if page 3 fails, page is 2 again and the
				// next pull asks for 3 once more. Each branch stops the indicator that started the
				// request.
				if (more) {
					page--;
					abPullToRefreshView.onFooterLoadFinish();
				} else {
					abPullToRefreshView.onHeaderRefreshFinish();
				}
				Toast.makeText(MyPatientActivity.this, "网络不给力啊！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.e("返回我的患者接口数据：》》》" + result);

				// Every successful response overwrites the cache, including responses for later
				// pages.
				SharePCache.saveStringCach("MyPatientList", result);

				List<MyPatientBean> list = parser.getPatientList(result);

				// Footer loads append and refreshes replace the rows, both in the list the adapter
				// holds; the matching indicator is stopped afterwards.
				if (more) {
					mPatientList.addAll(list);

				} else {
					mPatientList.clear();
					mPatientList.addAll(list);
				}

				adapter.notifyDataSetChanged();

				if (more) {
					abPullToRefreshView.onFooterLoadFinish();
				} else {
					abPullToRefreshView.onHeaderRefreshFinish();
				}

			}
		});
		// send returns before the response arrives, so the loading indicator closes as soon as the
		// request is issued, not when the list comes back.
		loading.closeLoading();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
		getPatientList(true);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
		getPatientList(false);
	}

	private void deletePatient(final String patientId) {

		String paramsStr = null;
		JSONObject obj = new JSONObject();
		try {
			// The body carries the user id and the patient id as contact_gid, Base64-encoded JSON
			// in a POST field named "params".
			obj.put("user_gid", SharePCache.loadStringCach("uid"));
			obj.put("contact_gid", patientId);

			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.deletePatient, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("success", responseInfo.result);
						String state;
						try {
							JSONObject jsonObject = new JSONObject(result);
							state = jsonObject.getString("code").toString();
							// Only code "200" counts as success: it shows a toast and reloads page
							// 1. Other codes, unparsable bodies and network failures show nothing.
							if (state.equals("200")) {
								Toast.makeText(MyPatientActivity.this, "删除成功",
										Toast.LENGTH_LONG).show();
								getPatientList(false);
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

	public void showDialogDeletePtient() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示：");
		builder.setMessage("您确要删除这个联系人吗？");
		// The negative button carries the confirm label and starts the delete with the id saved by
		// the long press; the positive one carries the cancel label and only closes the dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePatient(patientId);
			}
		});
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

}
