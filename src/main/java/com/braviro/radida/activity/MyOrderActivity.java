/*
 * Shows the order list for the user id stored in the cache under "uid", in a ListView inside a
 * pull-to-refresh view. onCreate builds the views, fills the list from the cached last response
 * when the device is offline, and always requests page 1. getOrderList is the one request path: a
 * header pull starts again at page 1, a footer pull asks for the next page, and the shared page
 * counter tracks which page was last asked for. Every successful response is cached under
 * "msgdata" and then merged into mOrderList, which the adapter shows.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.adapter.AdapterMyOrderList;
import com.braviro.radida.bean.MyOrderBean;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//我的订单
public class MyOrderActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener {
    private ImageView mBackImg; //返回键
    private ListView mListView;
    private List<MyOrderBean> mOrderList;
    private AbPullToRefreshView abPullToRefreshView; //下拉刷新
    private AdapterMyOrderList adapter;
    private Parser parser;

    /**
     * Number of the page last requested, starting at 1; pageNum is the page size sent as "count".
     */
    int page = 1;
    int pageNum = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_order);
        initView();
        // Offline, the list starts from the cached text of the most recent successful response, if
        // any. Online it starts empty and is filled by the request below.
        if (CommonUtils.isNetWorkConnected(MyOrderActivity.this)==false){
            if (SharePCache.loadStringCach("msgdata")!=null){
                // This runs after initView because parser is created there.
                mOrderList = parser.getOrderList(SharePCache.loadStringCach("msgdata").toString());
                initAdapter();
            }
        }else {
            initAdapter();
        }
        // Issued whether or not the network check passed; when offline it normally ends in
        // onFailure and its toast.
        getOrderList(false);
    }
    private void initView() {
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mBackImg = (ImageView) findViewById(R.id.my_order_back);
        mBackImg.setOnClickListener(this);
        parser = new Parser(this);
        mOrderList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.list_order);
    }
    /**
     * Binds mOrderList itself to the adapter, so later changes to that list appear after
     * notifyDataSetChanged without a new adapter.
     */
    private void initAdapter() {
        adapter = new AdapterMyOrderList(mOrderList,this);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_order_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a JSON object of user id, page and page size, encodes it with Base64Coder and sends
     * it as the single "params" query value. For example, a refresh, then two load-mores, request
     * pages 1, 2 and 3.
     */
    private void getOrderList(final boolean more) {
        if (more){
            page++;
        }else {
            page=1;
        }
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("user_gid",SharePCache.loadStringCach("uid"));
            obj.put("page",String.valueOf(page));
            obj.put("count",String.valueOf(pageNum));
            // If put throws, params stays null and the request still goes out with that value.
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        // Uri.encode escapes the encoded text so that it can stand as one query parameter.
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getOrderList + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String arg0) {
                // A failed next page is asked for again on the next load-more.
                if (more){
                    page--;
                    abPullToRefreshView.onFooterLoadFinish();
                }else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
                Toast.makeText(MyOrderActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("返回我的订单接口数据：》》》"+result);
                // Overwritten on every success, load-more pages included, so the offline cache
                // holds only the last page fetched.
                SharePCache.saveStringCach("msgdata", result);
                List<MyOrderBean> list = parser.getOrderList(result);
                // A load-more appends the new page. A refresh clears the list first, so rows from
                // earlier pages do not stay on screen.
                if (more){
                    mOrderList.addAll(list);
                }else {
                    mOrderList.clear();
                    mOrderList.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // Ends the animation that matches the pull which started this request, so the view
                // leaves its loading state.
                if (more){
                    abPullToRefreshView.onFooterLoadFinish();
                }else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
            }
        });
    }
    /**
     * The footer pull and the header pull both go through getOrderList and share the page counter.
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        getOrderList(true);
    }
    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        getOrderList(false);
    }
}
