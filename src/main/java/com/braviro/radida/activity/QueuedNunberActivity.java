/*
 * Shows where one patient stands in a queue, using the queue code and study id passed in the
 * Intent. The queue state is fetched from the server on open, on a manual refresh tap, and every 5
 * seconds while auto refresh is on. A shared Timer runs the auto-refresh task, and flag records
 * whether the next press of the toggle starts or stops it. When the reported rank equals "1", the
 * screen shows a dialog, plays a sound and vibrates in a loop. Dismissing that dialog runs
 * stopAll, which ends the timer, the sound and the vibration together.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.app.Service;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyProgressBar;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排队叫号界面
 */
public class QueuedNunberActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImg;
    private ImageView mAutoRefreshImg;
    private ImageView mErrorImg;

    private TextView mPatientInfoTv;//患者信息
    private TextView mHospitalNameTv;//医院
    private TextView mQueueCodeTv;//排队号码
    private TextView mQueueDeacTv;//排队说明
    private TextView mQueueWarnTv;//排队警告
    private TextView mAutoRefreshTv;//自动刷新
    private TextView mQueueDescTv;//排队说明一
    private TextView mQueueDescOneTv;//排队说明二
    private TextView mQueueWaitNumTv;//前方等待人数


    private RelativeLayout mRefreshLayout;//手动刷新
    private String queueCode;//排队号

    /**
     * Sent as study_gid with each queue request.
     */
    private String studyGid;
    private Timer mTimer;//,计时器，用于自动刷新
    private TimerTask mRefreshTask;//自动刷新任务

    /**
     * index holds the rank, "1", that raises the alarm; queueWaitNum holds the last rank the
     * server returned and also appears in the alarm dialog.
     */
    private String index, queueWaitNum;
    private MyProgressBar loading;

    private MediaPlayer mediaPlayer;//声波
    private Vibrator mVibrator;//震动
    /**
     * True while auto refresh is off, so the next toggle press starts it.
     */
    private boolean flag;//控制，自动刷新按钮显示

    public QueuedNunberActivity() {
        index = "1";
        flag = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_queued_number);

        loading = new MyProgressBar(this);
        loading.showLoading();

        queueCode = getIntent().getStringExtra("queueCode");
        studyGid = getIntent().getStringExtra("studyGid");
        initView();
        getQueueInfo();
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
        // One Timer serves the screen at a time. stopAll cancels it and puts a fresh one in its place.
        mTimer = new Timer();
        mBackImg = (ImageView) findViewById(R.id.queue_back);
        mBackImg.setOnClickListener(this);
        mAutoRefreshImg = (ImageView) findViewById(R.id.auto_refresh);
        mAutoRefreshImg.setOnClickListener(this);
        mErrorImg = (ImageView) findViewById(R.id.error);
        mHospitalNameTv = (TextView) findViewById(R.id.queue_hospital_name);
        mPatientInfoTv = (TextView) findViewById(R.id.queue_patient_info);
        mQueueCodeTv = (TextView) findViewById(R.id.queue_code);
        mQueueWaitNumTv = (TextView) findViewById(R.id.queue_num);
        mQueueDescTv = (TextView) findViewById(R.id.queue_desc);
        mQueueDescOneTv = (TextView) findViewById(R.id.queue_desc_2);
        mQueueDeacTv = (TextView) findViewById(R.id.queue_desc);
        mQueueWarnTv = (TextView) findViewById(R.id.queue_warn);
        mRefreshLayout = (RelativeLayout) findViewById(R.id.queue_refresh);
        mRefreshLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.queue_back:
                finish();
                break;
            case R.id.auto_refresh:
                // Turning on runs the task at once and then every 5000 ms on the Timer's thread,
                // each run sending a new request; the toggle shows auto_off while refresh runs.
                if (flag) {
                    mRefreshTask = new TimerTask() {
                        @Override
                        public void run() {
                            System.out.println("currentTime is" + System.currentTimeMillis());
                            getQueueInfo();
                        }
                    };
                    mTimer.schedule(mRefreshTask, 0, 5000);
                    flag = false;
                    mAutoRefreshImg.setBackgroundResource(R.mipmap.auto_off);
                } else if (!flag) {
                    // Turning off cancels only the task, so the Timer stays usable for the next
                    // start; purge drops the cancelled task from the Timer's queue.
                    mRefreshTask.cancel();//取消间隔刷新
                    mTimer.purge();
                    flag = true;
                    mAutoRefreshImg.setBackgroundResource(R.mipmap.auto_on);
                }
                break;
            case R.id.queue_refresh:
                // A manual refresh sends one request, whatever the auto-refresh state.
                getQueueInfo();
                break;
        }
    }

    public void startRing() {
        // The dialog is shown first, then the queue sound plays and the vibration begins.
        showQueueWarn();
        mediaPlayer = MediaPlayer.create(this, R.raw.queue);
        mediaPlayer.start();
        startVibrarte();

    }

    public void startVibrarte() {
        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Android reads the pattern as alternating off and on times: 100 ms off, 400 ms on, 100 ms
        // off, 400 ms on.
        long[] pattern = {100, 400, 100, 400};   // 振动时间参数
        // A repeat index of 2 makes it loop from the third entry, so after the first pass it keeps
        // cycling 100 ms off and 400 ms on until cancel is called in stopAll or onDestroy.
        mVibrator.vibrate(pattern, 2);           // 从下标2处循环重复
    }


    private void getQueueInfo() {

        JSONObject obj = new JSONObject();
        String params = null;
        try {
            // The request carries study_gid and queue_num as Base64-encoded JSON in the
            // URL-encoded "params" query value; the log line below shows it before URL encoding.
            obj.put("study_gid", studyGid);
            obj.put("queue_num", queueCode);
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("url", Urls.getQueueInfo + "?params=" + params);

        HttpUtils httpUtils = new HttpUtils();
        // Cache expiry 0 stops xUtils from answering the repeated GET from its cache, so each poll
        // reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getQueueInfo + "?params=" + Uri.encode(params),
                new RequestCallBack<String>() {
                    // A failed request changes nothing on screen; auto refresh simply tries again
                    // on its next run.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.e("返回排队叫号接口数据：》》》" + result);
                        String code;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws when "code" or "info" is missing, and the catch
                            // below then skips every update for this response.
                            code = jsonObject.getString("code").toString();
                            String info = jsonObject.getString("info").toString();
                            if (code.equals("200")) {
                                String hospitalName = jsonObject.optString("ins_name").toString();
                                mHospitalNameTv.setText(hospitalName);

                                String patientName = jsonObject.optString("pat_name").toString();
                                String sex = jsonObject.optString("pat_sex").toString();
                                String patientSex;
                                // "M" and "F" map to the two sexes; any other value, empty
                                // included, is shown as undisclosed.
                                if (sex.equals("M")) {
                                    patientSex = "男";
                                } else if (sex.equals("F")) {
                                    patientSex = "女";
                                } else {
                                    patientSex = "保密";
                                }
                                String patientAge = jsonObject.optString("pat_age").toString();
                                mPatientInfoTv.setText(patientName + "  " + patientSex + "  " + patientAge + "岁");

                                mQueueCodeTv.setText(queueCode);

                                queueWaitNum = jsonObject.optString("pat_rank").toString();
                                mQueueWaitNumTv.setText(queueWaitNum);
                                // mediaPlayer is assigned in startRing, and stopAll stops it
                                // without clearing it, so once the alarm has fired a later poll
                                // that still reports rank "1" does not ring again.
                                if (queueWaitNum.equals(index) && mediaPlayer == null) {
                                    startRing();
                                }

                            } else {
                                // Any code other than "200" hides the patient details and shows
                                // the error image, with the server's info text in the warning
                                // view.
                                mErrorImg.setVisibility(View.VISIBLE);
                                mPatientInfoTv.setVisibility(View.INVISIBLE);
                                mHospitalNameTv.setVisibility(View.INVISIBLE);
                                mQueueCodeTv.setVisibility(View.INVISIBLE);
                                mQueueDescTv.setVisibility(View.INVISIBLE);
                                mQueueDescOneTv.setVisibility(View.INVISIBLE);
                                mQueueWarnTv.setText(info);
                            }
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                    }
                });
        // send returns before the reply, so the loading indicator closes once the first request is
        // issued rather than when data arrives.
        loading.closeLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends auto refresh and a vibration that is still repeating.
        mTimer.cancel();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    /**
     * 弹出对话框
     */
    private void showQueueWarn() {

        // Reached only from startRing, so the count shown is the rank that matched index.
        LemonHello.getSuccessHello("提示", "您的前面还有" + queueWaitNum + "人正在等待")
                .addAction(new LemonHelloAction("我知道啦", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide();
                        // Hiding the dialog also stops auto refresh, the sound and the vibration.
                        stopAll();
                    }
                }))
                .show(this);
    }

    /**
     * 停止所有刷新，铃声，震动
     */
    private void stopAll() {
        // mediaPlayer and mVibrator are assigned only in startRing, which is what shows the dialog
        // that leads here. Timer.cancel ends all auto refresh; a fresh Timer takes the next start.
        mTimer.cancel();
        mTimer = new Timer();
        mediaPlayer.stop();
        mVibrator.cancel();
    }

}
