/*
 * Shows one expert-change message for an order and lets the user agree to or refuse the change.
 * The detail comes from a JSON string in the intent when msgType is "orderchange". For any other
 * msgType it comes from a server call made with the message gid, which for a push is read from the
 * notification's extra JSON. Both paths fill the same views and set the shared price and
 * mResultType. These decide the agree button's label and which buttons show, and price then routes
 * an agree tap either to a payment screen or to changeExpert, which may chain into
 * changeExpertRefund. Every request sends one Base64-encoded JSON object as its params value, and
 * every open also reports the message as read.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Acts as the click listener for the back, show-more, refuse and agree views; the fields below are
 * filled by initView or by the detail response and later read by onClick.
 */
public class MsgOrderChangeDetailActivity extends Activity implements View.OnClickListener{
    private ImageView mBackImg;
    /**
     * Message gid used by the read-mark and detail requests; it starts as the "msgGid" extra and
     * is replaced by message_gid from the push payload when msgType is "push".
     */
    private String msgGid;
    /**
     * Exchange gid that changeExpert sends as expert_exchange_gid and that is handed to the
     * payment screen; it comes from the intent, or from expert_exchange_gid in a "200" detail
     * response.
     */
    private String mExpertChangeGid;

    private TextView mPatientNameTv;
    private TextView mExpertNamePreTv;
    private TextView mExpertPricePreTv;
    private TextView mExpertNameNewTv;
    private TextView mExpertPriceNewTv;
    private TextView mExpertNewTv;
    private TextView mExpertInfoTv;
    private TextView mWarnTv;
    /**
     * Price difference between the new and old expert, parsed from different_price; its sign picks
     * the agree label and action, e.g. 30.0 means pay first, 0.0 means agree directly, -50.0 means
     * agree and then request a refund.
     */
    private double price;
    private TextView mTextMoreTv;
    private RelativeLayout rlMoreParent;
    private ImageView mImageSpread;
    private ImageView mImageShrinkUp;

