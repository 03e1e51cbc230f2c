/*
 * Lists the user's favorited experts with pull-to-refresh paging. A tap opens an expert's home
 * screen, a long press deletes one favorite, and the delete icon clears them all. Loading follows
 * the page and pageNum pattern: getCollectList asks for a page, and its callback replaces or
 * extends mExpertList and notifies the adapter. A long press stores the row's expert id in
 * expertId, and the confirm dialog passes that id to deleteCollect. After any reply from the
 * server, deleteCollect posts message 0 to myHandler, which reloads page 1. Clearing all favorites
 * closes the screen once the server replies with code "200".
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.adapter.AdapterExpertList;
import com.braviro.radida.bean.ExpertListBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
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

public class MyCollectActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener {


    private ListView mListView;

    /**
     * Both the tap and the long-press handlers set this field. The delete dialog reads it only
     * when 确定 is pressed, so the id sent is that of the last row touched.
     */
    private String expertId;

    private AdapterExpertList adapter;

    private Parser parser;//解析实体

    /**
     * 《页数
     */
    int page = 1;
    /**
     * 《内容数量默认10条
     */
    int pageNum = 10;


    private ImageView mBackImg;
    private ImageView mDleteAllCollectImg;

    private AbPullToRefreshView abPullToRefreshView;

    private List<ExpertListBean> mExpertList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_collect);
        initView();
        // Offline start: a short warning is shown, then the list is rebuilt from the text stored
        // under "collect", if any exists. This class reads that key but never writes to it.
        if(!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
            if (null != SharePCache.loadStringCach("collect")) {
                mExpertList = parser.getExpertList(SharePCache.loadStringCach("collect").toString());
                initAdapter();
            }
        }else {
            initAdapter();
        }
        // The page-1 request is sent whether or not the network check above passed.
        getCollectList(false);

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

    private void initView() {

        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));//初始化头progressBar
        abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));//初始化尾progressBar


        //返回
        mBackImg = (ImageView) findViewById(R.id.my_collect_back);
        mBackImg.setOnClickListener(this);

        //删除所有收藏
        mDleteAllCollectImg = (ImageView) findViewById(R.id.my_collect_delete);
        mDleteAllCollectImg.setOnClickListener(this);

        parser = new Parser(this);
        mExpertList = new ArrayList<ExpertListBean>();
        mListView = (ListView) findViewById(R.id.list_collect);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each of the four getters is followed by toString, so every one of these fields
                // must be non-null for the tap to open the expert screen.
                expertId = mExpertList.get(position).getExpertId().toString();
                String headUrl = mExpertList.get(position).getExpertHeadImg().toString();
                String expertName = mExpertList.get(position).getExpertName().toString();
                String expertHospital = mExpertList.get(position).getExpertHospital().toString();
                Intent intent = new Intent(MyCollectActivity.this, ExpertHomeActivity.class);
                intent.putExtra("expertId", expertId);
                intent.putExtra("expertHead", headUrl);
                intent.putExtra("expertName", expertName);
                intent.putExtra("expertHospital", expertHospital);
                startActivity(intent);

            }
        });

        // Returning true consumes the long press, so the same touch does not also fire the item
        // click and open the expert screen.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                expertId = mExpertList.get(position).getExpertId().toString();

                showDialogDeleteCllect();

                return true;
            }
        });
    }


    private void initAdapter() {
        adapter = new AdapterExpertList(mExpertList, this);
        mListView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.my_collect_back:
                finish();
                // Called right after finish so the closing screen uses the operate_in and
                // operate_out animations.
                overridePendingTransition(R.anim.operate_in, R.anim.operate_out);
                break;
            case R.id.my_collect_delete:
                showDialog();
                break;
            default:
                break;
        }

    }


    /**
     * more=true moves to the next page, and false resets to 1. If a load-more fails, page is
     * stepped back, so the next footer pull asks for the same page again.
     */
    private void getCollectList(final boolean more) {

        if (more) {
            page++;
        } else {
            page = 1;
        }
        // The query holds JSON {user_gid, page, count}, with page and count as strings. It is
        // encoded by Base64Coder and then percent-encoded by Uri.encode as the params value.
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            obj.put("page", String.valueOf(page));
            obj.put("count", String.valueOf(pageNum));
            params = new String(Base64Coder.encode(obj.toString().getBytes()));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps the HTTP utility from answering this GET from its response cache.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getCollectList + "?params=" + Uri.encode(params), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (more) {
                    page--;
                    abPullToRefreshView.onFooterLoadFinish();
                } else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
                Toast.makeText(MyCollectActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String result = arg0.result;
                LogUtils.e("返回stirng值：》》》" + result);
                // Unlike the offline path in onCreate, this success path stores nothing under
                // "collect"; the parsed page only goes into mExpertList.
                List<ExpertListBean> list = parser.getExpertList(result);
               //如果是加载
                if (more) {
                    //加数据
                    mExpertList.addAll(list);
                }else {
                    //删除数据
                    mExpertList.clear();
                    //加数据
                    mExpertList.addAll(list);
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

    /**
     * Built during construction with the no-argument Handler constructor, so it is bound to the
     * main thread's looper and handleMessage runs there. Message 0 reloads page 1, and any other
     * code is ignored.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    getCollectList(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends a POST whose form field params holds the Base64Coder-encoded JSON {user_gid}. Only a
     * JSON reply whose code is "200" shows the toast and closes the screen. Any other code, a
     * parse error or a failed request leaves the screen and list as they are.
     */
    private void deleteCollectAll() {

        JSONObject obj = new JSONObject();
        String paramsStr = null;
        try {
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("params", paramsStr);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.deleteAllCollect, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                Log.i("收藏医生", arg0.result);
                String index = null;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    index = jsonObj.getString("code");
                    if (index.equals("200")) {
                        Toast.makeText(MyCollectActivity.this, "您的收藏已经全部清空", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {


            }
        });
    }


    /**
     * Uses the same POST form as deleteCollectAll, with doctor_gid added. Here doctor_gid is the
     * expert id taken from the long-pressed row.
     */
    private void deleteCollect(String doctor_gid) {

        JSONObject obj = new JSONObject();
        String paramsStr = null;
        try {
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            obj.put("doctor_gid", doctor_gid);
            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("params", paramsStr);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.deleteCollect, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                Log.i("删除单个收藏", arg0.result);
                String index = null;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    index = jsonObj.getString("code");
                    if (index.equals("200")) {
                        Toast.makeText(MyCollectActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }

                // This runs after every reply that reaches onSuccess, whether the code was "200",
                // something else, or unparseable. The list therefore reloads from page 1 in each
                // of these cases, through myHandler on the main looper.
                myHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {


            }
        });
    }

    /**
     * 《确认清除对话框
     */
    public void showDialog() {

        // 确定 calls deleteCollectAll and 取消 only closes the dialog. Nothing is sent until 确定 is
        // pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示：");
        builder.setMessage("您确要清空所有收藏吗？");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                deleteCollectAll();

            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * 《确认删除此项对话框
     */
    public void showDialogDeleteCllect() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示：");
        builder.setMessage("您确要删除此项收藏吗？");
        // 确定 passes the current expertId to deleteCollect, and 取消 sends nothing.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                deleteCollect(expertId);

            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    @Override
    public void onFooterLoad(AbPullToRefreshView view) {

        // A footer pull asks for the page after the last one loaded.
        getCollectList(true);

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {

        // A header pull drops the loaded rows and reloads from page 1.
        getCollectList(false);
    }


}
