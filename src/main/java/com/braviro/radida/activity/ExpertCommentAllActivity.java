/*
 * Shows the paged comment list for one expert, whose id arrives in the "expertId" extra.
 * AbPullToRefreshView drives paging: a header pull reloads page 1 and a footer pull requests the
 * next page, both through getCommentList, which keeps its position in the page field. Each request
 * sends page, count and doctor_gid as Base64-encoded JSON in the "params" query value. Parser
 * turns the response into CommentBean items that replace or extend mCommentList, the list the
 * adapter is bound to. When the device starts offline, comments parsed from the "expertinfo" cache
 * are shown first.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.adapter.AdapterCommentList;
import com.braviro.radida.bean.CommentBean;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertCommentAllActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener,View.OnClickListener{
	private List<CommentBean> mCommentList;
	private AbPullToRefreshView abPullToRefreshView;
	private String expertId;
	private ListView mListView;
	private AdapterCommentList adapter;
	private ImageView mBackImg;
	private Parser parser;
	/**
	 * page is 1-based and changed only by getCommentList; pageNum is the page size sent as
	 * "count".
	 */
	int page = 1;
	int pageNum = 10;
	private MyProgressBar loading;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_see_all);
		// The extra must be present, since toString on a null result would throw.
		expertId = getIntent().getStringExtra("expertId").toString();
		initView();
		// offline: show the cached comments if there are any
		if (!CommonUtils.isNetWorkConnected(this)) {
			if (SharePCache.loadStringCach("expertinfo") != null) {
				mCommentList = parser.getCommentList(SharePCache.loadStringCach("expertinfo")
						.toString());
				initAdapter();
			}
		}else{
			initAdapter();
		}
		// The first page is requested even when offline; a failure then only ends the header
		// refresh and shows a toast.
		getCommentList(false);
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
	private void initView(){
		loading = new MyProgressBar(this);
		// The indicator shown here is closed at the end of getCommentList.
		loading.showLoading();
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		parser = new Parser(this);
		mBackImg = (ImageView) findViewById(R.id.comment_all_back);
		mBackImg.setOnClickListener(this);
		// Later loads change this list in place with clear and addAll rather than reassigning it,
		// because the adapter holds this same list object.
		mCommentList = new ArrayList<CommentBean>();
		mListView = (ListView) findViewById(R.id.list_comment);
	}
	private void initAdapter(){
		adapter = new AdapterCommentList(mCommentList, this);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_all_back:

			finish();
			break;
		default:
			break;
		}
	}
	private void getCommentList(final boolean more){
		if(more){
			// The page advances before the request, for example from 2 to 3 on a footer pull. If
			// that request fails, onFailure steps back to 2, so the next footer pull asks for page
			// 3 again.
			page++;
		}else{
			page = 1;
		}

		JSONObject obj = new JSONObject();
		String params = null;
		try {
			obj.put("page", String.valueOf(page));
			obj.put("count", String.valueOf(pageNum));
			obj.put("doctor_gid", expertId);
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		// Uri.encode escapes Base64 characters such as '+', '/' and '=' so they survive inside the
		// query string.
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getCommentList + "?params=" + Uri.encode(params),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if(more){
							page--;
							abPullToRefreshView.onFooterLoadFinish();
						}else{
							abPullToRefreshView.onHeaderRefreshFinish();
						}
						Toast.makeText(ExpertCommentAllActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
					}

					@Override public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.e("返回获取评论接口数据：》》》"+result);
						try {
							JSONObject jsonobject = new JSONObject(result);
							String code = jsonobject.getString("code").toString();
							// The code check does not gate the list: the parse below runs for
							// every response body, including ones that are not code 200.
							if (code.equals("200")) {
								String total = jsonobject.getString("total").toString();

							}
						} catch (Exception e) {
							System.out.print(e.getMessage());
						}
						List<CommentBean> list = parser.getCommentList(result);
						// A footer load appends the parsed page after the existing items; a
						// refresh clears the list first, so only page 1 remains.
						if(more){
							mCommentList.addAll(list);
						}else{
							mCommentList.clear();
							mCommentList.addAll(list);
						}

						adapter.notifyDataSetChanged();
						// Ending the matching header or footer state stops that pull indicator;
						// each request path ends exactly one of the two.
						if(more){
							abPullToRefreshView.onFooterLoadFinish();
						}else{
							abPullToRefreshView.onHeaderRefreshFinish();
						}

					}
				});

		// This runs as soon as the request has been issued; send does not wait for either
		// callback.
		loading.closeLoading();
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
		// Footer pull: fetch the page after the current one and append it.
		getCommentList(true);
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
		// Header pull: reset to page 1 and replace the whole list.
		getCommentList(false);


	}
}
