/*
 * Shows the signed-in user's cases as a paged list and lets the user grant a doctor access to
 * chosen cases. Pull-down reloads page 1 and pull-up appends the next page. Each successful
 * response is cached under "myCaseList", and a start with no network fills the list from that
 * cache. A long press turns on selection mode and shows a bottom bar; the flag isShow, each bean's
 * show and checked flags, and authSelectList change together. The bar's authorize button opens a
 * QR scanner, and the scanned doctor_gid is confirmed in a dialog and then posted with the
 * selected study and part ids.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.adapter.AdapterMyCaseList;
import com.braviro.radida.bean.MyCaseBean;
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
import com.zxing.activity.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的病例
 */
public class MyCaseActivity extends BaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, AdapterMyCaseList.OnShowItemClickListener {
    private ImageView mBackImg;
    private ListView mListView;
    private MyProgressBar loading;
    private Parser parser;
    private AdapterMyCaseList adapter;
    /**
     * Holds the rows the adapter shows; getMyCaseList clears and refills this same object and
     * never replaces it, and the only reassignment, in onCreate, comes before initAdapter hands it
     * over.
     */
    private List<MyCaseBean> mMyCaseList;
    /**
     * True while selection mode is on in this screen.
     */
    private boolean isShow;
    private RelativeLayout myCaseLayout;
    private LinearLayout authApreateView;
    /**
     * Cases picked for authorization, kept in step with each bean's checked flag and emptied
     * whenever selection mode ends; contains and remove compare with MyCaseBean.equals.
     */
    private List<MyCaseBean> authSelectList;

