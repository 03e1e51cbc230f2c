/*
 * Loads a 500x500 QR code image for the stored uid on a background thread and shows it in an
 * ImageView. The bitmap field is shared: the loader thread sets it, and the save handler in
 * clickButton reads it before storing the image in the gallery. After saving, the handler shows
 * instructions and launches the WeChat app so the user can scan the saved code from there.
 */
package com.braviro.radida.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.braviro.radida.Util.SaveImageUtils;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;

import java.util.concurrent.ExecutionException;

/**
 * 绑定微信二维码页面
 */
public class WxQrcodeActivity extends BaseActivity {
    private ImageView image_qrcdoe;
    /**
     * bitmap stays null until the background load finishes. Saving before that, or after a failed
     * load, only shows the failure text.
     */
    Bitmap bitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_qrcode);
        initView();
        getQrcode();
    }

    private void initView(){
        image_qrcdoe = (ImageView)findViewById(R.id.qrcode_bind);
    }

    /*
    * 加载二维码
    * */
    public void getQrcode(){
        // Glide's get() blocks until the image is ready, so the load runs on its own thread
        // instead of the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is Urls.wxPath with the uid appended; the image is center-cropped to
                    // 500x500.
                    bitmap =  Glide.with(WxQrcodeActivity.this)
                            .load(Urls.wxPath+SharePCache.loadStringCach("uid"))
                            .asBitmap()
                            .centerCrop()
                            .into(500,500).get();
                    // Views may only be changed on the UI thread, so the finished bitmap is handed
                    // back through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image_qrcdoe.setImageBitmap(bitmap);
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /*
    * 点击事件统一处理
    * */
    public void clickButton(View view){
        switch (view.getId()){
            case R.id.back_bindWechat:
                finish();
                // The zoom animations replace the default transition for this exit.
                overridePendingTransition(R.anim.zoom_in,
                        R.anim.zoom_out);
                break;
            case R.id.save_qrcode:
                if (bitmap == null) {
                    Toast.makeText(this,"网络不给力啊！",Toast.LENGTH_LONG).show();
                    break;
                }
                // The image is saved to the gallery first, so it is already there when WeChat
                // opens.
                SaveImageUtils.saveImageToGallery(this,bitmap);
                Toast.makeText(this,"进入扫一扫，通过右上角选择二维码",Toast.LENGTH_LONG).show();
                turnToWechat();
                break;
        }
    }

    /*
    * 跳转到微信
    * */
    public void turnToWechat(){
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The explicit component targets WeChat's launcher activity. If the app is not
            // installed, startActivity throws ActivityNotFoundException, which is caught below.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
           Toast.makeText(this,"检查到您手机没有安装微信，请安装后使用该功能",Toast.LENGTH_LONG).show();
        }
    }
}
