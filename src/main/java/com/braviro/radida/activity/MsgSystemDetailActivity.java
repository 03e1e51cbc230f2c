/*
 * Shows one system message, either from JSON passed in the intent or by fetching it from the
 * server, and then reports it as read. onCreate picks the source by the msgType extra. "system"
 * keeps the msgDetail JSON, "push" replaces msgGid with message_gid from the JPush notification
 * extras, and any other value keeps the msgGid extra. initView fills the title, content and time
 * views, from the JSON for "system" and through getSysMsgDetail otherwise, and msgDetailIsRead
 * then sends the read mark for msgGid. Both requests encode {"message_gid": id} as Base64 in a
 * params field.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

//系统消息详情页面
public class MsgSystemDetailActivity extends Activity implements View.OnClickListener {

    private ImageView mBackImg;
    private TextView mMsgTitlteTv,mMsgContentTv,mMsgTimeTv;

    /**
     * msgGid is the id that both requests send, msgType decides between local and fetched display,
     * and msgDetailStr is set only when msgType is "system".
     */
    private String msgGid,msgType,msgDetailStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msg_system_detail);
        // Read first so that non-push types keep the id from the intent; the push branch below
        // replaces it.
        msgGid = getIntent().getStringExtra("msgGid");

        Bundle bundle = getIntent().getExtras();
        msgType = getIntent().getStringExtra("msgType");
        if(msgType.equals("system")){
            msgDetailStr = getIntent().getStringExtra("msgDetail").toString();
        }else if(msgType.equals("push")){
            //接收Notification的附加字段
            try {
                // EXTRA_EXTRA holds the notification's custom fields as a JSON string, and
                // message_gid is read from it.
                JSONObject extra_obj = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                msgGid = extra_obj.optString("message_gid");
            } catch (JSONException e) {e.printStackTrace();};
        }
        // initView needs msgType and msgGid already set, and the read mark is sent without waiting
        // for any detail request to finish.
        initView();
        msgDetailIsRead();
    }

    //初始化控件
    private void initView() {
        mBackImg= (ImageView) findViewById(R.id.msg_detail_back);
        mBackImg.setOnClickListener(this);
        mMsgTitlteTv= (TextView) findViewById(R.id.msg_title);
        mMsgContentTv= (TextView) findViewById(R.id.msg_content);
        mMsgTimeTv= (TextView) findViewById(R.id.msg_time);
        if(msgType.equals("system")){
            try {
                JSONObject jsonObject = new JSONObject(msgDetailStr);
                mMsgTitlteTv.setText(jsonObject.opt("title").toString());
                //前两个字透明显示，作为首行缩进
                String msg = "缩进"+jsonObject.opt("content").toString();
                SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.TRANSPARENT);
                // The span ends at index 2, so the message content after the prefix keeps the
                // normal text colour.
                ssb.setSpan(fcs, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mMsgContentTv.setText(ssb);
                mMsgTimeTv.setText(jsonObject.opt("time").toString());
            } catch (JSONException e) {e.printStackTrace();}
        }
        else {
            // The id is passed as an argument here; it is the msgGid field set in onCreate.
            getSysMsgDetail(msgGid);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_detail_back:
                finish();
                break;
            default:
                break;
        }
    }
    //消息阅读以后向后台发送已阅读
    //encode请求参数：{“message_gid”：“消息id”}
    private void msgDetailIsRead() {
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("message_gid",msgGid);
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {e.printStackTrace();}
        HttpUtils httpUtils = new HttpUtils();
        // A zero expiry stops xUtils from answering this GET from its response cache, so each read
        // mark reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        // Uri.encode escapes the '+', '/' and '=' that Base64 can produce, so the value survives
        // in the query string.
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getMsgDetailIsread+"?params="+Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("返回stirng值：msgDetailIsRead》》》"+result);
                try {
                    new JSONObject(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //消息详情接口，系统通知详情
    //请求参数：消息id
    public void getSysMsgDetail(String msg_id) {
        JSONObject obj = new JSONObject();
        String paramsStr = null;
        try {
            obj.put("message_gid",msg_id);
            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e1) {e1.printStackTrace();}
        RequestParams params = new RequestParams();
        // This request sends the encoded params as a POST form field, not in the URL.
        params.addBodyParameter("params",paramsStr);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.getMsgListDetail,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // getString also returns numbers as text, so a code of "200" or 200 both pass;
                    // any other code leaves the views as they are.
                    if (obj.getString("code").equals("200")) {
                        // Reading detail as a string and parsing it again accepts detail either as
                        // a nested object or as a string that holds JSON.
                        JSONObject object = new JSONObject(obj.getString("detail"));
                        mMsgTitlteTv.setText(object.opt("title").toString());
                        // Fetched content is set as plain text, without the transparent
                        // two-character prefix used on the intent path.
                        mMsgContentTv.setText(object.opt("content").toString());
                        mMsgTimeTv.setText(object.opt("time").toString());
                    }
                } catch (JSONException e1) {e1.printStackTrace();}
            }
            @Override
            public void onFailure(HttpException error, String msg) {Log.i("--------error----", String.valueOf(error.getMessage()));}
        });
    }
}
