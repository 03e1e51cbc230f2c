/*
 * Lists experts matching a search keyword and opens an expert's home screen when a row is tapped.
 * getExpertList is the only loader: the search button and pull-down refresh request page 1 and
 * replace the list, while pull-up loading requests the next page and appends it. Each request is a
 * GET whose params query value is the Base64Coder-encoded JSON of paging and filter values. Every
 * successful raw reply is also saved under the expertList key in SharePCache, and onCreate shows
 * that saved reply when there is no network. The page counter and mExpertList are shared by the
 * loader's callbacks and the click handlers.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.adapter.AdapterExpertList;
import com.braviro.radida.bean.ExpertListBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.http.Urls;
import com.braviro.radida.parser.Parser;
import com.braviro.radida.pullrefresh.AbPullToRefreshView;
import com.braviro.radida.pullrefresh.AbPullToRefreshView.OnFooterLoadListener;
import com.braviro.radida.pullrefresh.AbPullToRefreshView.OnHeaderRefreshListener;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements OnHeaderRefreshListener, OnFooterLoadListener, OnClickListener
{
	private ImageView mBackImg;// 返回键
	private EditText mSearchContentEt;
	private TextView mSearchTv;
	private List<ExpertListBean> mExpertList;
	private ListView mListView;
	private AbPullToRefreshView abPullToRefreshView;
	private AdapterExpertList adapter;
	private SharedPreferences msgChace;
	private Parser parser;
	/**
	 * The 1-based page of the latest request; it moves forward before a load-more request and
	 * moves back if that request fails.
	 */
	int page = 1;
	/**
	 * Sent as count, the number of experts requested per page.
	 */
	int pageNum = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_search);
		initView();
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// When offline with a cached reply, mExpertList is replaced by the parsed cache before
		// initAdapter, so the adapter is built on that list. When online, the adapter starts on
		// the empty list created in initView.
		if (!CommonUtils.isNetWorkConnected(this))
		{
			if (SharePCache.loadStringCach("expertList") != null)
			{
				mExpertList = parser.getExpertList(SharePCache.loadStringCach("expertList").toString());
				initAdapter();
			}
		}
		else
		{
			initAdapter();
		}
		// Always runs, offline too, and requests page 1 with whatever keyword is in the search
		// box.
		getExpertList(false);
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

	private void initView()
	{
		mBackImg = (ImageView) findViewById(R.id.search_back);
		mBackImg.setOnClickListener(this);
		mSearchContentEt = (EditText) findViewById(R.id.search_content);
		mSearchTv = (TextView) findViewById(R.id.search);
		mSearchTv.setOnClickListener(this);
		parser = new Parser(this);
		mExpertList = new ArrayList<ExpertListBean>();
		mListView = (ListView) findViewById(R.id.list_expert);
		mListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// position indexes mExpertList directly. The four values are passed to
				// ExpertHomeActivity as the extras expertId, expertHead, expertName and
				// expertHospital.
				String expertId = mExpertList.get(position).getExpertId().toString();
				String headUrl = mExpertList.get(position).getExpertHeadImg().toString();
				String expertName = mExpertList.get(position).getExpertName().toString();
				String expertHospital = mExpertList.get(position).getExpertHospital().toString();
				Intent intent = new Intent(SearchActivity.this, ExpertHomeActivity.class);
				intent.putExtra("expertId", expertId);
				intent.putExtra("expertHead", headUrl);
				intent.putExtra("expertName", expertName);
				intent.putExtra("expertHospital", expertHospital);
				startActivity(intent);
			}

		});

	}

	private void initAdapter()
	{
		adapter = new AdapterExpertList(mExpertList, this);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.search:
			getExpertList(false);
			break;
		case R.id.search_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取专家列表
	 */
	private void getExpertList(final boolean more)
	{
		// city, orderby and departmentId stay null, and JSONObject.put with null removes the key,
		// so only page, count and keyword reach the server. An empty search box sends keyword as
		// an empty string.
		String city = null, orderby = null, departmentId = null, keyword = mSearchContentEt.getText().toString();
		// Example: with pages 1 and 2 shown, a pull-up sets page to 3, while a refresh or search
		// resets it to 1.
		if (more)
		{
			page++;
		}
		else
		{
			page = 1;
		}
		JSONObject obj = new JSONObject();
		String params = null;
		try
		{
			obj.put("page", String.valueOf(page));
			obj.put("count", String.valueOf(pageNum));
			obj.put("city_id", city);
			obj.put("department_gid", departmentId);
			obj.put("orderby", orderby);
			obj.put("keyword", keyword);
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		// Uri.encode escapes the encoded text so characters like + / or = are not taken as query
		// syntax. The cache expiry of 0 above stops GET replies from being served from the HTTP
		// cache.
		httpUtils.send(HttpMethod.GET, Urls.getExpertList + "?params=" + Uri.encode(params), new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				LogUtils.e("返回stirng值：》》》" + result);
				// This saved raw reply is what onCreate parses when there is no network.
				SharePCache.saveStringCach("expertList", result);
				List<ExpertListBean> list = parser.getExpertList(result);
				// Load-more appends, and a first-page load clears the list first. The list is
				// changed in place rather than reassigned, so it stays the object initAdapter
				// handed to AdapterExpertList before notifyDataSetChanged.
				if (more)
				{
					mExpertList.addAll(list);
				}
				else
				{
					mExpertList.clear();
					mExpertList.addAll(list);
				}
				adapter.notifyDataSetChanged();
				// Ends the indicator that matches the request: the footer for load-more, the
				// header for refresh or search.
				if (more)
				{
					abPullToRefreshView.onFooterLoadFinish();
				}
				else
				{
					abPullToRefreshView.onHeaderRefreshFinish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (more)
				{
					// Undoes the increment made before the request, so the next pull-up asks for
					// the same page again.
					page--;
					abPullToRefreshView.onFooterLoadFinish();
				}
				else
				{
					abPullToRefreshView.onHeaderRefreshFinish();
				}
				Toast.makeText(SearchActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		// A pull-up at the bottom of the list loads the next page and appends it.
		getExpertList(true);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view)
	{
		// A pull-down reloads page 1 with the current keyword and replaces the list.
		getExpertList(false);
	}

}
