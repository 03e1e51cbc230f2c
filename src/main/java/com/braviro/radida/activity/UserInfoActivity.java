/*
 * Shows and edits the signed-in user's profile. On creation it fetches the avatar, name and gender
 * with a GET and fills the views. Tapping the name row opens ChangeUserInfoActivity and shows the
 * name it returns. Tapping the gender row lets the user pick F, M or O, updates the label, and
 * posts that value together with the displayed name. Tapping the avatar row offers gallery or
 * camera; either image goes through the system crop screen, and the cropped bitmap is shown,
 * written to head.jpg on external storage and uploaded as a multipart file. Every request wraps
 * uid and sid from SharePCache in a Base64-encoded JSON "params" value.
 */
package com.braviro.radida.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.SelectPicPopupWindow;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：用户信息
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
    private ImageView mBackImg, mHeadPhotoImg; // 返回按钮
    private RelativeLayout mChangeHeadLayout, mChangeNameLayout, mChangeSexLayout; //头像， 姓名，性别布局
    private TextView mMineNameTv, mMineSexTv; // 用户姓名，性别
    /**
     * A new popup is created on every avatar tap; itemsOnClick reads this field to dismiss
     * whichever one is showing.
     */
    private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框

    /**
     * These request codes go to startActivityForResult and are matched in onActivityResult.
     * PHOTO_REQUEST_TAKEPHOTO has the same value, 1, as the request code used for the name screen.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_CLIP = 3;// 裁剪

    /**
     * Set only in saveBitmap, just before it calls updateHeadPhoto, which chooses its upload
     * branch by whether this is null.
     */
    private File headPath; //头像文件
    /**
     * Holds the bitmap returned in the crop result's "data" extra; saveBitmap compresses it to
     * disk.
     */
    private Bitmap headPhotoBitmap;//采集到的图片

    private BitmapUtils bitmapUtils; //获取图片工具类

    /**
     * initView must run before getUserInfo, because the request's callback writes into the views
     * that initView binds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info);
        initView();
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can time each
        // visit to this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView(){
        // Used by the getUserInfo callback to load the avatar URL into mHeadPhotoImg
        // asynchronously.
        bitmapUtils = new BitmapUtils(UserInfoActivity.this);

        mBackImg = (ImageView)findViewById(R.id.mine_info_back);
        mBackImg.setOnClickListener(this);

        //头像
        mHeadPhotoImg = (ImageView)findViewById(R.id.mine_head_img);
        //姓名
        mMineNameTv = (TextView)findViewById(R.id.mine_name);
        //性别
        mMineSexTv = (TextView)findViewById(R.id.mine_sex);

        //更换头像
        mChangeHeadLayout = (RelativeLayout)findViewById(R.id.change_head);
        mChangeHeadLayout.setOnClickListener(this);

        //修改姓名
        mChangeNameLayout = (RelativeLayout)findViewById(R.id.change_name);
        mChangeNameLayout.setOnClickListener(this);

        //修改性别
        mChangeSexLayout = (RelativeLayout)findViewById(R.id.change_sex);
        mChangeSexLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back button and the three row layouts register this listener, so these four ids
        // are the only ones that arrive here.
        switch (view.getId()){
            case R.id.mine_info_back:
                finish();
                break;
            case R.id.change_head:
                changeHeadPhoto();
                break;
            case R.id.change_name:
                // Request code 1 pairs with the first check in onActivityResult, which expects
                // resultCode 1 and a "name" extra.
                Intent intent = new Intent(UserInfoActivity.this,ChangeUserInfoActivity.class);
                intent.putExtra("title","修改姓名");
                startActivityForResult(intent,1);
                break;
            case R.id.change_sex:
                final String items[] = {"女","男", "保密"};
                new AlertDialog.Builder(this).setTitle("性别").setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String changeSex = null;
                                Log.i("sex", String.valueOf(which));
                                // Index 0 maps to F, index 1 to M, and any other index to O. The
                                // label changes before the request is sent, so it shows the new
                                // choice whatever the server answers.
                                if (which == 0) {
                                    mMineSexTv.setText("女");
                                    changeSex = "F";
                                } else if (which == 1) {
                                    mMineSexTv.setText("男");
                                    changeSex = "M";
                                } else {
                                    mMineSexTv.setText("保密");
                                    changeSex = "O";
                                }
                                // changeUserInfo also sends the name currently on screen, so the
                                // gender update resends that name.
                                changeUserInfo(changeSex);
                            }
                        }).create().show();
                break;
        }
    }

    /**
     * 获取用户资料
     */
    private void getUserInfo(){
        // If a put fails, paramsStr stays null and that null is what gets encoded into the URL
        // below.
        JSONObject object = new JSONObject();
        String paramsStr = null;
        try {
            //请求参数
            object.put("user_gid", SharePCache.loadStringCach("uid"));
            object.put("sid", SharePCache.loadStringCach("sid"));
            // Every request sends one Base64-encoded JSON string as "params". If a put fails,
            // paramsStr stays null and the URL ends in "?params=null".
            paramsStr = new String(Base64Coder.encode(object.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils utilsHttp = new HttpUtils();
        // An expiry of 0 keeps xUtils from answering this GET from its cache, so each visit
        // fetches fresh profile data.
        utilsHttp.configCurrentHttpCacheExpiry(0);
        // Uri.encode escapes Base64 characters such as '+', '/' and '=' so they arrive intact in
        // the query string.
        utilsHttp.send(HttpRequest.HttpMethod.GET, Urls.getUserInfo + "?params=" + Uri.encode(paramsStr),  new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String result = info.result;
                LogUtils.e("返回stirng值：》》》" + result);

                try {
                    JSONObject obj = new JSONObject(result);
                    // Only code "200" updates the views. Any other code, a missing key or
                    // unparsable JSON leaves the layout's default text, because the exception is
                    // caught below.
                    if (obj.getString("code").toString().equals("200")){
                        //头像
                        String headImgUrl = obj.getString("headimage_url").toString();//头像
                        bitmapUtils.display(mHeadPhotoImg, headImgUrl);

                        //设置姓名
                        String name = obj.getString("real_name").toString();
                        mMineNameTv.setText(name);

                        //设置性别
                        String sex = obj.getString("gender").toString();
                        // This reverses the mapping used by the gender dialog: F and M get their
                        // own labels, and any other value, including O, shows the third label.
                        if (sex.equals("F")){
                            mMineSexTv.setText("女");
                        }else if (sex.equals("M")){
                            mMineSexTv.setText("男");
                        }else{
                            mMineSexTv.setText("保密");
                        }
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

    /**
     * 修改用户性别
     */
    private void changeUserInfo(String sex) {
        // The name is read from the TextView, so the request carries whatever name is currently
        // displayed, including one just returned from ChangeUserInfoActivity.
        String real_name = mMineNameTv.getText().toString();
        JSONObject object = new JSONObject();
        String paramsStr = null;
        try {
            object.put("user_gid", SharePCache.loadStringCach("uid"));
            object.put("sid", SharePCache.loadStringCach("sid"));
            object.put("real_name", real_name);
            object.put("gender", sex);
            paramsStr = new String(Base64Coder.encode(object.toString().getBytes()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // Unlike getUserInfo, the encoded params travel as a form field in the POST body rather
        // than in the URL.
        params.addBodyParameter("params", paramsStr);
        Log.i("Register", params.toString());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.changeUserInfo, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.i("ChnageUserInfo======", info.result);
                try {
                    JSONObject obj = new JSONObject(info.result);
                    String code = obj.getString("code").toString();
                    // Code 200 shows a success toast, and 415 reports that gender must be F, M or
                    // O. Any other code gives no feedback.
                    if (code.equals("200")){
                        Toast.makeText(UserInfoActivity.this, "修改信息成功", Toast.LENGTH_LONG).show();
                    }else if (code.equals("415")){
                        Toast.makeText(UserInfoActivity.this, "格式错误，性别标签应为 F M O", Toast.LENGTH_LONG).show();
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


    /**
     *
     * 改变手机的头像
     * 一点击头像，则会自动弹出拍照，从相册选择
     */
    private void changeHeadPhoto() {
        menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
        //显示窗口
        menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is anchored to the avatar image and placed at the bottom centre of the window.
        menuWindow.showAtLocation((View) findViewById(R.id.mine_head_img), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

    }

    //为弹出窗口实现监听
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){
        public void onClick(View v){
            // Dismissing first closes the popup for any button, including ids that the switch
            // ignores.
            menuWindow.dismiss();
            switch(v.getId()){
                case R.id.btn_pick_photo:
                    // The picked image's URI comes back in data.getData() and is handled by the
                    // PHOTO_REQUEST_GALLERY branch.
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
                    break;
                case R.id.btn_take_photo:
					/*
					 * 下面这句还是指定调用相机拍照后的照片存储的路径
					 */
                    menuWindow.dismiss();     //关闭图片选择框
                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the camera writes the photo to test.jpg, so the
                    // PHOTO_REQUEST_TAKEPHOTO branch reads that same path instead of relying on
                    // the returned intent.
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "test.jpg")));
                    startActivityForResult(intent2, PHOTO_REQUEST_TAKEPHOTO);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 选择图片之后的回调方法
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //接受name值
        if (requestCode == 1){
            // This branch handles the name screen, which reports success with resultCode 1.
            // Because 1 is also PHOTO_REQUEST_TAKEPHOTO, the switch below sees the same request,
            // but the camera branch acts only on RESULT_OK (-1), so it does nothing here.
            if (resultCode == 1){
                String name = data.getStringExtra("name");
                System.out.println("=========patientName===11=====" + name);
                mMineNameTv.setText(name);
            }
        }

        switch (requestCode) {

            case PHOTO_REQUEST_TAKEPHOTO:

                // Only RESULT_OK continues to cropping; a cancelled capture falls through without
                // action.
                switch (resultCode) {

                    case RESULT_OK:
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/test.jpg");
                        // Cropping starts only if the camera actually wrote the file.
                        if (tempFile.exists()) {
                            photoClip(Uri.fromFile(tempFile));
                        }
                        break;
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // A cancelled pick returns a null intent, so nothing is cropped.
                if (data != null)
                    photoClip(data.getData());
                break;

            case PHOTO_CLIP:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The "data" extra holds the cropped bitmap because photoClip set
                        // return-data to true.
                        headPhotoBitmap = (Bitmap) bundle.getParcelable("data");
                        mHeadPhotoImg.setImageBitmap(headPhotoBitmap);
                        saveBitmap();
                    }
                }
                break;

        }
    }

    private void photoClip(Uri photoUri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CLIP);
    }

    private void saveBitmap(){
        Toast.makeText(UserInfoActivity.this, "保存图片", Toast.LENGTH_LONG).show();
        // Any earlier head.jpg is deleted first, so the file always holds only the newest crop.
        headPath = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
        if (headPath.exists()){
            headPath.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(headPath);
            headPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Toast.makeText(UserInfoActivity.this, "已经保存", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Both failure paths return before updateHeadPhoto, so nothing is uploaded unless the
            // file was written.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }


        //上传图片
        updateHeadPhoto();
    }

    /**
     * 修改头像提交给服务端
     */
    private void updateHeadPhoto(){

        // If a put fails, paramsStr stays null and is still added as the "params" field.
        JSONObject object = new JSONObject();
        String paramsStr = null;
        try {
            //请求参数
            object.put("sid", SharePCache.loadStringCach("sid").toString());
            object.put("user_gid", SharePCache.loadStringCach("uid").toString());
            paramsStr = new String(Base64Coder.encode(object.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("params", paramsStr);

        // 头像图片
        Bitmap headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        FileOutputStream fis = null;
        try {
            fis = openFileOutput("image", Context.MODE_APPEND);
            headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fis);
        } catch (FileNotFoundException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.flush();
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        // Coming from saveBitmap, headPath has already been assigned, so the crop flow takes the
        // file-upload branch.
        if (headPath == null){
            //头像为空则使用默认头像
            requestParams.addBodyParameter("head_img", headBitmap.toString());
        }else{
            String head_path = headPath.getAbsolutePath();

            HttpUtils httpUtils = new HttpUtils();
            // Adding a File body parameter makes xUtils send a multipart request that carries the
            // image alongside the "params" field.
            requestParams.addBodyParameter("head_img", new File(head_path));
            httpUtils.send(HttpRequest.HttpMethod.POST, Urls.updateHeadPhoto, requestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    String result = info.result;
                    Log.i("success", info.result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only code 200 produces feedback; transport failures are just logged by
                        // onFailure.
                        if (obj.getString("code").equals("200")){
                            Toast.makeText(UserInfoActivity.this, "头像更新成功", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        System.out.print(e.getMessage());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.i("onFailure", s);
                }
            });
        }
    }

}
