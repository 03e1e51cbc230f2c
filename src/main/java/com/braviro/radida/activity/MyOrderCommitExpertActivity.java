/*
 * Lets the user give an order's expert a score from one to five and a written comment, then posts
 * both to the server. initView reads the order id from the launching intent and registers this
 * activity as the click listener for the back button, the five score images and the submit area.
 * onClick keeps the images and the score field in step, and its submit branch checks the input
 * before submitCommitExpert sends a Base64-encoded JSON payload asynchronously. The activity
 * closes itself after a successful submission only when the server answers code 200.
 */
package com.braviro.radida.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderCommitExpertActivity extends Activity implements View.OnClickListener{

    private ImageView mBackImg;
    private EditText mCommitContentEt;
    private RelativeLayout mSubmitCommitLayout;

    private ImageView mScoreOneImg;
    private ImageView mScoreTwoImg;
    private ImageView mScoreThreeImg;
    private ImageView mScoreFourImg;
    private ImageView mScoreFiveImg;

    /**
     * Stays null until a score image is tapped, and the submit branch tests that null to refuse an
     * unscored comment; afterwards it holds "1" to "5" and is sent as a string.
     */
    private String score;
    private String commitContent;
    /**
     * Read from the "orderGid" intent extra in initView and sent as "order_gid" with the comment.
     */
    private String orderGid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_commit_expert);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can time each visit to this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView(){
        orderGid = getIntent().getStringExtra("orderGid");
        mBackImg = (ImageView) findViewById(R.id.commit_expert_back);
        mBackImg.setOnClickListener(this);

        mCommitContentEt = (EditText) findViewById(R.id.commit_content);

        mScoreOneImg = (ImageView) findViewById(R.id.score_one);
        mScoreOneImg.setOnClickListener(this);
        mScoreTwoImg = (ImageView) findViewById(R.id.score_two);
        mScoreTwoImg.setOnClickListener(this);
        mScoreThreeImg = (ImageView) findViewById(R.id.score_three);
        mScoreThreeImg.setOnClickListener(this);
        mScoreFourImg = (ImageView) findViewById(R.id.score_four);
        mScoreFourImg.setOnClickListener(this);
        mScoreFiveImg = (ImageView) findViewById(R.id.score_five);
        mScoreFiveImg.setOnClickListener(this);

        mSubmitCommitLayout = (RelativeLayout) findViewById(R.id.commit_submit);
        mSubmitCommitLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commit_expert_back:
                finish();
                break;
            // Tapping score image N shows images one to N as pressed and the rest as normal, so
            // the row always matches score; for example, tapping the third image after the fifth
            // clears the fourth and fifth and sets score to "3".
            case R.id.score_one:
                mScoreOneImg.setImageResource(R.mipmap.score_press);
                mScoreTwoImg.setImageResource(R.mipmap.score_normal);
                mScoreThreeImg.setImageResource(R.mipmap.score_normal);
                mScoreFourImg.setImageResource(R.mipmap.score_normal);
                mScoreFiveImg.setImageResource(R.mipmap.score_normal);
                score = "1";

                break;
            case R.id.score_two:
                mScoreOneImg.setImageResource(R.mipmap.score_press);
                mScoreTwoImg.setImageResource(R.mipmap.score_press);
                mScoreThreeImg.setImageResource(R.mipmap.score_normal);
                mScoreFourImg.setImageResource(R.mipmap.score_normal);
                mScoreFiveImg.setImageResource(R.mipmap.score_normal);

                score = "2";

                break;
            case R.id.score_three:
                mScoreOneImg.setImageResource(R.mipmap.score_press);
                mScoreTwoImg.setImageResource(R.mipmap.score_press);
                mScoreThreeImg.setImageResource(R.mipmap.score_press);
                mScoreFourImg.setImageResource(R.mipmap.score_normal);
                mScoreFiveImg.setImageResource(R.mipmap.score_normal);

                score = "3";

                break;
            case R.id.score_four:
                mScoreOneImg.setImageResource(R.mipmap.score_press);
                mScoreTwoImg.setImageResource(R.mipmap.score_press);
                mScoreThreeImg.setImageResource(R.mipmap.score_press);
                mScoreFourImg.setImageResource(R.mipmap.score_press);
                mScoreFiveImg.setImageResource(R.mipmap.score_normal);

                score = "4";

                break;
            case R.id.score_five:
                mScoreOneImg.setImageResource(R.mipmap.score_press);
                mScoreTwoImg.setImageResource(R.mipmap.score_press);
                mScoreThreeImg.setImageResource(R.mipmap.score_press);
                mScoreFourImg.setImageResource(R.mipmap.score_press);
                mScoreFiveImg.setImageResource(R.mipmap.score_press);
                score = "5";
                break;
            // The comment text is checked before the score, so an empty comment with no score
            // shows only the comment prompt; a comment of spaces alone passes, since only isEmpty
            // is tested.
            case R.id.commit_submit:
                commitContent = mCommitContentEt.getText().toString();
                if(commitContent.isEmpty()){
                    Toast.makeText(this,"请输入您对该专家的评价，谢谢！",Toast.LENGTH_SHORT).show();
                }else if (score == null){
                    Toast.makeText(this,"请您为该专家打分，谢谢！",Toast.LENGTH_SHORT).show();
                }else{
                    submitCommitExpert();
                }
                break;
        }
    }

    /**
     * The text is read again from the field rather than from the commitContent field. The JSON
     * object with order_gid, content and score is turned into bytes, Base64-encoded and sent as
     * the single form field "params".
     */
    private void submitCommitExpert(){
        String commitContent =  mCommitContentEt.getText().toString();
        JSONObject obj = new JSONObject();
        String paramsStr = null;
        try {
            obj.put("order_gid",orderGid);
            obj.put("content",commitContent);
            obj.put("score",score);
            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("params",paramsStr);

        final HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of zero keeps this client from reusing an earlier response for the POST.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.commitExpert, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("success", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The code is compared as a string. "200" confirms the comment and closes the
                    // screen, and "902" shows the already-rated message. Any other code shows
                    // nothing and leaves the screen open.
                    String code = jsonObject.getString("code").toString();
                    if(code.equals("200")){
                        Toast.makeText(MyOrderCommitExpertActivity.this,"评论成功",Toast.LENGTH_LONG).show();
                        finish();
                    }else if(code.equals("902")){
                        Toast.makeText(MyOrderCommitExpertActivity.this,"您已经评价过了，不可以重复评价哦！",Toast.LENGTH_LONG).show();

                    }

                } catch (Exception e) {
                    System.out.print(e.getMessage());
                    Toast.makeText(MyOrderCommitExpertActivity.this,"网络不给力啊！",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(MyOrderCommitExpertActivity.this,"网络不给力啊！",Toast.LENGTH_LONG).show();
            }
        });
    }



}
