/*
 * Hosts the settings screen, where one onClick switch routes each row to another screen, a
 * confirmation dialog or a phone call. The cache size label is read when the screen is created and
 * again after a confirmed clear. Logging out takes two steps: showExitLoginDialog asks for
 * confirmation, resets the push alias and calls exitLogin. exitLogin posts the stored session id
 * and, only when the response code is "200", removes the stored uid and sid and returns to
 * MainActivity. A failed or non-200 logout leaves the stored session in place and shows no
 * message.
 */
package com.braviro.radida.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.braviro.radida.Util.FileUtil;
import com.braviro.radida.cache.DataCleanManager;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The size text comes from DataCleanManager and is refreshed only at creation and after a
     * confirmed clear, so it does not follow cache growth while the screen stays open.
     */
    private TextView
            mCacheTv;//缓存显示

    private RelativeLayout
            mUpdatePwdLayout,//修改密码
            mUpdatePhoneLayout,//修改手机号
            mHelpCenterLayout,//帮助中心
            mFeedBackLayout,//意见反馈
            mCleanCacheLayout,//清理缓存
            mAboutUsLayout,//关于我们
            mServerTelLayout,//服务电话
            mEixtLayout;//退出登入
    private ImageView mBackImg;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_setting);
        initView();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟统计
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        mBackImg = (ImageView) this.findViewById(R.id.set_back);
        mBackImg.setOnClickListener(this);
        mUpdatePwdLayout = (RelativeLayout) this.findViewById(R.id.set_update_pwd_layout);
        mUpdatePwdLayout.setOnClickListener(this);//修改密码
        mUpdatePhoneLayout = (RelativeLayout) this.findViewById(R.id.set_update_phone_layout);
        mUpdatePhoneLayout.setOnClickListener(this);//修改手机号
        mHelpCenterLayout = (RelativeLayout) this.findViewById(R.id.set_help_center_layout);
        mHelpCenterLayout.setOnClickListener(this);//帮助中心
        mFeedBackLayout = (RelativeLayout) this.findViewById(R.id.set_feedback_layout);
        mFeedBackLayout.setOnClickListener(this);
        mCleanCacheLayout = (RelativeLayout) this.findViewById(R.id.set_clean_cache_layout);
        mCleanCacheLayout.setOnClickListener(this);//清除缓存
        mAboutUsLayout = (RelativeLayout) this.findViewById(R.id.set_abount_us_layout);
        mAboutUsLayout.setOnClickListener(this);
        mServerTelLayout = (RelativeLayout) this.findViewById(R.id.set_server_tel_layout);
        mServerTelLayout.setOnClickListener(this);
        mEixtLayout = (RelativeLayout) this.findViewById(R.id.exit_submit_layout);
        mEixtLayout.setOnClickListener(this);
        mCacheTv = (TextView) this.findViewById(R.id.cache);
        mCacheTv.setText(DataCleanManager.getTotalCacheSize(this));
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case: each branch sets its own target class and extras before
        // starting it. The call branch builds a separate Intent instead.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.set_back:
                finish();
                // Called right after finish so the zoom animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                break;
            case R.id.set_update_pwd_layout:
                intent.setClass(this, ChangePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.set_update_phone_layout:
                //修改手机号，复用找回密码页面
                intent.setClass(this, ForgetPwdActivity.class);
                //添加一个key值表示是修改手机号功能
                intent.putExtra("flag", "changePhone");
                startActivity(intent);
                break;
            case R.id.set_help_center_layout:
                //帮助中心,跳到详情
                intent.setClass(this, HelpCenterActivity.class);
                intent.putExtra("toFlag", "1");
                startActivity(intent);
                break;
            case R.id.set_feedback_layout:
                intent.setClass(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.set_clean_cache_layout:
                // Nothing is cleared unless "是" is tapped. The confirm handler first deletes the
                // directory from FileUtil.getCacheDir, then clears the app caches, then re-reads
                // the size so the label shows the result.
                new AlertDialog.Builder(this).setMessage("是否清除缓存").setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                FileUtil.deleteFile(new File(FileUtil.getCacheDir()));
                                DataCleanManager.clearAllCache(SettingActivity.this);
                                mCacheTv.setText(DataCleanManager.getTotalCacheSize(SettingActivity.this));
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
                break;
            case R.id.set_abount_us_layout:
                //关于我们
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.set_server_tel_layout:
                //服务电话
                Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
                startActivity(intent1);
                break;
            case R.id.exit_submit_layout:
                //退出登入
                showExitLoginDialog();
                break;

            default:
                break;
        }
    }

    //退出登入
    private void exitLogin() {
        String paramsStr = null;
        JSONObject obj = new JSONObject();
        try {
            // The session id is the only field sent. It is wrapped as JSON, Base64-encoded and
            // posted as the single "params" body field; if the JSON step throws, paramsStr stays
            // null.
            obj.put("sid", SharePCache.loadStringCach("sid"));
            paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("params", paramsStr);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.exitLogin,
                params, new RequestCallBack<String>() {
                    // Failures are ignored, so the user stays logged in locally and gets no
                    // feedback.
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        Log.i("success", arg0.result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            // getString throws if "code" is missing, and the catch below only
                            // prints the message, so a malformed response ends the logout
                            // silently.
                            String code = obj.getString("code");
                            if (code.equals("200")) {
                                //退出登入
                                MobclickAgent.onProfileSignOff();// 取消用户登入
                                // Removes the uid and sid that other requests read from
                                // SharePCache, such as the patient list's user_gid and this
                                // logout's sid.
                                SharePCache.removeShareCach("uid");
                                SharePCache.removeShareCach("sid");
                                Toast.makeText(SettingActivity.this, "您已经退出登录", Toast.LENGTH_LONG).show();//弹出提示
                                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the
                                // task is brought forward and the activities above it, including
                                // this one, are finished rather than a new copy being stacked.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                    }
                });
    }

    //退出登入弹出对话框
    public void showExitLoginDialog() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("您确定退出登录吗？");
        // Back presses and outside taps do not close the dialog, so the user must tap one of its
        // two buttons.
        dialog.setCancelable(false);
        //取消
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        //退出
        dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The push alias is reset before the logout request is sent, whatever the server
                // later answers, and the alias callback's result is ignored.
                JPushInterface.setAlias(getApplicationContext(), "", new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                    }
                });
                exitLogin();
            }
        });
        dialog.show();
    }
}
