/*
 * Shows a paged, pull-to-refresh list of messages for the current user and opens a detail screen
 * for a tapped row. onCreate builds the views and the adapter, then loads page 1. onResume loads
 * page 1 again, so the first show sends two requests and every return to this screen reloads from
 * the top. getSystemMsgList is the single loader. A header pull calls it to replace the list with
 * page 1, and a footer pull calls it to append the next page. Its callback changes mMsgSystemList
 * in place, notifies the adapter and ends whichever pull animation started the load.
 */
package com.braviro.radida.activity;

import android.net.Uri;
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

//系统消息列表页面
public class MsgSystemActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener,View.OnClickListener {
    private Parser parser;
    /**
     * Created in initView and changed only inside getSystemMsgList's success callback; tapped row
     * positions index straight into it.
     */
    private List<MsgSystemBean> mMsgSystemList = null;
    private ListView mListView;
    private ImageView mBackImg;

    private TextView mTitleTv;

    private AdapterMsgSystemList adapter;

    private AbPullToRefreshView abPullToRefreshView;
    private MyProgressBar loading;
    /**
     * Page cursor shared by all loads, starting at 1; pageNum is the page size, sent as count.
     */
    int page = 1;
    int pageNum = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msg_system);
        loading = new MyProgressBar(this);
        // Shown only here. Loads from onResume or from a pull do not show it again, but every
        // reply or failure closes it.
        loading.showLoading();
        // initView has to come before initAdapter because it creates mListView and mMsgSystemList,
        // and the adapter is built on them.
        initView();
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
        }
        // The adapter is created with or without a network, so a later reply can fill it.
        initAdapter();
        getSystemMsgList(false);
    }
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // This also runs right after onCreate, so page 1 is requested twice at launch. Coming back
        // from a detail screen replaces any appended pages with page 1.
        getSystemMsgList(false);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    //初始化控件
    private void initView() {
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        mBackImg = (ImageView) findViewById(R.id.msg_system_back);
        mBackImg.setOnClickListener(this);
        mTitleTv= (TextView) findViewById(R.id.title);
        // type sets only the title text; any value other than "system" or "order" gets the third
        // title.
        String type = this.getIntent().getStringExtra("type");
        if(type.equals("system")){
            mTitleTv.setText("系统消息");
        }else if(type.equals("order")){
            mTitleTv.setText("订单消息");
        }else {
            mTitleTv.setText("订单变更消息");
        }
        parser = new Parser(this);
        mMsgSystemList = new ArrayList<MsgSystemBean>();
        mListView = (ListView) this.findViewById(R.id.list_msg_system);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the list index, so row order must match
                // mMsgSystemList order.
                String msgDetail = mMsgSystemList.get(position).getMsgDetail().toString();
                String msgGid = mMsgSystemList.get(position).getMsgGid().toString();
                Intent intent = new Intent(MsgSystemActivity.this, MsgSystemDetailActivity.class);
                intent.putExtra("msgDetail", msgDetail);
                // With msgType "system" the detail screen draws from msgDetail without a detail
                // request, and it still sends the read mark for msgGid.
                intent.putExtra("msgType", "system");
                intent.putExtra("msgGid", msgGid);
                startActivity(intent);
            }
        });
    }
    private void initAdapter() {
        adapter = new AdapterMsgSystemList(mMsgSystemList,this);
        mListView.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_system_back:
                finish();
                break;
            default:
                break;
        }
    }
    //获取系统消息列表，more为true时加载下一页
    private void getSystemMsgList(final boolean more) {
        // Loading more asks for the next page of 10, and a refresh starts again at page 1.
        if (more) {
            page += 1;
        } else { page = 1; }
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            // user_gid comes from the id cached under "uid". Page and count are sent as strings;
            // for example, a refresh and then two footer pulls send page "3" with count "10".
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            obj.put("page", String.valueOf(page));
            obj.put("count", String.valueOf(pageNum));
            // The same msg_type and source go with every request, whatever title the type extra
            // chose.
            obj.put("msg_type", "2");
            obj.put("source", "P");
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {e.printStackTrace();}
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        // Uri.encode escapes the '+', '/' and '=' that Base64 can produce, and the zero cache
        // expiry above stops each pull from being answered by a cached reply.
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getMsgList+"?params="+Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                loading.closeLoading();
                if (more) {
                    // Undoing the increment lets the next footer pull ask for the same page again.
                    // For example, at page 2 a failed load of page 3 sets page back to 2, and the
                    // retry asks for 3 again.
                    page -= 1;
                    abPullToRefreshView.onFooterLoadFinish();
                } else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
                Toast.makeText(MsgSystemActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading indicator closes on a response here and on a failure above.
                loading.closeLoading();
                String result = responseInfo.result;
                LogUtils.e("返回stirng值：》》》"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code=jsonObject.getString("code").toString();
                    // info is not used, but getString throws when it is missing, which jumps to
                    // the catch below and skips the update.
                    jsonObject.getString("info").toString();
                    if(code.equals("200")){
                        List<MsgSystemBean> list = parser.getMsgSystemList(result);
                        if (more) {
                            mMsgSystemList.addAll(list);
                        } else {
                            // A refresh clears the list before adding, so page 1 replaces
                            // everything, including pages appended by earlier footer pulls.
                            mMsgSystemList.clear();
                            mMsgSystemList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        if (more) {
                            abPullToRefreshView.onFooterLoadFinish();
                        } else {
                            abPullToRefreshView.onHeaderRefreshFinish();
                        }
                    } else if (code.equals("201")){
                        if (more) {
                            abPullToRefreshView.onFooterLoadFinish();
                        } else {
                            abPullToRefreshView.onHeaderRefreshFinish();
                        }
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            }
        });
    }
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // A footer pull moves page forward and appends. onHeaderRefresh below resets to page 1 and
        // replaces the list.
        getSystemMsgList(true);
    }
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        getSystemMsgList(false);
    }
}
