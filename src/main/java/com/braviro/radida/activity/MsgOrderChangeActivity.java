/*
 * Lists messages from Urls.getMsgList with msg_type "5", paged through an AbPullToRefreshView
 * where the header reloads and the footer appends. getSystemMsgList sends every request; it moves
 * the page counter and fills mMsgSystemList, which the adapter displays and the item click reads.
 * Tapping a row opens MsgOrderChangeDetailActivity with the row's detail, message id,
 * expert-change id and result type. The screen reloads page 1 on every resume and closes its
 * loading dialog once a request's callback has finished.
 */
package com.braviro.radida.activity;

import android.net.Uri;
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
import com.braviro.radida.adapter.AdapterMsgSystemList;
import com.braviro.radida.bean.MsgSystemBean;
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

public class MsgOrderChangeActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener,View.OnClickListener{
    private ImageView mBackImg;
    private TextView  mTitleTv;
    private ListView mListView;
    /**
     * The single list instance shared by adapter and click handler. It is filled in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private List<MsgSystemBean> mMsgSystemList;
    private AdapterMsgSystemList adapter;
    /**
     * Shown in onCreate and closed at the end of either callback.
     */
    private MyProgressBar loading;
    private AbPullToRefreshView abPullToRefreshView;
    private Parser parser;
    /**
     * One-based page counter; pageNum is how many messages each request asks for.
     */
    int page = 1;
    int pageNum = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msg_system);

        loading = new MyProgressBar(this);
        loading.showLoading();

        initView();
        //判断网络是否可用
        if(CommonUtils.isNetWorkConnected(this)){
            Log.i("MsgOrderChangeActivity","=======onCreate========");
        }else{
            Toast.makeText(MsgOrderChangeActivity.this,"网络不给力啊！",Toast.LENGTH_SHORT).show();
        }
        // Needs the list and ListView that initView has just created.
        initAdapter();
        getSystemMsgList(false); // 系统/订单消息
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i("MsgOrderChangeActivity", "=======onResume========");
        // Also runs right after onCreate. Any return to this screen reloads page 1, replacing
        // pages added by footer loads.
        getSystemMsgList(false); // 系统/订单消息
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView(){
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
               /*设置加载更多的样式，可自定义*/
        abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        mBackImg = (ImageView)findViewById(R.id.msg_system_back);
        mBackImg.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.title);
        // The title depends only on this extra; any value other than "system" or "order" shows the
        // third title.
        String type = getIntent().getStringExtra("type");
        if(type.equals("system")){
            mTitleTv.setText("系统消息");
        } else if(type.equals("order")){
            mTitleTv.setText("订单消息");
        } else {
            mTitleTv.setText("订单变更消息");
        }
        //初始化解析类
        parser = new Parser(this);
        //初始化控件
        mMsgSystemList = new ArrayList<MsgSystemBean>();
        mListView = (ListView)findViewById(R.id.list_msg_system );
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each getter result has toString() called on it, so a null field in the bean
                // throws here.
                String msgDetail = mMsgSystemList.get(i).getMsgDetail().toString(); // 取详情
                String msgGid = mMsgSystemList.get(i).getMsgGid().toString(); //  取消息ID
                // Unlike the plain order list, this screen also passes the expert-change id and
                // result type, and it sends no page extra.
                String mExpertChangeGid = mMsgSystemList.get(i).getmExpertExchangeGid().toString(); // 取专家变更ID
                String mResultType = mMsgSystemList.get(i).getMsgResultType().toString(); // 取结果类型
                Intent intent = new Intent(MsgOrderChangeActivity.this,MsgOrderChangeDetailActivity.class);
                intent.putExtra("msgDetail",msgDetail);
                // "orderchange" tells the detail screen which list the message came from.
                intent.putExtra("msgType","orderchange");
                intent.putExtra("msgGid",msgGid);
                intent.putExtra("mExpertChangeGid",mExpertChangeGid);
                intent.putExtra("mResultType",mResultType);
                startActivity(intent);
            }
        });
    }

    private void initAdapter(){
        adapter = new AdapterMsgSystemList(mMsgSystemList,this);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.msg_system_back:
                finish();
                break;
        }
    }

    /**系统-订单-消息*/
    private void getSystemMsgList(final boolean isLoadMore){
        //  传参
        if(isLoadMore){
            page++;
        } else { page = 1; }
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("user_gid",SharePCache.loadStringCach("uid"));
            obj.put("page",String.valueOf(page));
            obj.put("count",String.valueOf(pageNum));
            // Only this value separates the request from the plain order list, which sends "1" to
            // the same URL.
            obj.put("msg_type","5");
            obj.put("source","P");
            // The Base64 JSON travels as one query value, escaped with Uri.encode because Base64
            // can contain '+', '/' and '='.
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //请求服务器
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getMsgList+ "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("返回stirng值：MsgOrderChangeActivity》》》"+result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();
                    String info = jsonObject.getString("info").toString();
                    // Only "200" changes the list. "201" finishes the pull indicator and keeps the
                    // current entries.
                    if (code.equals("200")) {
                        List<MsgSystemBean> list = parser.getMsgSystemList(result);
                        // Load-more appends after existing rows; a refresh clears first so the
                        // list holds only page 1.
                        if(isLoadMore){
                            mMsgSystemList.addAll(list);
                        } else{
                            mMsgSystemList.clear();
                            mMsgSystemList.addAll(list);
                        }
                        // Called after every change so the ListView redraws from the updated list.
                        adapter.notifyDataSetChanged();
                        if(isLoadMore){
                            abPullToRefreshView.onFooterLoadFinish();
                        } else{
                            abPullToRefreshView.onHeaderRefreshFinish();
                        }
                    } else if(code.equals("201")){ //  没数据时
                        if(isLoadMore){
                            abPullToRefreshView.onFooterLoadFinish();
                        } else{
                            abPullToRefreshView.onHeaderRefreshFinish();
                        }
                    }
                }catch(Exception e){
                    System.out.print(e.getMessage());
                }
                // Placed after the try/catch, so the dialog closes even when parsing throws.
                loading.closeLoading();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.closeLoading();
                if(isLoadMore){
                    // Rolls back the increment from the failed load-more, so the next footer pull
                    // retries that page.
                    page--;
                    abPullToRefreshView.onFooterLoadFinish();
                } else{
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
                Toast.makeText(MsgOrderChangeActivity.this,"网络不给力啊！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Appends the next page below the current rows.
        getSystemMsgList(true);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Restarts from page 1 and replaces the rows.
        getSystemMsgList(false);
    }
}