    /**
     * Taken from the scanned QR JSON in onActivityResult and sent by accreditToExpert.
     */
    private String doctorGid;
    private static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * page is the 1-based page last asked for; pageNum is sent as the request's "count".
     */
    int page = 1, pageNum = 10;
    private AbPullToRefreshView abPullToRefreshView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mycase);
        loading = new MyProgressBar(this);
        // Closed again in getMyCaseList right after the first request is sent.
        loading.showLoading();
        parser = new Parser(this);
        initView();
        // With no network, the list is built from the last cached response; if nothing is cached,
        // no adapter is created here.
        if (!CommonUtils.isNetWorkConnected(this)) {
            String caseListStr = SharePCache.loadStringCach("myCaseList");
            if (caseListStr != null) {
                mMyCaseList = parser.getMyCaseList(caseListStr);
                initAdapter();
            }
        } else {
            // Online, the adapter starts on the empty list made in initView and fills when the
            // request below succeeds.
            initAdapter();
        }
        // Runs in both branches, so page 1 is always requested at start, even offline.
        getMyCaseList(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng's onResume and onPause calls are paired so the analytics session is timed while
        // this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Creates the lists and finds mListView, so it must run before initAdapter, which uses both.
     */
    private void initView() {
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mBackImg = (ImageView) findViewById(R.id.back);
        mBackImg.setOnClickListener(this);
        mMyCaseList = new ArrayList<>();
        authSelectList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.list_order);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes mMyCaseList directly; the "orderGid" extra carries the case
                // gid.
                String orderGid = mMyCaseList.get(position).getCaseGid().toString();
                String studyGid = mMyCaseList.get(position).getStudyGid().toString();
                Intent intent = new Intent(MyCaseActivity.this, MyCaseDetailActivity.class);
                intent.putExtra("orderGid", orderGid);
                intent.putExtra("studyGid", studyGid);
                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Enters selection mode once: every bean is flagged to show its checkbox and the
                // bar is added. Long clicks are then turned off, so a second bar cannot be
                // stacked. Returning true consumes the press, so no item click follows.
                if (!isShow) {
                    isShow = true;
                    for (MyCaseBean myCaseBean : mMyCaseList) {
                        myCaseBean.setShow(true);
                    }
                    adapter.notifyDataSetChanged();
                    showOpervate();
                    mListView.setLongClickable(false);
                    return true;
                }
                // Reached only while selection mode is already on.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishes this screen with the same slide animations the bar uses.
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.operate_in, R.anim.operate_out);
                break;
        }

    }

    private void initAdapter() {
        adapter = new AdapterMyCaseList(mMyCaseList, MyCaseActivity.this);
        mListView.setAdapter(adapter);
        adapter.setOnShowItemClickListener(this);
    }

    /**
     * isLoadMore picks the page. For example, with page at 3, a footer load asks for 4 and a
     * header refresh asks for 1. The callbacks below then append or replace rows.
     */
    private void getMyCaseList(boolean isLoadMore) {
        if (isLoadMore) {
            page++;
        } else {
            page = 1;
        }
        // The query is {"tel","page","count"}, with numbers sent as strings, Base64-encoded and
        // then URI-encoded, since Base64 output can contain '+', '/' and '='.
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("tel", SharePCache.loadStringCach("userPhone"));
            obj.put("page", String.valueOf(page));
            obj.put("count", String.valueOf(pageNum));
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("url", Urls.getMyCaseList + "?params=" + params);
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 stops xUtils from serving a cached GET, so every pull reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getMyCaseList + "?params=" + Uri.encode(params),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Undoes the increment so the next footer load asks for the same page
                        // again; for example, a failed load of page 4 leaves page at 3.
                        if (isLoadMore) {
                            page--;
                            abPullToRefreshView.onFooterLoadFinish();
                        } else {
                            abPullToRefreshView.onHeaderRefreshFinish();
                        }
                        Toast.makeText(MyCaseActivity.this, "网络不给力啊！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String mycaseInfo = responseInfo.result;
                        LogUtils.e("返回我的病例接口数据：》》》" + mycaseInfo);
                        // Every success overwrites the cache, later pages included, so an offline
                        // start shows only the most recently loaded page.
                        SharePCache.saveStringCach("myCaseList", mycaseInfo);
                        List<MyCaseBean> listOfMyCaseInfo = parser.getMyCaseList(mycaseInfo);
                        // Loading more appends; a refresh empties the list in place and refills
                        // it, keeping the object the adapter was given.
                        if (isLoadMore) {
                            mMyCaseList.addAll(listOfMyCaseInfo);
                        } else {
                            mMyCaseList.clear();
                            mMyCaseList.addAll(listOfMyCaseInfo);
                        }
                        adapter.notifyDataSetChanged();
                        // Ends whichever indicator, footer or header, started this request.
                        if (isLoadMore) {
                            abPullToRefreshView.onFooterLoadFinish();
                        } else {
                            abPullToRefreshView.onHeaderRefreshFinish();
                        }
                    }
                });
        // Runs as soon as the request is queued, before either callback.
        loading.closeLoading();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        getMyCaseList(true);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        getMyCaseList(false);
    }

    @Override
    public void onShowItemClick(MyCaseBean caseBean) {
        // Called when a row's checkbox changes. The contains checks stop the same case from being
        // added twice or removed when absent.
        if (caseBean.isChecked() && !authSelectList.contains(caseBean)) {
            authSelectList.add(caseBean);
        } else if (!caseBean.isChecked() && authSelectList.contains(caseBean)) {
            authSelectList.remove(caseBean);
        }
    }

    /**
     * Inflates a new bar on each call and pins it to the bottom of mycase_layout. The long-press
     * guard calls this once per entry into selection mode.
     */
    private void showOpervate() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myCaseLayout = (RelativeLayout) findViewById(R.id.mycase_layout);
        authApreateView = (LinearLayout) inflater.inflate(R.layout.auth_oprate_view, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.operate_in);
        authApreateView.setAnimation(anim);
        myCaseLayout.addView(authApreateView, params);

        TextView tvBack = (TextView) authApreateView.findViewById(R.id.operate_back);
        final TextView tvSelect = (TextView) authApreateView.findViewById(R.id.operate_select);
        TextView tvAuth = (TextView) authApreateView.findViewById(R.id.operate_delete);
        // Each new bar starts in select-all state, whatever it showed last time.
        tvSelect.setText("全选");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode. The same steps run in onBackPressed and after a
                // successful authorization: clear the selection and every flag, redraw, allow long
                // presses again, remove the bar.
                if (isShow) {
                    authSelectList.clear();
                    for (MyCaseBean myCaseBean : mMyCaseList) {
                        myCaseBean.setChecked(false);
                        myCaseBean.setShow(false);
                    }
                    adapter.notifyDataSetChanged();
                    isShow = false;
                    mListView.setLongClickable(true);
                    dismissOperate();
                }
            }
        });
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label is its state. "全选" checks every unchecked case, adds it to
                // authSelectList and switches the label to "反选". That label unchecks every case
                // and switches it back. Single-row taps do not change the label.
                if ("全选".equals(tvSelect.getText().toString())) {
                    for (MyCaseBean myCaseBean : mMyCaseList) {
                        if (!myCaseBean.isChecked()) {
                            myCaseBean.setChecked(true);
                            if (!authSelectList.contains(myCaseBean)) {
                                authSelectList.add(myCaseBean);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    tvSelect.setText("反选");
                } else if ("反选".equals(tvSelect.getText().toString())) {
                    for (MyCaseBean myCaseBean : mMyCaseList) {
                        myCaseBean.setChecked(false);
                        if (authSelectList.contains(myCaseBean)) {
                            authSelectList.remove(myCaseBean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    tvSelect.setText("全选");
                }

            }
        });
        tvAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Authorizing needs at least one checked item. Without the camera permission this
                // tap only asks for it, and the scanner starts on the next tap. Its result comes
                // back in onActivityResult under SCANNIN_GREQUEST_CODE.
                if (authSelectList != null && authSelectList.size() > 0) {

                    // Only the camera is checked, though storage access is requested along with it
                    // under request code 1.
                    if (ActivityCompat.checkSelfPermission(MyCaseActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MyCaseActivity.this, new String[]{
                                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(MyCaseActivity.this, MipcaActivityCapture.class);
                    intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    // CLEAR_TOP removes any activities above an existing scanner instance in the
                    // task, rather than stacking a new one on top of them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

                    Toast.makeText(MyCaseActivity.this, "请扫描医生名片的二维码", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyCaseActivity.this, "请选择至少一个检查部位", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The bar exists only after showOpervate; the exit animation is set on the view before it is
     * removed.
     */
    private void dismissOperate() {
        if (authApreateView != null) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.operate_out);
            authApreateView.setAnimation(anim);
            myCaseLayout.removeView(authApreateView);
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back leaves the mode instead of closing the screen.
        if (isShow) {
            authSelectList.clear();
            for (MyCaseBean myCaseBean : mMyCaseList) {
                myCaseBean.setChecked(false);
                myCaseBean.setShow(false);
            }
            adapter.notifyDataSetChanged();
            isShow = false;
            mListView.setLongClickable(true);
            dismissOperate();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A cancelled scan returns another result code and is ignored. The scanner's
                // "result" extra must be JSON with "doctor_gid"; if it isn't, the stack trace is
                // printed and no dialog appears.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result").toString();
                    Log.i("result", result);
                    try {
                        JSONObject dataJson = new JSONObject(result);
                        doctorGid = dataJson.getString("doctor_gid").toString();
                        showAlert();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * The negative button, labelled "确认", sends the authorization. The positive button, labelled
     * "取消", calls onBackPressed, which leaves selection mode if it is on and otherwise closes the
     * screen.
     */
    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示：");
        builder.setMessage("确认授权此专家查看你的资料吗？");
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                accreditToExpert();
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        builder.show();
    }

    /**
     * Posts a form field "params" holding Base64 of {"studypart_list":[...],"doctor_gid":...}. It
     * has one {"study_gid","part_gid"} object per selected case, with part_gid taken from
     * getCaseGid. For example, two selected cases give a two-element array.
     */
    private void accreditToExpert() {
        JSONObject obj = new JSONObject();
        String paramsStr = null;
        try {
            Log.i("authSelectList", "" + authSelectList.size());
            JSONArray studyPartArray = new JSONArray();
            for (int i = 0; i < authSelectList.size(); i++) {
                JSONObject studyPartObject = new JSONObject();
                studyPartObject.put("study_gid", authSelectList.get(i).getStudyGid());
                studyPartObject.put("part_gid", authSelectList.get(i).getCaseGid());
                studyPartArray.put(studyPartObject);
            }
            obj.put("studypart_list", studyPartArray);
            obj.put("doctor_gid", doctorGid);
            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("授权信息", paramsStr);
        RequestParams params = new RequestParams();
        params.addBodyParameter("params", paramsStr);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.accreditToExpert, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Hides the progress bar on reply.
                loading.closeLoading();
                String result = responseInfo.result;
                Log.i("登录授权信息", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();
                    String info = jsonObject.getString("info").toString();
                    // Only code "200" ends selection mode and clears the picks. Any other code
                    // just shows the server's info text and keeps the selection for another try.
                    // Unparseable replies print their message and change nothing.
                    if (code.equals("200")) {
                        Toast.makeText(MyCaseActivity.this, info, Toast.LENGTH_LONG).show();
                        if (isShow) {
                            authSelectList.clear();
                            for (MyCaseBean myCaseBean : mMyCaseList) {
                                myCaseBean.setChecked(false);
                                myCaseBean.setShow(false);
                            }
                            adapter.notifyDataSetChanged();
                            isShow = false;
                            mListView.setLongClickable(true);
                            dismissOperate();
                        }
                    } else {
                        Toast.makeText(MyCaseActivity.this, info, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

}