    private static final int SHOW_CONTENT_NONE_STATE = 0;
    private static final int SHRINK_UP_STATE = 1;
    private static final int SPREAD_STATE = 2;
    /**
     * Lines the expert description shows while collapsed, and also the count above which the
     * show-more row appears.
     */
    private static final int VIDEO_CONTENT_DESC_MAX_LINE = 2;
    /**
     * Expand or collapse state toggled by the show-more row; being static, one value is shared by
     * all instances of this screen in the process and carries over into the next opening.
     */
    private static int mState = SHRINK_UP_STATE;
    private TextView mPriceTv;
    private TextView mReFuseTv;
    private TextView mAgreeTv;
    /**
     * Change result as a string: "0" shows both buttons, "1" shows the agreed text, "2" shows the
     * refused text; it comes from the intent or from result_type in a "200" detail response.
     */
    private String mResultType;
    /**
     * Raw JSON detail of the change; set only when msgType is "orderchange".
     */
    private String msgDetailStr;
    /**
     * "orderchange" means the detail arrived in the intent and "push" means the intent came from a
     * JPush notification; any other value is loaded from the server in initView.
     */
    private String msgType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because window features
        // cannot be changed once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msg_orderchange_detail);
        msgGid = getIntent().getStringExtra("msgGid");
        mResultType = getIntent().getStringExtra("mResultType");
        Bundle bundle = getIntent().getExtras();
        msgType = getIntent().getStringExtra("msgType");
        // msgType is read before initView because it decides where the gid and the detail come
        // from, and initView branches on it again.
        if (msgType.equals("orderchange"))
        {

            msgDetailStr = getIntent().getStringExtra("msgDetail").toString();
        }
        else if (msgType.equals("push"))
        {

            try {
                // JPush puts a notification's custom payload in EXTRA_EXTRA as a JSON string; only
                // message_gid is taken from it, and if parsing fails msgGid keeps the intent
                // extra's value.
                JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                msgGid = jsonObject.optString("message_gid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initView();
        // Runs after the branch above so the read mark uses the gid settled there, including the
        // one taken from a push payload.
        msgDetailIsRead();
    }

    private void initView() {
        // For messages not of type "orderchange", a "200" detail response later overwrites this
        // intent value.
        mExpertChangeGid = getIntent().getStringExtra("mExpertChangeGid");
        mBackImg = (ImageView) findViewById(R.id.msg_detail_back);
        mBackImg.setOnClickListener(this);
        mPatientNameTv = (TextView) findViewById(R.id.patient_name);
        mExpertNamePreTv = (TextView) findViewById(R.id.expert_name_pre);
        mExpertPricePreTv = (TextView) findViewById(R.id.expert_price_pre);
        mExpertNameNewTv = (TextView) findViewById(R.id.expert_name_new);
        mExpertPriceNewTv = (TextView) findViewById(R.id.expert_price_new);
        mExpertNewTv = (TextView) findViewById(R.id.expert_desc_new);
        mExpertInfoTv = (TextView) findViewById(R.id.expert_info_new);
        mTextMoreTv = (TextView) findViewById(R.id.text_more);
        rlMoreParent = (RelativeLayout) findViewById(R.id.show_more);
        rlMoreParent.setOnClickListener(this);
        mImageSpread = (ImageView) findViewById(R.id.spread);
        mImageShrinkUp = (ImageView) findViewById(R.id.shrink_up);

        mPriceTv = (TextView) findViewById(R.id.price);

        mReFuseTv = (TextView) findViewById(R.id.refuse);
        mReFuseTv.setOnClickListener(this);

        mAgreeTv = (TextView) findViewById(R.id.agree);
        mAgreeTv.setOnClickListener(this);
        mWarnTv = (TextView) findViewById(R.id.warn_tv);
        // An "orderchange" detail is rendered right away from the intent JSON; other sources leave
        // the layout's values in place until getSysMsgDetail answers.
        if (msgType.equals("orderchange")) {
            try {
                JSONObject jsonObject = new JSONObject(msgDetailStr);
                mPatientNameTv.setText("患者姓名："+jsonObject.opt("contact_name").toString());
                mExpertNamePreTv.setText("原专家："+jsonObject.opt("original_expert_name").toString());
                // Prices are parsed and printed back as doubles, so a price of "100" displays as
                // "¥100.0".
                double pricePre = Double.parseDouble(jsonObject.opt("original_expert_price").toString());
                mExpertPricePreTv.setText("¥"+pricePre);
                mExpertNameNewTv.setText("新专家："+jsonObject.opt("new_expert_name").toString());
                double priceNew = Double.parseDouble(jsonObject.opt("new_expert_price").toString());
                mExpertPriceNewTv.setText("¥"+priceNew);
                mExpertNewTv.setText(jsonObject.opt("new_expert_name").toString()+"  |   "+jsonObject.opt("new_expert_gender").toString()+"  |   "+jsonObject.opt("new_expert_title").toString());
                // Goes through setTextViewText so the description is cut to two lines with a
                // show-more row once it has been laid out.
                setTextViewText(mExpertInfoTv,jsonObject.opt("new_expert_file").toString());
                // For example, different_price "-50" gives price -50.0 and the text "差价：-50.0".
                price = Double.parseDouble(jsonObject.opt("different_price").toString());
                mPriceTv.setText("差价："+price);
                // A positive difference asks for agreement plus payment and zero for plain
                // agreement. A negative one sets the refund notice (order_code, refund_money) and
                // label only when mResultType is "1"; otherwise the label keeps its layout text.
                if (price>0)
                {

                    mAgreeTv.setText("同意并支付");
                }
                else if (price==0)
                {
                    mAgreeTv.setText("同意");
                }
                else if (mResultType.equals("1")){
                    if (price<0)
                    {
                        String warnStr = jsonObject.opt("order_code").toString();
                        String refundMoney = jsonObject.opt("refund_money").toString();
                        mWarnTv.setText("请注意：退款交易流水"+warnStr+"退款金额"+refundMoney+"预计会在0-3个工作日内退到您的账户");
                        mAgreeTv.setText("同意");
                    }
                }

                // "0" shows both buttons. "1" and "2" hide both and write a status into mWarnTv,
                // and for "1" that status replaces the refund notice set just above. Any other
                // value leaves visibility as laid out.
                if (mResultType.equals("0"))
                {

                    mReFuseTv.setVisibility(View.VISIBLE);
                    mAgreeTv.setVisibility(View.VISIBLE);
                }
                else if (mResultType.equals("2"))
                {
                    mWarnTv.setText("您已拒绝专家变更，后续会有工作人员与您联系");
                    mReFuseTv.setVisibility(View.GONE);
                    mAgreeTv.setVisibility(View.GONE);
                }
                else if (mResultType.equals("1"))
                {
                    mWarnTv.setText("您已同意更换专家，新专家已接诊此订单");
                    mReFuseTv.setVisibility(View.GONE);
                    mAgreeTv.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // Push and any other source get the same fields filled asynchronously from the server
            // by message gid.
            getSysMsgDetail(msgGid);
        }




    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.show_more:
                // Switches between collapsed (two lines, spread arrow, "查看详情") and expanded (no
                // line limit, shrink-up arrow, "收起"); mState is not reset when new text is set, so
                // a tap acts on whatever value it already holds.
                if(mState == SPREAD_STATE){
                    mExpertInfoTv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                    mExpertInfoTv.requestLayout();
                    mImageShrinkUp.setVisibility(View.GONE);
                    mImageSpread.setVisibility(View.VISIBLE);
                    mState = SHRINK_UP_STATE;
                    mTextMoreTv.setText("查看详情");
                }else if(mState == SHRINK_UP_STATE){
                    // Integer.MAX_VALUE removes the line limit, so the whole description shows.
                    mExpertInfoTv.setMaxLines(Integer.MAX_VALUE);
                    mExpertInfoTv.requestLayout();
                    mImageShrinkUp.setVisibility(View.VISIBLE);
                    mImageSpread.setVisibility(View.GONE);
                    mState = SPREAD_STATE;
                    mTextMoreTv.setText("收起");
                }
                break;
            case R.id.msg_detail_back:
                finish();
                break;
             case R.id.refuse:
                 // Refusing goes through a confirmation dialog; only its confirm button sends
                 // result "2".
                 showDialog();
                 break;
            case R.id.agree:
                // A positive difference has to be paid first, so agreeing opens the payment screen
                // with both gids and needAccount (e.g. 30.0) and leaves this screen open behind
                // it. A zero or negative difference sends agreement "1" at once.
                if (price>0)
                {

                        Intent intent = new Intent(this, MyOrderReplenishmentActivity.class);
                        intent.putExtra("msgGid",msgGid);
                        intent.putExtra("mExpertChangeGid",mExpertChangeGid);
                        intent.putExtra("needAccount",price);
                        startActivity(intent);

                }
                else{
                    changeExpert("1");
                }

                break;
        }
    }

    /**
     * 设置TextView文本，依据行高显示更多和关闭
     * @param mExpertInfoTv
     * @param content
     */
    private void setTextViewText(TextView mExpertInfoTv,String content) {
        mExpertInfoTv.setText(content);
        // The check is posted so it runs after the view has been laid out; getLineCount returns 0
        // while the text has no layout yet.
        mExpertInfoTv.post(new StrecthRunnable(mExpertInfoTv));
    }

    /**
     * 根据TextView行数是否伸展来判断是否显示查看更多
     * @param mContentText
     * @return
     */
    private boolean isStrecthShrink(TextView mContentText){
        // Reads the line count from the mExpertInfoTv field, and the only caller passes that same
        // view; e.g. 5 lines returns true, 2 lines returns false.
        int lines = mExpertInfoTv.getLineCount();
        Log.d("最大行数","lines ="+lines);
        if(lines > VIDEO_CONTENT_DESC_MAX_LINE){
            return true;
        } else{
            return false;
        }
    }

    /**
     * 根据TextView行数判断是否显示查看更多
     */
    class StrecthRunnable implements Runnable{
        private  TextView tvStrecth;
        public StrecthRunnable(TextView mTextView) {
            this.tvStrecth = mTextView;
        }
        @Override
        public void run() {
            // Text longer than two lines is cut to two with a trailing ellipsis, and the show-more
            // row appears with the spread arrow. Shorter text is left as is, and the row is
            // hidden.
            if(isStrecthShrink(tvStrecth)){
                tvStrecth.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                tvStrecth.setEllipsize(TextUtils.TruncateAt.END);
                rlMoreParent.setVisibility(View.VISIBLE);
                mImageShrinkUp.setVisibility(View.GONE);
                mImageSpread.setVisibility(View.VISIBLE);
            }else {
                rlMoreParent.setVisibility(View.GONE);
            }
        }
    }

    public void getSysMsgDetail(String msg_id)
    {
        // The body is a single "params" field holding the Base64 of {"message_gid": ...}; a cache
        // expiry of 0 keeps xUtils from answering with a cached response.
        JSONObject obj = new JSONObject();
        String paramsStr =  null;
        try {
            obj.put("message_gid", msg_id);
            // getBytes uses the platform default charset for the bytes that are Base64-encoded.
            paramsStr =  new String(Base64Coder.encode(obj.toString().getBytes()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("params", paramsStr);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.getMsgListDetail, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // xUtils delivers this callback on the main thread, which is why the views
                        // can be updated directly in it.
                        Log.i("responseInfo====", responseInfo.result);

                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // "200" carries the detail to display. "200" and "2001" both update
                            // button visibility below.
                            if (obj.getString("code").equals("200"))
                            {
                                // "detail" is itself a JSON string inside the response and is
                                // parsed a second time; it has the same keys as the intent's
                                // msgDetail plus result_type and expert_exchange_gid.
                                JSONObject object = new JSONObject(obj.getString("detail"));
                                mPatientNameTv.setText("患者姓名："+object.opt("contact_name").toString());
                                mExpertNamePreTv.setText("原专家："+object.opt("original_expert_name").toString());
                                double pricePre = Double.parseDouble(object.opt("original_expert_price").toString());
                                mExpertPricePreTv.setText("¥"+pricePre);
                                mExpertNameNewTv.setText("新专家："+object.opt("new_expert_name").toString());
                                double priceNew = Double.parseDouble(object.opt("new_expert_price").toString());
                                mExpertPriceNewTv.setText("¥"+priceNew);
                                mExpertNewTv.setText(object.opt("new_expert_name").toString()+"  |   "+object.opt("new_expert_gender").toString()+"  |   "+object.opt("new_expert_title").toString());
                                setTextViewText(mExpertInfoTv,object.opt("new_expert_file").toString());

                                price = Double.parseDouble(object.opt("different_price").toString());
                                mPriceTv.setText("差价："+price);
                                mResultType = object.opt("result_type").toString();
                                // A push intent carries no change id, so it is taken from the detail.
                                mExpertChangeGid = object.optString("expert_exchange_gid");
                                // Same label rules as initView; the third branch is reached only
                                // by a negative difference, so the sign is not tested again there.
                                if (price>0)
                                {
                                    mAgreeTv.setText("同意并支付");
                                }
                                else if (price==0)
                                {
                                    mAgreeTv.setText("同意");
                                }
                                else if (mResultType.equals("1")){
                                    String warnStr = object.opt("order_code").toString();
                                    String refundMoney = object.opt("refund_money").toString();
                                    mWarnTv.setText("请注意：退款交易流水"+warnStr+"退款金额"+refundMoney+"预计会在0-3个工作日内退到您的账户");
                                    mAgreeTv.setText("同意");
                                }


                            }
                            if (obj.getString("code").equals("200") || obj.getString("code").equals("2001"))
                            {

                                    JSONObject object = new JSONObject(obj.getString("detail"));
                                // This visibility block runs for codes "200" and "2001". It uses
                                // whatever mResultType holds, from the intent or from the "200"
                                // detail just read; none (a push answered "2001") leaves the buttons.
                                if ("0".equals(mResultType))
                                {
                                    mReFuseTv.setVisibility(View.VISIBLE);
                                    mAgreeTv.setVisibility(View.VISIBLE);
                                }
                                else if ("2".equals(mResultType))
                                {
                                    mWarnTv.setText("您已拒绝专家变更，后续会有工作人员与您联系");
                                    mReFuseTv.setVisibility(View.GONE);
                                    mAgreeTv.setVisibility(View.GONE);
                                }
                                else if ("1".equals(mResultType))
                                {
                                    mWarnTv.setText("您已同意更换专家，新专家已接诊此订单");
                                    mReFuseTv.setVisibility(View.GONE);
                                    mAgreeTv.setVisibility(View.GONE);
                                }



                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed detail request is only logged, and the screen keeps its layout
                        // values.
                        Log.i("--------error----",  String.valueOf(error.getMessage()));
                    }
                });
    }

    /**
     * Sends this exchange's decision, "1" to agree or "2" to refuse, together with price as a
     * string, e.g. -50.0 becomes "-50.0". The Base64 text is URL-encoded because it goes into the
     * query, and Base64 can contain +, / and =.
     */
    private void changeExpert(final String resultType) {
        Log.i("--------error----",  msgGid);
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("expert_exchange_gid", mExpertChangeGid);
            obj.put("result_type", resultType);
            obj.put("pay", String.valueOf(price));
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getChangeExpert + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            // A failure is shown, and the screen stays open.
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(MsgOrderChangeDetailActivity.this,"网络不给力啊！",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("返回stirng值：changeExpert》》》" + result);
                try {
                    JSONObject obj = new JSONObject(result);

                   // "200" means the decision was accepted and "201" is shown as already handled;
                   // both close the screen, while any other code leaves it open with no message.
                   if (obj.getString("code").equals("200"))
                   {

                        // Agreeing to a negative difference also fires the refund request. The screen closes
                        // when the refund is accepted (see changeExpertRefund).
                        if (price<0 && resultType.equals("1"))
                        {
                            // request_gid from the change response identifies the refund to
                            // request.
                            changeExpertRefund(obj.optString("request_gid").toString());


                        }
                        else {
                            Toast.makeText(MsgOrderChangeDetailActivity.this,"订单已经处理",Toast.LENGTH_LONG).show();

                            finish();
                        }
                   }
                    else if (obj.getString("code").equals("201")){
                       Toast.makeText(MsgOrderChangeDetailActivity.this,"订单已经处理",Toast.LENGTH_LONG).show();

                       finish();
                   }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the refund for the request_gid returned by a successful change. Only an accepted
     * refund tells the user the money comes back and closes the screen; a failure is shown.
     */
    private void changeExpertRefund(String requestGid) {
        // Uses the same encoding as changeExpert: Base64 of a JSON holding only request_gid,
        // URL-encoded into the GET query.
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("request_gid", requestGid);
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getMsgDetailRefund + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(MsgOrderChangeDetailActivity.this,"网络不给力啊！",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("返回stirng值：changeExpertRefund》》》" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.opt("code").toString().equals("200"))
                    {
                        Toast.makeText(MsgOrderChangeDetailActivity.this,"订单已经处理,退款会在3个工作入内回退到您的账户",Toast.LENGTH_LONG).show();

                        finish();
                    }
                    else {
                        // For any code other than "200", the server's info text is shown and the
                        // screen stays open.
                        Toast.makeText(MsgOrderChangeDetailActivity.this,obj.optString("info"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks the message as read by gid. The response is only parsed and logged and a failure is
     * ignored, so nothing on screen depends on it.
     */
    private void msgDetailIsRead() {
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("message_gid", msgGid);
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getMsgDetailIsread + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {}

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("返回stirng值：msgDetailIsRead》》》" + result);
                try {
                    JSONObject obj = new JSONObject(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirmation for refusing, and the button roles run against their labels: the positive
     * button carries the cancel text and only closes, while the negative one carries the confirm
     * text and sends "2". Because setCancelable(false) is set, back cannot dismiss it, so one of
     * the two must be chosen.
     */
    public void showDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("您确定要拒绝更换专家吗？");
        dialog.setCancelable(false);
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                changeExpert("2");
            }
        });
        dialog.show();
    }
}
