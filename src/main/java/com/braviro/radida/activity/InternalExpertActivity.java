/*
 * Lists internal expert orders one page at a time, with pull-down refresh and pull-up load more.
 * onCreate builds the views and adapter and then requests page 1. getInternalOrderList encodes the
 * session, user and page into one Base64 params value and merges the parsed reply into
 * mInternalOrderList in place. Each raw reply is saved under "internalOrderList", and offline
 * startup shows it. Tapping a row opens InternalExpertOrderDetailActivity with that order's case
 * and study ids.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.adapter.AdapterMyInternalOrderList;
import com.braviro.radida.bean.MyInternalOrderBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyProgressBar;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部专家列表
 */
public class InternalExpertActivity extends BaseActivity implements View.OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{
	private ImageView mBackImg;
	private List<MyInternalOrderBean> mInternalOrderList;
	private ListView mListView;
	private AdapterMyInternalOrderList adapter;
	private Parser parser;
	private MyProgressBar loading;
	private AbPullToRefreshView abPullToRefreshView;
	/**
	 * 1-based page number of the last page requested. A refresh resets it to 1, a footer load adds
	 * one, and a failed footer load takes that one back.
	 */
	int page = 1;
	/**
	 * Page size sent as count with every request.
	 */
	int pageNum = 10;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internal_expert);
		loading = new MyProgressBar(this);
		loading.showLoading();
		parser = new Parser(this);
		initView();
		// Offline with a cached reply, the saved list is parsed and shown at once. Online, the
		// adapter wraps the empty list from initView until the request below fills it.
		if (!CommonUtils.isNetWorkConnected(this)) {
			if (SharePCache.loadStringCach("internalOrderList") != null) {
				mInternalOrderList = parser.getInternalOrderList(SharePCache.loadStringCach("internalOrderList"));
				initAdapter();
			}
		} else {
			initAdapter();
		}
		// Requested in both cases, so an online start always replaces the list with a fresh page
		// 1.
		getInternalOrderList(false);
	}

	private void initView(){
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mBackImg = (ImageView) findViewById(R.id.back);
		mBackImg.setOnClickListener(this);
		// initAdapter reads this list and mListView, so initView must run before it.
		mInternalOrderList = new ArrayList<>();
		mListView = (ListView) findViewById(R.id.list_order);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes mInternalOrderList directly. The detail screen expects caseGid
				// under orderGid and studyGid under studyGid, and it fails without either one.
				String orderGid = mInternalOrderList.get(position).getCaseGid().toString();
				String studyGid = mInternalOrderList.get(position).getStudyGid().toString();
				Intent intent = new Intent(InternalExpertActivity.this,InternalExpertOrderDetailActivity.class);
				intent.putExtra("orderGid",orderGid);
				intent.putExtra("studyGid",studyGid);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.operate_in, R.anim.operate_out);
				break;
			default:
				break;
		}
	}

	/**
	 * The adapter is built on the current list object. Later loads therefore change that object
	 * with clear and addAll rather than replacing it.
	 */
	private void initAdapter() {
		adapter = new AdapterMyInternalOrderList(mInternalOrderList,this);
		mListView.setAdapter(adapter);
	}

	private void getInternalOrderList(final boolean more) {
		// Example: starting from page 1, two footer loads request pages 2 and 3, and a header
		// refresh requests page 1 again.
		if(more){
			page++;
		}else{
			page=1;
		}
		JSONObject obj = new JSONObject();
		String params = null;
		try {
			obj.put("sid", SharePCache.loadStringCach("sid"));
			obj.put("user_gid", SharePCache.loadStringCach("uid"));
			obj.put("page", String.valueOf(page));
			obj.put("count", String.valueOf(pageNum));
			// The JSON is Base64-encoded into a single value. If put throws, params stays null and
			// the request is still sent.
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		// Uri.encode escapes any characters of the Base64 text that are not allowed in a query
		// value.
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getInternalOrderList + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				// Rolling page back means a retried footer load asks for the same page again
				// rather than skipping one.
				if(more){
					page--;
					abPullToRefreshView.onFooterLoadFinish();
				}else{
					abPullToRefreshView.onHeaderRefreshFinish();
				}
				Toast.makeText(InternalExpertActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.e("返回我的订单接口数据：》》》" + result);
				// Every successful page overwrites the cache, so offline startup shows only the
				// most recently fetched page.
				SharePCache.saveStringCach("internalOrderList", result);
				List<MyInternalOrderBean> list=parser.getInternalOrderList(result);
				// A footer load appends the new page. A refresh clears first, so rows from earlier
				// pages disappear until they are loaded again.
				if(more){
					mInternalOrderList.addAll(list);
				}else{
					mInternalOrderList.clear();
					mInternalOrderList.addAll(list);
				}
				adapter.notifyDataSetChanged();
				if(more){
					abPullToRefreshView.onFooterLoadFinish();
				}else{
					abPullToRefreshView.onHeaderRefreshFinish();
				}

			}
		});
		// Runs right after send returns, not in a callback. The blocking loader therefore covers
		// only request setup, and the pull-to-refresh indicators cover the wait.
		loading.closeLoading();

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
		// Pull-up asks for the next page, and pull-down below reloads page 1.
		getInternalOrderList(true);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
		getInternalOrderList(false);
	}
}
