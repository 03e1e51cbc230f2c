/*
 * Shows one expert's profile, like and collect state, and a paged list of patient comments, and
 * lets the user like, collect, share or start a consultation. onCreate fills the header from the
 * launching Intent and then fires several HTTP requests. Their callbacks write shared fields
 * (department, favourNum, favourStatus, shareUrl and others) and update the views. The detail
 * reply builds shareUrl and starts the collect-status request, and both replies post message 1 to
 * myHandler to read the like state again. Each request sends a JSON object, Base64-encoded, as one
 * "params" value. Clicks and the share dialog read those fields, so what they send depends on
 * which replies have already arrived.
 */
package com.braviro.radida.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.adapter.AdapterCommentList;
import com.braviro.radida.bean.CommentBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyDialog;
import com.braviro.radida.http.Urls;
import com.braviro.radida.parser.Parser;
import com.braviro.radida.pullrefresh.AbPullToRefreshView;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens to its own pull-to-refresh view, reloading page 1 on header refresh and
 * fetching the next page on footer load. Every click on its views goes through one onClick switch
 * keyed by view id.
 */
public class ExpertHomeActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener{


    /**
     * Turns comment JSON into CommentBean objects. It is created in initView, so it cannot be used
     * before initView has run.
     */
    private  Parser parser;
    private ListView mListView;
    private AdapterCommentList adapter;

    private FiftyShadesOf fiftyShadesOf;

    /**
     * The same list object is handed to the adapter in initAdapter. getCommentList clears it or
     * appends to it in place and then notifies the adapter, so this reference must not be
     * replaced.
     */
    private List<CommentBean> mCommentList;

    private ImageView mBackImg, mShareImg, mExpertImg, mCollectImg;
    private TextView mExpertFollowTv, mExpertFavourTv;

    private ImageView mFavourImg, mImageShrinkUp, mImageSpread;
    //定义状态常量值  
    private static final int SHOW_CONTENT_NONE_STATE = 0;// 默认收起共享常量  
    /**
     * These are the values for mState and mStateDesc. A text block starts clamped to
     * VIDEO_CONTENT_DESC_MAX_LINE lines, and each tap on its "more" row flips it between these two
     * states.
     */
    private static final int SHRINK_UP_STATE = 1;// 收起共享常量  
    private static final int SPREAD_STATE = 2;// 展开共享常量  
    // 用户选择的当前内容的显示状态,默认收起  
    private int mState = SHRINK_UP_STATE;
    /**
     * Kept apart from mState, which drives the skill block, so the description and skill blocks
     * expand and collapse independently.
     */
    private int mStateDesc = SHRINK_UP_STATE;// 描述的显示状态

    private TextView mStartAdviceTv, mCommitNumTv;
    private RelativeLayout mCommentAllLayout;
    private TextView mExpertNameTv, mExpertDepartmentLevelTv, mExpertHospitalTv, mExpertDescTv, mTextMoreDescTv,mExpertSkillTv, mTextMoreSkillTv;
    /**
     * Name, hospital, id and head URL start as Intent extras and are overwritten by the detail
     * reply. favourStatus stays null until the like-status reply arrives and then holds the
     * server's is_favour text.
     */
    private String expertName, department, level, hospital, expertId, headUrl, follow, favour, expertSkill, desc, textPrice, videoPrice, favourStatus;
    /**
     * The like count parsed once from the detail reply. The like and unlike callbacks show this
     * number plus one or as it is, rather than keeping a running total.
     */
    private int favourNum;
    private RelativeLayout rlMoreParent, rlMoreParentSkill;
    private ImageView mImageShrinkUpSkill, mImageSpreadSkill;
    private TextView mTextPriceTv, mVideoPriceTv;

    private AbPullToRefreshView abPullToRefreshView;
    /**
     * The current comment page, starting at 1. getCommentList resets it to 1 on refresh and moves
     * it forward by one for each footer load; pageNum is sent as the page size.
     */
    int page = 1;//page 页
    int pageNum = 10;//每页条数

    /**
     * 是否显示省略号时最大行数
     */
    private final static int VIDEO_CONTENT_DESC_MAX_LINE = 2;

    /**
     * The link sent to social platforms and by SMS. It stays null until getReportH5Page runs after
     * the detail reply, so a share made earlier carries no link.
     */
    private String shareUrl;
    private LayoutInflater mInflater;

    private BitmapUtils bitmapUtils;

