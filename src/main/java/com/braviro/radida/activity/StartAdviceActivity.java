/*
 * Drives the screen for starting a consultation with an expert. It reads the expert's details and
 * both prices from the launching intent, then lets the user pick text ("T") or video ("V")
 * pricing, a patient, an assisting doctor and a card, and finally posts an order. The pay-sum text
 * view doubles as state: price switching, card results and order submission all read the amount
 * back by stripping the "元" suffix from mPaySumTv. An assisting doctor is checked in two server
 * steps, getAssistInfo then isAssist, and a QR scan feeds the same isAssist check. Patient and
 * card choices return through onActivityResult with request codes 11 and 12. submitAddOrder then
 * opens PayActivity, or for a zero amount shows a success dialog leading to MainActivity.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.AmountUtil;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyProgressBar;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.MipcaActivityCapture;

import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/*
发起会诊页面
 */
public class StartAdviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSelectTextTv, mSelectVideoTv, mExpertNameTv, mPatientNameTv, mCardTv, mPaySumTv;
    private ImageView mBackImg, mSelectTextImg, mSelectVideoImg, mErweimaImg, mGetAssistInfoImg, mExertHeadImg;
    private RelativeLayout mPatientLayout, mAssociationLayout, mCardLayout, mInformedLayout, mPayGoLayout;
    private EditText mAssistNameEt;
    private LinearLayout mSelectTextLayout, mSelectVideoLayout;
    private MyProgressBar loading;   //自定义菊花
    /**
     * priceType starts at "V" to match the video price shown on entry. cardAccountStr starts at
     * "0.00" so switching price before choosing a card parses to no discount. assistId stays null
     * until a lookup or scan succeeds, and the pay click checks for that.
     */
    private String expertId, priceType = "V", cardIdStr, patientId, cardAccountStr = "0.00", payAccountSum,
            assistName, assistId,payAccountStr,textPrice,videoPrice;
    /**
     * payAccount is the price before discount, cardAccount the card's value, deedAccount the part
     * of the card actually applied, and pay what is left. For example, a price of 50 with a card
     * of 80 gives deedAccount 50 and pay 0.
     */
    private double pay, payAccount, cardAccount, deedAccount;

    /**
     * Scanner results come back to onActivityResult under this code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;   //二维码扫描标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content,
        // otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start_advice);

        // initView looks up views, so it must run after setContentView.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so analytics sees each visible session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {

        loading = new MyProgressBar(this);   //自定义菊花
        // The launching screen must supply all five extras, because each value is dereferenced
        // with toString right away.
        expertId = getIntent().getStringExtra("expertId").toString();
        String expertName = getIntent().getStringExtra("expertName").toString();
        String headImgUrl = getIntent().getStringExtra("headUrl").toString();
        textPrice = getIntent().getStringExtra("textPrice").toString();
        videoPrice = getIntent().getStringExtra("videoPrice").toString();

        /*返回按钮*/
        mBackImg = (ImageView) findViewById(R.id.start_advice_back);
        mBackImg.setOnClickListener(this);

        /*专家头像*/
        mExertHeadImg = (ImageView) findViewById(R.id.expert_img);
        // An empty URL shows the bundled default head image instead of loading through Picasso.
        if (headImgUrl.equals("")) {
            mExertHeadImg.setBackgroundResource(R.mipmap.icon_default_head);

        } else {
            Picasso.with(this).load(headImgUrl).into(mExertHeadImg);
        }

        /*选择图文咨询*/
        mSelectTextLayout = (LinearLayout) findViewById(R.id.select_text_layout);
        mSelectTextLayout.setOnClickListener(this);
        mSelectTextImg = (ImageView) findViewById(R.id.select_text_img);
        /*选择视频咨询*/
        mSelectVideoLayout = (LinearLayout) findViewById(R.id.select_video_layout);
        mSelectVideoLayout.setOnClickListener(this);
        mSelectVideoImg = (ImageView) findViewById(R.id.select_video_img);

        /*获取协诊医生信息*/
        mGetAssistInfoImg = (ImageView) findViewById(R.id.advice_get_assistinfo_img);
        mGetAssistInfoImg.setOnClickListener(this);
        mSelectTextTv = (TextView) findViewById(R.id.select_text);
        mSelectVideoTv = (TextView) findViewById(R.id.select_video);

        /*二维码图*/
        mErweimaImg = (ImageView) findViewById(R.id.advice_erweima_img);
        mErweimaImg.setOnClickListener(this);

        /*专家名*/
        mExpertNameTv = (TextView) findViewById(R.id.advice_expert_name);
       mExpertNameTv.setText(expertName);

        /*患者选择*/
        mPatientNameTv = (TextView) findViewById(R.id.advice_patient);

        /*协诊医生输入*/
        mAssistNameEt = (EditText) findViewById(R.id.advice_association_et);

        /*使用卡卷*/
        mCardTv = (TextView) findViewById(R.id.advice_card_use);

        /*支付金额*/
        mPaySumTv = (TextView) findViewById(R.id.pay_sum);
        // The initial amount is the video price, consistent with the default priceType "V".
        mPaySumTv.setText(videoPrice + "元");

        /*患者*/
        mPatientLayout = (RelativeLayout) findViewById(R.id.patient_layout);
        mPatientLayout.setOnClickListener(this);
        /*协诊*/
        mAssociationLayout = (RelativeLayout) findViewById(R.id.association_layout);
        mAssociationLayout.setOnClickListener(this);
        /*使用卡卷*/
        mCardLayout = (RelativeLayout) findViewById(R.id.card_layout);
        mCardLayout.setOnClickListener(this);
        /*知情同意书*/
        mInformedLayout = (RelativeLayout) findViewById(R.id.imformed_layout);
        mInformedLayout.setOnClickListener(this);
        /*去支付*/
        mPayGoLayout = (RelativeLayout) findViewById(R.id.pay_layout);
        mPayGoLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Both texts are read fresh on every click, so the pay checks see what is currently on
        // screen.
        String patientName = mPatientNameTv.getText().toString();   //患者为空时提醒选择
        String assistName = mAssistNameEt.getText().toString();     //协诊为空时提醒添加
        // A single Intent is shared by whichever branch opens another screen.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.start_advice_back:
                finish();
                break;

                /*选择图文咨询*/
            case R.id.select_text_layout:
                // Worked example: textPrice "30" with no card gives 30.0 − 0.00 and shows "30.0元".
                // With a card of 50, pay becomes −20 and is clamped to 0, while deedAccount
                // becomes 30.
                priceType = "T";
                mSelectTextLayout.setBackgroundResource(R.drawable.rect_purple);
                mSelectTextImg.setBackgroundResource(R.mipmap.select_text_press);
                mSelectTextTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                mSelectVideoLayout.setBackgroundResource(R.drawable.rect_white);
                mSelectVideoImg.setBackgroundResource(R.mipmap.select_video_normal);
                mSelectVideoTv.setTextColor(ContextCompat.getColor(this, R.color.grayslate));
                mPaySumTv.setText(textPrice + "元");
                payAccountStr=mPaySumTv.getText().toString();
                // The amount is read back from the view that was just set, after removing "元".
                payAccount= Double.parseDouble(payAccountStr.replace("元", ""));
                cardAccount= Double.parseDouble(cardAccountStr);
                pay=payAccount-cardAccount;
                // Taking the minimum keeps the applied card value from exceeding the price.
                deedAccount=Math.min(payAccount,cardAccount);
                if (pay<0) {
                    pay=0;
                }
                // String.valueOf of a double always writes a decimal point, e.g. "30.0", so the
                // text shown here differs in form from the raw price extras.
                mPaySumTv.setText(String.valueOf(pay)+"元");
                break;

                /*选择视频咨询*/
            case R.id.select_video_layout:
                // Mirrors the text branch using videoPrice, including the same card subtraction
                // and the clamp at zero.
                priceType = "V";
                mSelectTextLayout.setBackgroundResource(R.drawable.rect_white);
                mSelectTextImg.setBackgroundResource(R.mipmap.select_text_normal);
                mSelectTextTv.setTextColor(ContextCompat.getColor(this, R.color.grayslate));
                mSelectVideoLayout.setBackgroundResource(R.drawable.rect_purple);
                mSelectVideoImg.setBackgroundResource(R.mipmap.select_video_press);
                mSelectVideoTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                mPaySumTv.setText(videoPrice+"元");
                payAccountStr=mPaySumTv.getText().toString();
                payAccount= Double.parseDouble(payAccountStr.replace("元", ""));
                cardAccount= Double.parseDouble(cardAccountStr);
                pay=payAccount-cardAccount;
                deedAccount=Math.min(payAccount,cardAccount);
                if (pay<0) {
                    pay=0;
                }
                mPaySumTv.setText(String.valueOf(pay)+"元");
                break;

            /*选择患者*/
            case R.id.patient_layout:
                // An empty cached "uid" is treated as not logged in, here and in the other guarded
                // branches.
                if  (SharePCache.loadStringCach("uid").isEmpty()
                        ) {
                    Toast.makeText(this, "请您登录后再进行操作，谢谢！", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(StartAdviceActivity.this, MyPatientActivity.class);
                    // The patient list returns with resultCode 11, which onActivityResult requires
                    // before it reads the patient.
                    intent.putExtra("flag", "1");  //标志  1:是在发起会诊页面点击我的患者跳过去的
                    startActivityForResult(intent, 11);
                }
                break;

            /*二维码扫描*/
            case R.id.advice_erweima_img:
                if  (SharePCache.loadStringCach("uid").isEmpty()) {
                    Toast.makeText(this, "请您登录后再进行操作，谢谢！", Toast.LENGTH_SHORT).show();
                } else {
                    //动态申请摄像头权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    intent.setClass(StartAdviceActivity.this, MipcaActivityCapture.class);
                    intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The scanner starts right after the permission request is issued. Its result
                    // is handled under SCANNIN_GREQUEST_CODE.
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }
                break;

                /*查询名称*/
            case R.id.advice_get_assistinfo_img:
                if  (SharePCache.loadStringCach("uid").isEmpty()) {
                    Toast.makeText(this, "请您登录后再进行操作，谢谢！", Toast.LENGTH_SHORT).show();

                } else {
                    // The local assistName here is the edit-text content (a phone number), which
                    // shadows the field. Non-numeric input makes the click do nothing.
                    if  (AmountUtil.isNumeric(assistName)) {
                        getAssistInfo();
                    }
                }
                break;

                /*优惠卷*/
            case R.id.card_layout:

                if  (SharePCache.loadStringCach("uid").isEmpty()) {
                    Toast.makeText(this, "请您登录后再进行操作，谢谢！", Toast.LENGTH_SHORT).show();
                } else {
                    // The undiscounted price is restored before a card is chosen. The card result
                    // then subtracts from the full price rather than from an already reduced
                    // amount.
                    if (priceType.equals("T")) {
                        mPaySumTv.setText(textPrice + "元");
                    } else if (priceType.equals("V")) {
                        mPaySumTv.setText(videoPrice+"元");
                    }
                    deedAccount = 0;   //金额已还原，未选新卡时不再抵扣
                    intent.setClass(StartAdviceActivity.this, MyCardActivity.class);
                    // A chosen card returns with resultCode 12.
                    startActivityForResult(intent, 12);
                }
                break;

                /*知情同意*/
            case R.id.imformed_layout:
                    // Unlike the other actions, opening the consent page needs no login;
                    // HelpCenterActivity receives toFlag "3".
                    intent.setClass(StartAdviceActivity.this, HelpCenterActivity.class);
                    intent.putExtra("toFlag","3");
                    startActivity(intent);
                break;

            case R.id.pay_layout:
                /*去支付*/
                if  (SharePCache.loadStringCach("uid").isEmpty()) {
                    // The checks run in order (login, then patient, then assisting doctor), so
                    // only the first missing item is reported.
                    Toast.makeText(this, "请您登录后再进行操作，谢谢！", Toast.LENGTH_SHORT).show();
                } else if (patientName.isEmpty()) {
                    Toast.makeText(this, "您还没有选择患者，谢谢！", Toast.LENGTH_SHORT).show();
                } else if (assistName.isEmpty() || assistId == null) {   //协诊医生须经查询或扫码
                    Toast.makeText(this, "您还没有添加协诊医生，谢谢！", Toast.LENGTH_SHORT).show();
                } else {
                    submitAddOrder();
                }
                break;
        }
    }
    /*协诊查询*/
    private void getAssistInfo() {
        // The edit text holds a phone number for the lookup. After a successful isAssist it is
        // overwritten with the doctor's name.
        String phone_number = mAssistNameEt.getText().toString();
        JSONObject object = new JSONObject();
        String param = null;
        try {
            object.put("phone_number", phone_number);
            // Parameters travel as a JSON object encoded by Base64Coder. Uri.encode then escapes
            // any characters of that text that are reserved in a query string.
            param = new String(Base64Coder.encode(object.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 makes each lookup reach the server instead of reusing a cached reply.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getAssistInfo + "?params=" + Uri.encode(param), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("协诊医生信息：》》》" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();
                    String info = jsonObject.getString("info").toString();
                    // On "200" the doctor's name and gid are stored in fields. The name is not
                    // shown yet; isAssist decides whether to show it. Any other code shows the
                    // server's info text.
                    if (code.equals("200")) {
                        assistName = jsonObject.getString("doctor_realname").toString();
                        assistId = jsonObject.getString("doctor_gid").toString();
                        isAssist(assistId);

                    } else {
                        Toast.makeText(StartAdviceActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }

            }
        });

    }

    /*是不是协诊*/
    private void isAssist(String assistId) {
        JSONObject object = new JSONObject();
        String param = null;
        try {
            object.put("doctor_gid", assistId);
            param = new String(Base64Coder.encode(object.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.isAssist + "?params=" + Uri.encode(param), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("返回stirng值：isAssist》》》" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();
                    if (code.equals("200")) {
                        String isDiagExpert = jsonObject.getString("is_diag_expert").toString();
                        // Only the literal "false" rejects the doctor. Clearing the field is what
                        // then blocks ordering, since the pay click requires non-empty text.
                        if (isDiagExpert.equals("false")) {
                            Toast.makeText(StartAdviceActivity.this, "该医生不是协诊医生", Toast.LENGTH_SHORT).show();
                            mAssistNameEt.setText("");
                        } else {
                            // Replaces the typed phone number with the name stored in the
                            // assistName field.
                            mAssistNameEt.setText(assistName);
                        }
                    } else {
                        Toast.makeText(StartAdviceActivity.this, "输入错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {  //扫描成功
                    // The scan result must be JSON carrying doctor_gid. doctor_realname is
                    // optional, and optString yields "" when it is absent. isAssist answers
                    // through a callback, so assistName, assigned on the following line, is
                    // already set when that callback writes it into the field.
                    String result = data.getExtras().getString("result").toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        assistId = jsonObject.getString("doctor_gid").toString();
                        isAssist(assistId);
                        assistName = jsonObject.optString("doctor_realname").toString();
                    } catch (Exception e) {
                        System.out.print(e.getMessage());
                    }
                }
                break;

        }
        // The patient is updated only when both codes are 11. Any other result, including a
        // cancel, leaves the previous patient in place.
        if (requestCode == 11 && resultCode == 11) {
            patientId = data.getStringExtra("patientId");
            String patientName = data.getStringExtra("patientName");
            System.out.println("=========patientName===11=====" + patientName);
            mPatientNameTv.setText("" + patientName);

        } else if (requestCode == 12 && resultCode == 12) {
            cardIdStr = data.getStringExtra("cardId");
            cardAccountStr = data.getStringExtra("cardAccount");
            System.out.println("=========cradAccount===12=====" + cardAccountStr);
            mCardTv.setText(cardAccountStr+"元");
            // This reads the displayed amount, which the card click reset to the full price before
            // opening the card list.
            payAccount= Double.parseDouble(mPaySumTv.getText().toString().replace("元", ""));
            cardAccount= Double.parseDouble(cardAccountStr);
            if (cardAccount>=payAccount) {
                deedAccount=payAccount;
                pay=0;
            }else if (cardAccount<payAccount) {
                deedAccount=cardAccount;
                pay=AmountUtil.subtract(payAccount,cardAccount,2);
            }

            mPaySumTv.setText(String.valueOf(pay) + "元");
        }
    }

    /*下单*/
    private void submitAddOrder() {
        loading.showLoading();   //开始加载
        // The amount sent as "pay" is the displayed text without "元", e.g. "10.0" or "0.0".
        payAccountSum = mPaySumTv.getText().toString().replace("元", "");
        JSONObject obj = new JSONObject();
        String paramsStr = null;
        try {
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            obj.put("contact_gid", patientId);
            obj.put("doctor_user_gid", expertId);
            obj.put("diag_user_gid", assistId);
            obj.put("price_type", priceType);
            // cardIdStr stays null when no card was ever chosen.
            obj.put("deed_gid", cardIdStr);
            obj.put("deed_pay", String.valueOf(deedAccount));
            obj.put("pay", payAccountSum);

            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // The encoded JSON is posted in the form body under the single key "params".
        params.addBodyParameter("params", paramsStr);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.addOrder, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loading.closeLoading();
                Toast.makeText(StartAdviceActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                Log.i("submitAddOrder", arg0.result);

                // The full response is stored under "orderInfo" before parsing, whatever code it
                // carries.
                SharePCache.saveStringCach("orderInfo", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();
                    String info = jsonObject.getString("info").toString();
                    // optString gives "" when the response has no order_code, so "orderCode" is
                    // still written on success.
                    String orderCode = jsonObject.optString("order_code");
                    if (code.equals("200")) {
                        SharePCache.saveStringCach("orderCode", orderCode);
                        // "0.0" is what String.valueOf(0.0) writes when a card covers the whole
                        // price. In that case no payment screen opens, only the success dialog.
                        if (payAccountSum.equals("0.0")){
                               showDialog();
                        }else {
                            Intent intent = new Intent(StartAdviceActivity.this, PayActivity.class);
                            startActivity(intent);
                            loading.closeLoading();
                        }
                    } else {
                        Toast.makeText(StartAdviceActivity.this,info,Toast.LENGTH_LONG).show();
                        loading.closeLoading();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                    loading.closeLoading();
                    Toast.makeText(StartAdviceActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showDialog() {

        // Choosing the dialog's action hides it, opens MainActivity and finishes this screen, so
        // back navigation does not return to the order form.
        LemonHello.getSuccessHello("提示","您已经下单成功，请到订单列表查看订单")
                .addAction(new LemonHelloAction("我知道啦", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide();
                        Intent intent=new Intent(StartAdviceActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }))
                .show(this);
    }


}
