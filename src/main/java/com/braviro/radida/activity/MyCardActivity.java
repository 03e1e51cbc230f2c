/*
 * Shows the user's cards as a paged pull-to-refresh list and returns the chosen card to the
 * caller. onCreate sets up the views. When the network check fails, it first fills the list from
 * the last raw response saved under "mycard". In every case it then asks the server for page 1. A
 * header pull reloads page 1 and a footer pull asks for the next page; both go through
 * getCardList, whose callback replaces or extends mCardList and notifies the adapter. Tapping a
 * row ends the screen with result code 12 and the card's id and amount as extras.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.adapter.AdapterMyCardList;
import com.braviro.radida.bean.MyCardBean;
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

public class MyCardActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener {


    /**
     * 《页数
     */
    int page = 1;
    /**
     * 《内容数量默认10条
     */
    int pageNum = 10;
    private ListView mListView;
    private AdapterMyCardList adapter;
    private Parser parser;//解析实体
    /**
     * The adapter is built over this list object. Loads that finish after initAdapter change it in
     * place with clear and addAll, so notifyDataSetChanged shows them without a new adapter.
     */
    private List<MyCardBean> mCardList;//实体
    private SharedPreferences msgChace;
    private AbPullToRefreshView abPullToRefreshView;
    private ImageView mBackImg;//返回键
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_card);
        // initView must run first, because it creates parser and the empty mCardList that the
        // branches below rely on.
        initView();
        // Offline start: if an earlier successful load saved its response under "mycard", that
        // text is parsed into a new mCardList before the adapter is built over it.
        if(!CommonUtils.isNetWorkConnected(this)) {
            if (null != SharePCache.loadStringCach("mycard")) {
                mCardList = parser.getCardList(SharePCache.loadStringCach("mycard").toString());
                initAdapter();
            }
        }else {
            // Online start: the adapter wraps the still-empty list from initView, and the request
            // below fills it.
            initAdapter();
        }
        // The page-1 request is sent whether or not the network check above passed.
        getCardList(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can time how long this screen is
        // shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView(){


        mBackImg = (ImageView) findViewById(R.id.card_back);
        mBackImg.setOnClickListener(this);

        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));//初始化头progressBar
        abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));//初始化尾progressBar

        parser = new Parser(this);
        mCardList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.list_card);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //获取卡券id
                String cardId = mCardList.get(position).getCardId();
                String cardAccount = mCardList.get(position).getCardSum();
                Intent intent = new Intent(MyCardActivity.this,StartAdviceActivity.class);
                intent.putExtra("cardId",cardId);
                intent.putExtra("cardAccount",cardAccount);
                // The intent is only handed back through setResult and is never started, so its
                // target class does not decide where it goes. The caller receives code 12 plus the
                // "cardId" and "cardAccount" extras.
                setResult(12,intent);
                finish();
            }
        });

    }

    private void initAdapter() {
        adapter = new AdapterMyCardList(mCardList, this);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_back:
                finish();
                // Called right after finish so the closing screen uses the operate_in and
                // operate_out animations.
                overridePendingTransition(R.anim.operate_in, R.anim.operate_out);
                break;
            default:
                break;
        }
    }

    /**
     * 获取卡券列表
     * @param more
     */
    private void getCardList(final boolean more){

        // more=true moves to the next page, and false resets to page 1. For example, after two
        // footer loads page is 3, and a header pull sets it back to 1.
        if(more){
            page++;
        }else{
            page = 1;
        }
        // The query holds JSON {user_gid, page, count}, with page and count as strings (for
        // example "2" and "10"). It is encoded by Base64Coder and then percent-encoded by
        // Uri.encode as the params value.
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            obj.put("page",String.valueOf(page));
            obj.put("count",String.valueOf(pageNum));
            params = new String(Base64Coder.encode(obj.toString().getBytes()));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps the HTTP utility from answering this GET from its response cache,
        // so each refresh reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getCardList + "?params=" + Uri.encode(params), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A failed next page is asked for again on the next load-more.
                if(more){
                    page--;
                    abPullToRefreshView.onFooterLoadFinish();
                }else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
                Toast.makeText(MyCardActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String result = arg0.result;
                LogUtils.e("返回我的卡券接口数据：》》》" + result);
                // Every successful response overwrites the saved copy. After a load-more, an
                // offline start therefore shows only the last page fetched, not the whole list.
                SharePCache.saveStringCach("mycard",result);
                //列表数据
                List<MyCardBean> list = parser.getCardList(result);
                //如果是加载
                if(more){
                    //加数据
                    mCardList.addAll(list);
                }else{
                    //删除数据
                    mCardList.clear();
                    //加数据
                    mCardList.addAll(list);
                }

                //刷新列表
                adapter.notifyDataSetChanged();
                //停止加载
                if(more){
                    // Stop the spinner that matches the pull that started this request.
                    abPullToRefreshView.onFooterLoadFinish();
                }else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }

            }
        });
    }
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {

        getCardList(true);

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {

        getCardList(false);
    }

}