    MyDialog myDialog = new MyDialog(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏

        setContentView(R.layout.activity_expert_detail);

        // initView must come first. It reads expertId from the Intent, which the follow,
        // like-status and comment requests below put into their parameters, and it creates parser
        // and mCommentList.
        initView();

        getExpertDetail();//获取专家详细信息

        // The like state is requested here and again from myHandler when the detail and
        // collect-status replies arrive, so the icon can be set up to three times.
        getExpertFavourStatus();  //请求获取点赞状态的接口方法

        getExpertFollow();

        //无网取缓存
        if(!CommonUtils.isNetWorkConnected(this)){
            if (SharePCache.loadStringCach("expertinfo") != null) {
                mCommentList= parser.getCommentList(SharePCache.loadStringCach("expertinfo").toString());
                initAdapter();
            }

        }else{
            //初始化adapter
            initAdapter();
        }

        //获取列表
        getCommentList(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics counts visible time from this call to the matching onPause call, so the
        // two must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reads the expert's id, head image URL, name and hospital from the Intent extras and wires
     * every view and listener. Department, counts, skill, description and prices are left for the
     * detail reply to fill.
     */
    private void initView(){
        bitmapUtils = new BitmapUtils(this);
        expertId = getIntent().getStringExtra("expertId");
        headUrl = getIntent().getStringExtra("expertHead");
        expertName = getIntent().getStringExtra("expertName");
        hospital = getIntent().getStringExtra("expertHospital");

        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        //列表三步骤
        parser = new Parser(this);
        mCommentList = new ArrayList<CommentBean>();
        mListView = (ListView) findViewById(R.id.list_comment);

        //返回
        mBackImg = (ImageView) findViewById(R.id.expert_home_back);
        mBackImg.setOnClickListener(this);

        //分享
        mShareImg = (ImageView) findViewById(R.id.expert_home_share);
        mShareImg.setOnClickListener(this);

        //头像
        mExpertImg = (ImageView) findViewById(R.id.expert_img);
        // An empty head URL loads the bundled default head through Picasso. Any other URL is
        // downloaded and shown by xUtils' BitmapUtils.
        if (headUrl.isEmpty()){
            Picasso.with(this).load(R.mipmap.icon_default_head).into(mExpertImg);
        }else {
            bitmapUtils.display(mExpertImg, headUrl);
        }

        //收藏
        mCollectImg = (ImageView) findViewById(R.id.expert_collect);
        mCollectImg.setOnClickListener(this);

        //点赞
        mFavourImg = (ImageView) findViewById(R.id.expert_favour_img);
        mFavourImg.setOnClickListener(this);

        //名字
        mExpertNameTv = (TextView) findViewById(R.id.expert_name);
        mExpertNameTv.setText(expertName);

        //科室
        mExpertDepartmentLevelTv = (TextView) findViewById(R.id.expert_department_level);

        //医院
        mExpertHospitalTv = (TextView) findViewById(R.id.expert_hospital);
        mExpertHospitalTv.setText(hospital);

        mExpertFollowTv = (TextView) findViewById(R.id.expert_follow);
        mExpertFavourTv = (TextView) findViewById(R.id.expert_favour);

        mExpertSkillTv = (TextView) findViewById(R.id.expert_skill);
        mExpertDescTv = (TextView) findViewById(R.id.expert_desc);
        mExpertDescTv.setOnClickListener(this);
        mTextMoreSkillTv = (TextView) findViewById(R.id.text_more_skill);
        rlMoreParentSkill = (RelativeLayout) findViewById(R.id.show_more_skill);
        rlMoreParentSkill.setOnClickListener(this);
        mImageSpreadSkill = (ImageView) findViewById(R.id.spread_skill);
        mImageShrinkUpSkill = (ImageView) findViewById(R.id.shrink_up_skill);
        //点击更多变化

        mTextMoreDescTv = (TextView) findViewById(R.id.text_more);
        rlMoreParent = (RelativeLayout) findViewById(R.id.show_more);
        rlMoreParent.setOnClickListener(this);
        mImageSpread = (ImageView) findViewById(R.id.spread);
        mImageShrinkUp = (ImageView) findViewById(R.id.shrink_up);

        mCommentAllLayout = (RelativeLayout) findViewById(R.id.comment_see_all);
        mCommentAllLayout.setOnClickListener(this);

        mTextPriceTv = (TextView) findViewById(R.id.text_price);
        mVideoPriceTv = (TextView) findViewById(R.id.video_price);

        mCommitNumTv = (TextView) findViewById(R.id.patient_comment_num);

        mStartAdviceTv = (TextView) findViewById(R.id.strat_advice);
        mStartAdviceTv.setOnClickListener(this);

        // Starts a shimmer placeholder over the skill and description views. The detail callback
        // stops it, but only when the reply code is "200".
        fiftyShadesOf = FiftyShadesOf.with(this)
                .on(R.id.expert_skill, R.id.expert_desc)
                .start();
    }

    /**
     * Binds mCommentList to the list view. The comment callback calls notifyDataSetChanged on
     * adapter, so this must run before a comment reply is handled.
     */
    private void initAdapter(){
        adapter = new AdapterCommentList(mCommentList, this);
        mListView.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        // A new Intent is built on every click, but only the consultation and all-comments
        // branches use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.expert_home_back:
                finish();
                break;
            case R.id.expert_home_share:
                showShareDialog();
                break;
            case R.id.expert_favour_img:
                // An empty cached "uid" means no user is logged in. In that case the like, collect
                // and consultation actions only show a login prompt.
                if (SharePCache.loadStringCach("uid").isEmpty()){
                    Toast.makeText(this, "请您去登录", Toast.LENGTH_LONG).show();
                }else {
                    // favourStatus holds the server's is_favour string. Exactly "false", or no
                    // reply yet, submits a like. Any other value cancels.
                    if (favourStatus == null || favourStatus.equals("false")) {
                        submitFavour();
                    } else {
                        cancleFavour();
                    }
                }
                break;
            case R.id.expert_collect:
                if (SharePCache.loadStringCach("uid").isEmpty()){
                    Toast.makeText(this, "请您去登录", Toast.LENGTH_LONG).show();
                }else {
                    // Each tap sends the collect request again. The server's reply code decides
                    // which toast appears.
                    addCollect();
                }
                break;
            case R.id.strat_advice:
                if (SharePCache.loadStringCach("uid").isEmpty()){
                    Toast.makeText(this, "请您去登录", Toast.LENGTH_LONG).show();
                }else {
                    // The prices come from the detail reply. If that reply has not arrived yet,
                    // textPrice and videoPrice are passed as null extras.
                    intent.setClass(this, StartAdviceActivity.class);
                    intent.putExtra("expertId", expertId);
                    intent.putExtra("headUrl", headUrl);
                    intent.putExtra("expertName", expertName);
                    intent.putExtra("textPrice", textPrice);
                    intent.putExtra("videoPrice", videoPrice);
                    startActivity(intent);
                }
                break;
            // 判断当前的文本显示的状态 是收起-》展开还是展开-》收起 再根据状态进行不同的操作  
            case R.id.show_more_skill:
                if (mState == SPREAD_STATE) {//点击 展开-》收起
                    // 设置显示最大的行数   
                    mExpertSkillTv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                    mExpertSkillTv.requestLayout();
                    mImageShrinkUpSkill.setVisibility(View.GONE);
                    mImageSpreadSkill.setVisibility(View.VISIBLE);

                    mState = SHRINK_UP_STATE;
                    mTextMoreSkillTv.setText("查看详情");
                } else if (mState == SHRINK_UP_STATE) {//点击 收起-》展开
                    // 文本进行全部显示   
                    mExpertSkillTv.setMaxLines(Integer.MAX_VALUE);
                    mExpertSkillTv.requestLayout();
                    mImageShrinkUpSkill.setVisibility(View.VISIBLE);
                    mImageSpreadSkill.setVisibility(View.GONE);

                    mState = SPREAD_STATE;
                    mTextMoreSkillTv.setText("收起");
                }
                break;
            // This is the same toggle as the skill block, applied to mExpertDescTv with its own
            // mStateDesc, so expanding one block leaves the other unchanged.
            case R.id.show_more:
                if (mStateDesc == SPREAD_STATE) {//点击 展开-》收起
                    // 设置显示最大的行数   
                    mExpertDescTv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                    mExpertDescTv.requestLayout();
                    mImageShrinkUp.setVisibility(View.GONE);
                    mImageSpread.setVisibility(View.VISIBLE);

                    mStateDesc = SHRINK_UP_STATE;
                    mTextMoreDescTv.setText("查看详情");
                } else if (mStateDesc == SHRINK_UP_STATE) {//点击 收起-》展开
                    // 文本进行全部显示   
                    mExpertDescTv.setMaxLines(Integer.MAX_VALUE);
                    mExpertDescTv.requestLayout();
                    mImageShrinkUp.setVisibility(View.VISIBLE);
                    mImageSpread.setVisibility(View.GONE);

                    mStateDesc = SPREAD_STATE;
                    mTextMoreDescTv.setText("收起");
                }
                break;
            // Opens the full comment list for this expert. Only expertId is passed; the other
            // screen loads the rest itself.
            case R.id.comment_see_all:
                intent.setClass(this, ExpertCommentAllActivity.class);
                intent.putExtra("expertId", expertId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shares to WeChat with expertName as title, expertSkill as text and shareUrl as the link; the
     * last two are set only after the detail reply. An empty head URL falls back to the bundled
     * default head image; otherwise the remote image URL is attached.
     */
    private void onShareWeixin() {
        Log.i("onShareWeixin", headUrl);
        if (headUrl.equals("")){
            new ShareAction(ExpertHomeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withTitle(expertName)
                    .withText(expertSkill)
                    .withMedia(new UMImage(ExpertHomeActivity.this, R.mipmap.icon_default_head))
                    .withTargetUrl(shareUrl)
                    .setCallback(umShareListener)
                    .share();
        }else {
            new ShareAction(ExpertHomeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withTitle(expertName)
                    .withText(expertSkill)
                    .withMedia(new UMImage(ExpertHomeActivity.this, headUrl))
                    .withTargetUrl(shareUrl)
                    .setCallback(umShareListener)
                    .share();
        }
    }

    /**
     * Works the same as onShareWeixin but posts to WeChat Moments (WEIXIN_CIRCLE), with the same
     * fallback to the default head image.
     */
    private void onShareWeixinCircle() {
        if (headUrl.equals("")){
            new ShareAction(ExpertHomeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withTitle(expertName)
                    .withText(expertSkill)
                    .withMedia(new UMImage(ExpertHomeActivity.this, R.mipmap.icon_default_head))
                    .withTargetUrl(shareUrl)
                    .setCallback(umShareListener)
                    .share();
        }else {
            new ShareAction(ExpertHomeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withTitle(expertName)
                    .withText(expertSkill)
                    .withMedia(new UMImage(ExpertHomeActivity.this, headUrl))
                    .withTargetUrl(shareUrl)
                    .setCallback(umShareListener)
                    .share();
        }
    }

    /**
     * Unlike the two WeChat methods, the QQ, Qzone and Weibo shares always attach headUrl as
     * given, even when it is empty.
     */
    private void onShareQQ() {
        new ShareAction(ExpertHomeActivity.this).setPlatform(SHARE_MEDIA.QQ)
                .withTitle(expertName)
                .withText(expertSkill)
                .withMedia(new UMImage(ExpertHomeActivity.this, headUrl))
                .withTargetUrl(shareUrl)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Sends the same title, text, image and link to Qzone.
     */
    private void onShareQzone() {
        new ShareAction(ExpertHomeActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                .withTitle(expertName)
                .withText(expertSkill)
                .withMedia(new UMImage(ExpertHomeActivity.this, headUrl))
                .withTargetUrl(shareUrl)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Sends the same payload to Sina Weibo (SHARE_MEDIA.SINA), reporting the outcome through
     * umShareListener like the others.
     */
    private void onShareWeibo() {
        new ShareAction(ExpertHomeActivity.this).setPlatform(SHARE_MEDIA.SINA)
                .withTitle(expertName)
                .withText(expertSkill)
                .withMedia(new UMImage(ExpertHomeActivity.this, headUrl))
                .withTargetUrl(shareUrl)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Opens the SMS app through ACTION_SENDTO, addressed to the phone number cached under
     * "userPhone", with shareUrl as the message body.
     */
    private void onShareMsg() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ SharePCache.loadStringCach("userPhone")));
        intent.putExtra("sms_body", shareUrl);
        startActivity(intent);
    }

    /**
     * Builds the share sheet as a full-width dialog pinned to the bottom of the screen. The six
     * targets and the cancel button all share one listener.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_share_view, null);

        final Dialog dialog = new Dialog(this, R.style.common_dialog);
        dialog.setContentView(view);

        dialog.show();

        View.OnClickListener listener = new View.OnClickListener(){

            // Runs the share that matches the tapped view. The cancel button has no case of its
            // own, so it falls to default and only closes the dialog.
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_share_weixin:
                        onShareWeixin();
                        break;
                    case R.id.view_share_pengyou:
                        onShareWeixinCircle();
                        break;
                    case R.id.view_share_qq:
                        onShareQQ();
                        break;
                    case R.id.view_share_qzone:
                        onShareQzone();
                        break;
                    case R.id.view_share_weibo:
                        onShareWeibo();
                        break;
                    case R.id.view_share_msg:
                        onShareMsg();
                        break;
                    default:
                        break;
                }
                // Runs for every view the listener is attached to, so the dialog closes after any
                // choice, including cancel.
                dialog.dismiss();
            }
        };

        ViewGroup mViewWeixin = (ViewGroup)view.findViewById(R.id.view_share_weixin);
        ViewGroup mViewPengyou = (ViewGroup)view.findViewById(R.id.view_share_pengyou);
        ViewGroup mViewQQ = (ViewGroup)view.findViewById(R.id.view_share_qq);
        ViewGroup mViewQzone = (ViewGroup)view.findViewById(R.id.view_share_qzone);
        ViewGroup mViewWeibo = (ViewGroup)view.findViewById(R.id.view_share_weibo);
        ViewGroup mViewMsg = (ViewGroup)view.findViewById(R.id.view_share_msg);
        Button mBtnCancel = (Button)view.findViewById(R.id.share_cancel_btn);


        mViewWeixin.setOnClickListener(listener);
        mViewPengyou.setOnClickListener(listener);
        mViewQQ.setOnClickListener(listener);
        mViewQzone.setOnClickListener(listener);
        mViewWeibo.setOnClickListener(listener);
        mViewMsg.setOnClickListener(listener);
        mBtnCancel.setOnClickListener(listener);

        // Clearing the decor padding and using MATCH_PARENT width makes the sheet span the whole
        // screen width, and Gravity.BOTTOM keeps it on the bottom edge.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * Reports each share outcome in a toast naming the platform. It is called only because
     * onActivityResult forwards results to UMShareAPI.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);

            Toast.makeText(ExpertHomeActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ExpertHomeActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The error may arrive without a Throwable, so its message is logged only when one
            // exists.
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ExpertHomeActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 获取专家报告分享H5页面
     * */
    private void getReportH5Page() {
        // Puts the expert fields from the detail reply into JSON, Base64-encodes it and adds it to
        // Urls.shareUrl as the params query value to form shareUrl. Fields that have not been
        // filled yet are put in as they stand.
        JSONObject obj = new JSONObject();
        String paramsStr = null;
        try {
            obj.put("doctor_real_name", expertName);//专家名字
            obj.put("doctor_head_img", headUrl);//专家头像
            obj.put("doctor_department_name", department);//专家科室
            obj.put("doctor_title_name", level);//专家职称
            obj.put("doctor_ins_name", hospital );//专家所在医院
            obj.put("doctor_follow", follow);//专家关注数
            obj.put("doctor_favour", favour);//专家赞数
            obj.put("doctor_specialtysstr", expertSkill);//专家技能
            obj.put("doctor_description", desc);//专家描述
            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("params", paramsStr);
        Log.i("Register", params.toString());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        // Uri.encode escapes the '+', '/' and '=' characters that Base64 can produce, so they
        // reach the server unchanged in the query string.
        shareUrl = Urls.shareUrl + "?params="+Uri.encode(paramsStr);
        Log.i("getReportPriviewH5", Urls.shareUrl+ "?params="+paramsStr);

    }

    /**
     * 是否需要收缩
     *
     */
    class StrecthRunnableSkill implements Runnable {
        /**
         * The view whose line count is checked. run() is posted to this view, so it runs after the
         * new text has been laid out and getLineCount is meaningful.
         */
        private TextView tvStrecth;

        public StrecthRunnableSkill(TextView tvStrecth) {
            this.tvStrecth = tvStrecth;
        }

        @Override
        public void run() {
            // If the text needs more than VIDEO_CONTENT_DESC_MAX_LINE lines, it is clamped to two
            // lines ending in an ellipsis, and the "more" row appears with the down arrow.
            // Otherwise the whole text fits and the row is hidden. For example, a five-line skill
            // text shows two lines and the row, while a two-line text shows in full without the
            // row.
            if (isStrecthShrinkSkill(tvStrecth)) {
                tvStrecth.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                tvStrecth.setEllipsize(TextUtils.TruncateAt.END);
                rlMoreParentSkill.setVisibility(View.VISIBLE);
                mImageShrinkUpSkill.setVisibility(View.GONE);
                mImageSpreadSkill.setVisibility(View.VISIBLE);
            } else {
                rlMoreParentSkill.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Runs the same check as StrecthRunnableSkill for the description view, driving rlMoreParent
     * and its arrows instead.
     */
    class StrecthRunnableDesc implements Runnable {
        private TextView tvStrecth;

        public StrecthRunnableDesc(TextView tvStrecth) {
            this.tvStrecth = tvStrecth;
        }

        @Override
        public void run() {
            if (isStrecthShrinkDesc(tvStrecth)) {
                tvStrecth.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                tvStrecth.setEllipsize(TextUtils.TruncateAt.END);
                rlMoreParent.setVisibility(View.VISIBLE);
                mImageShrinkUp.setVisibility(View.GONE);
                mImageSpread.setVisibility(View.VISIBLE);
            } else {
                rlMoreParent.setVisibility(View.GONE);
            }

        }
    }


    /**
     * 设置TextView要显示的文本  skill
     *
     */
    private void setTextViewSkill(TextView mExpertSkillTv, String content) {
        // Puts two placeholder characters before the content and paints them transparent, so the
        // text begins with a blank indent two characters wide. The line count is only known after
        // layout, so the clamp check is posted to the view instead of being run here.
        SpannableStringBuilder span = new SpannableStringBuilder("缩进" + content);
        //占格子位置，用于缩进排版
        span.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mExpertSkillTv.setText(span);
        //在Runnable中再次检查它的显示状态
        mExpertSkillTv.post(new StrecthRunnableSkill(mExpertSkillTv));
    }

    /**
     * 设置TextView要显示的文本  desc
     *
     */
    private void setTextViewDesc(TextView mExpertDescTv, String content) {
        // Does the same as setTextViewSkill for the description, posting StrecthRunnableDesc to
        // decide whether it needs clamping.
        SpannableStringBuilder span = new SpannableStringBuilder("缩进" + content);
        //占格子位置，用于缩进排版
        span.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mExpertDescTv.setText(span);
        //在Runnable中再次检查它的显示状态
        mExpertDescTv.post(new StrecthRunnableDesc(mExpertDescTv));
    }

    /**
     * 是否需要收缩展示skill
     *
     */
    private boolean isStrecthShrinkSkill(TextView mContentText) {
        //测试的最大行数  
        int lines = mExpertSkillTv.getLineCount();
        Log.d("最大行数", "lines =" + lines);//通过日志查看最大的行数
        // The count is read from the mExpertSkillTv field, not the parameter. Three lines gives
        // true and two gives false, since the limit is VIDEO_CONTENT_DESC_MAX_LINE = 2.
        return lines > VIDEO_CONTENT_DESC_MAX_LINE;
    }
    /**
     * 是否需要收缩展示desc
     *
     */
    private boolean isStrecthShrinkDesc(TextView mContentText) {
        //测试的最大行数  
        int lines = mExpertDescTv.getLineCount();
        Log.d("最大行数", "lines =" + lines);//通过日志查看最大的行数
        // Reads mExpertDescTv's laid-out line count the same way: more than two lines means the
        // description is clamped and gets a "more" row.
        return lines > VIDEO_CONTENT_DESC_MAX_LINE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result to the Umeng share SDK, which needs it to finish a share that returns
        // from the platform app and to call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取专家详情
     */
    private void getExpertDetail() {
        // Takes the id straight from the Intent extra and sends it as doctor_gid in Base64 JSON on
        // a GET query. Cache expiry 0 makes xUtils skip its HTTP cache, so each call reaches the
        // server.
        String dictorId = getIntent().getStringExtra("expertId").toString();
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("doctor_gid", dictorId);
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getExpertDetail + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("返回医生详情：》》》" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();
                    // Only a "200" reply is cached under "expertinfo" and applied to the views.
                    // Any other code leaves the Intent values in place and the shimmer running.
                    if (code.equals("200")) {
                        SharePCache.saveStringCach("expertinfo",result);
                        expertId = jsonObject.optString("doctor_gid").toString(); //专家ID
                        department = jsonObject.optString("doctor_department_name").toString(); //科室
                        level = jsonObject.optString("doctor_title_name").toString(); //级别
                        mExpertDepartmentLevelTv.setText(department + "   |   " + level);//科室、级别
                        hospital = jsonObject.optString("doctor_ins_name").toString();
                        mExpertHospitalTv.setText(hospital);//医院

                        //关注
                        follow = jsonObject.optString("doctor_follow").toString();
                        // The follower count is shown as the server value plus one, then
                        // abbreviated: "41" shows 42, "1500" becomes 1501 and shows "1千+", and
                        // "20000" becomes 20001 and shows "1万+". A non-numeric value makes
                        // parseInt throw, which skips the rest of this block through the catch
                        // below.
                        int followNum = Integer.parseInt(follow) + 1;//关注数加一显示
                        if (followNum < 1000) {
                            mExpertFollowTv.setText(String.valueOf(followNum));
                        } else if (followNum > 1000) {
                            mExpertFollowTv.setText("1千+");
                        }
                        if (followNum > 10000) {
                            mExpertFollowTv.setText("1万+");
                        }

                        //赞
                        favour = jsonObject.optString("doctor_favour").toString();
                        // The like count is shown as given, with the same limits: "12" shows "12",
                        // "2500" shows "1千+" and "15000" shows "1万+". favourNum keeps the parsed
                        // number for the like and unlike callbacks.
                        favourNum = Integer.parseInt(favour);
                        if (favourNum<1000){
                            mExpertFavourTv.setText(favour);
                        }else if (favourNum>1000){
                            mExpertFavourTv.setText("1千+");
                        }
                        if (favourNum>10000){
                            mExpertFavourTv.setText("1万+");
                        }

                        //技能
                        expertSkill = jsonObject.optString("doctor_field").toString();
                        mExpertSkillTv.setText(expertSkill);
                        // Replaces the plain text just set with the indented span and schedules
                        // the two-line check for the skill block.
                        setTextViewSkill(mExpertSkillTv, expertSkill);

                        //描述
                        desc = jsonObject.optString("doctor_description").toString();
                        setTextViewDesc(mExpertDescTv, desc);

                        //价格
                        textPrice = jsonObject.optString("doctor_image_text_price").toString();
                        mTextPriceTv.setText("￥"+textPrice);
                        videoPrice = jsonObject.optString("doctor_image_text_video_price").toString();
                        mVideoPriceTv.setText("￥" + videoPrice);
                        //关闭流光
                        fiftyShadesOf.stop();

                    }
                    //H5分享页
                    getReportH5Page();
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                Log.i("=====3=========", "获取用户信息");
                //2-获取我的收藏状态
                getCollectStatus();

                //3-点赞状态
                myHandler.sendEmptyMessage(1);

            }
        });
    }

    /**
     * 获取专家关注
     ***/
    private void getExpertFollow(){
        // Requests the follow data for expertId in the same Base64 JSON query format. The reply is
        // logged and its code is read, but no view or field changes.
        JSONObject object = new JSONObject();
        String param=null;
        try {
            object.put("doctor_gid",expertId);
            param= new String(Base64Coder.encode(object.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getExpertFollow + "?params="+Uri.encode(param),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.e("返回stirng值：》》》" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code").toString();
                            if(code.equals("200")) {

                            }
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {

                    }
                });
    }


    /**
     * 收藏
     */
    private void addCollect() {
        // POSTs the user and expert ids in the "params" body field. Code "200" (collected now) and
        // code "1011" (already collected, per its toast) both show the pressed icon. Other codes
        // and network failures change nothing.
        JSONObject obj = new JSONObject();
        String paramsStr = null;
        try {
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            obj.put("doctor_gid", expertId);
            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("params", paramsStr);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.addCollect, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.i("收藏医生", responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code");
                            if (code.equals("200")){
                                mCollectImg.setImageResource(R.mipmap.collect_press);
                                Toast.makeText(ExpertHomeActivity.this, "收藏成功", Toast.LENGTH_LONG).show();

                            } else if (code.equals("1011")) {
                                mCollectImg.setImageResource(R.mipmap.collect_press);
                                Toast.makeText(ExpertHomeActivity.this, "您已经收藏了该专家", Toast.LENGTH_LONG).show();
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

    /****   评论列表  ****/
    /**
     * more:true为上拉加载更多
     **/
    private void getCommentList(final boolean more) {
        // A refresh always restarts at page 1. For example, after two footer loads page is 3, and
        // a failed third load steps it back to 3.
        if (more) {
            // The page is advanced before the request goes out; a failed request steps it back.
            page++;
        } else {
            page = 1;
        }
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            // Page and page size are sent as strings, with pageNum = 10 comments per page.
            obj.put("page", String.valueOf(page));
            obj.put("count", String.valueOf(pageNum));
            obj.put("doctor_gid", expertId);
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getCommentList + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                // A failure restores the page number when loading more and ends whichever
                // animation was started, header or footer.
                if (more) {
                    page--;
                    abPullToRefreshView.onFooterLoadFinish();
                } else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
                Toast.makeText(ExpertHomeActivity.this, "网络不给力啊！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("返回获取评论接口数据：》》》" + result);
                //评论总数
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();
                    // "total" is the server's count of all comments for this expert, not the size
                    // of this page.
                    if (code.equals("200")){
                        String commitNum =jsonObject.getString("total").toString();
                        mCommitNumTv.setText("患者评价("+commitNum+")");
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }


                // Comments are parsed from the whole reply even when the code is not "200". A
                // footer load appends them; a refresh replaces the contents in place so the
                // adapter keeps the same list.
                List<CommentBean> list = parser.getCommentList(result);
                if (more) {
                    mCommentList.addAll(list);
                } else {
                    mCommentList.clear();
                    mCommentList.addAll(list);
                }
                adapter.notifyDataSetChanged();

                if (more) {
                    abPullToRefreshView.onFooterLoadFinish();
                } else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }

            }
        });
    }

    /**
     * Footer load fetches the next page and appends it.
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        getCommentList(true);
    }

    /**
     * Header refresh reloads page 1 and replaces the list.
     */
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        getCommentList(false);
    }


    /***获取我是否收藏
     */
    private void getCollectStatus() {
        // Asks whether the logged-in user has collected this expert. is_collected equal to "true"
        // shows the pressed icon, and any other text shows the normal one.
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("doctor_gid", expertId);
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getCollectStatus + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("返回收藏状态接口数据：》》》" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();
                    if (code.equals("200")){
                        String collectStatus =jsonObject.getString("is_collected").toString();
                        if(collectStatus.equals("true")){
                            mCollectImg.setImageResource(R.mipmap.collect_press);
                        }else {
                            mCollectImg.setImageResource(R.mipmap.collect_normal);
                        }
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                // Posted whatever the reply code, so the like status is requested again after each
                // collect-status reply.
                myHandler.sendEmptyMessage(1);
            }
        });
    }

    /**3-点赞状态
     */
    private void getExpertFavourStatus() {
        // Requests the like state for this user and expert. Any is_favour text other than "false"
        // shows the pressed icon. On failure favourStatus stays as it was, null on first load, and
        // onClick treats null as not liked.
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("doctor_gid", expertId);
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getFavourStatus + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("返回点赞状态接口数据：》》》" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();
                    if (code.equals("200")){
                        favourStatus =jsonObject.getString("is_favour").toString();

                        if (favourStatus.equals("false")){
                            mFavourImg.setImageResource(R.mipmap.zan_normal);
                        }else {
                            mFavourImg.setImageResource(R.mipmap.zan_press);
                        }
                    }

                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                Log.i("=====2=========", "获取点赞状态");
            }
        });
    }


    /**
     * Sends the unlike request as a GET. On "200" the count goes back to favourNum, the value from
     * the detail reply. For example, a detail count of 12 shows 13 after a like and 12 again after
     * the cancel.
     */
    private void cancleFavour() {
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("doctor_gid", expertId);
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.cancelFavour + "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e("取消点赞接口数据：》》》" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code").toString();

                    if (code.equals("200")){
                        Toast.makeText(ExpertHomeActivity.this, "取消点赞", Toast.LENGTH_LONG).show();
                        mExpertFavourTv.setText(String.valueOf(favourNum));

                        // The icon and favourStatus follow the reply's is_favour rather than the
                        // action just taken, so the next tap's choice between like and cancel
                        // matches the server.
                        favourStatus =jsonObject.getString("is_favour").toString();
                        if (favourStatus.equals("false")){
                            mFavourImg.setImageResource(R.mipmap.zan_normal);
                        }else {
                            mFavourImg.setImageResource(R.mipmap.zan_press);
                        }

                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                Log.i("=====4=========", "取消点赞");
            }
        });

    }

    /**
     * POSTs the like in the "params" body field. On "200" the count shown is favourNum plus one
     * and favourStatus is taken from the reply. Code "701" (already liked) and "412" (no detail
     * data for this expert) only show their toasts and leave favourStatus unchanged.
     */
    private void submitFavour() {
        JSONObject obj = new JSONObject();
        String paramsStr = null;
        try {
            obj.put("doctor_gid", expertId);
            obj.put("user_gid", SharePCache.loadStringCach("uid"));
            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("params", paramsStr);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.submitFavour, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.i("success", responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code");
                            if (code.equals("200")){
                                Toast.makeText(ExpertHomeActivity.this, "点赞成功", Toast.LENGTH_LONG).show();

                                mExpertFavourTv.setText(String.valueOf(favourNum+1));

                                favourStatus =jsonObject.getString("is_favour").toString();
                                if (favourStatus.equals("false")){
                                    mFavourImg.setImageResource(R.mipmap.zan_normal);
                                }else {
                                    mFavourImg.setImageResource(R.mipmap.zan_press);
                                }

                            } else if (code.equals("701")) {
                                Toast.makeText(ExpertHomeActivity.this, "已经点赞过了，请不要重复操作", Toast.LENGTH_LONG).show();
                            }else if(code.equals("412")){
                                Toast.makeText(ExpertHomeActivity.this, "尚无该专家详细信息的数据，暂时无法进行有关赞的操作", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                        Log.i("=====1=========", "点赞成功");
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    /**
     * Created with the default constructor while the activity is built on the main thread, so
     * handleMessage runs there and can touch views. Message 0 reloads the detail. Message 1,
     * posted after the detail and collect-status replies, reads the like status again.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getExpertDetail();
                    break;
                case 1:  //点赞状态
                    getExpertFavourStatus();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
