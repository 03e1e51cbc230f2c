/*
 * Lets the user choose up to nine photos, from the camera or the gallery, and upload them as
 * attachments for an order. onCreate reads the order id and a flag from the intent; the flag
 * "internal" picks a different endpoint and payload. clickButton opens a popup that starts the
 * GalleryFinal picker, and the picker's callback merges the returned paths into mPhotoList without
 * duplicates and refreshes the grid. On submit, uploadExtra sends a Base64 JSON field plus one
 * file part per photo, and the loading dialog built in initDialog shows percentage progress until
 * the response arrives.
 */
package com.braviro.radida.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.PauseOnScrollListener;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.braviro.radida.adapter.ChoosePhotoListAdapter;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.SelectPicPopupWindow;
import com.braviro.radida.common.XUtils2ImageLoader;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailUploadFileActivity extends BaseActivity{
    /**
     * Created again each time the photo button is tapped.
     */
    private SelectPicPopupWindow menuWindow; // 选择图片的弹出框

    /**
     * One client, built in initView, that every upload from this screen uses.
     */
    private HttpUtils httpUtils;
    private GridView gd;

    private ChoosePhotoListAdapter mChoosePhotoListAdapter;
    /**
     * Ordered list of selected photo paths. Its order sets the attach_img index of each part, and
     * the list is passed back to the picker as its preselection.
     */
    private ArrayList<String> mPhotoList;

    private String orderGid;
    /**
     * "internal" selects the internal endpoint and the sid-based payload; any other value uses the
     * order endpoint.
     */
    private String flag;
    private String url;

    private TextView mSubmitAddExtras;

    private View loadingView;//引用loading.xml布局文件
    private ImageView imageView;//显示旋转的图片
    /**
     * Label inside loadingView that onLoading rewrites with the upload percentage.
     */
    private TextView progress;

    private Dialog dialog;//显示dialog
    /**
     * Both request codes are handed to GalleryFinal; the shared result callback does not tell them
     * apart.
     */
    private final int REQUEST_CODE_CAMERA = 1000;//相机
    private final int REQUEST_CODE_GALLERY = 1001;//相册

    /**
     * Mirror of mPhotoList used only to reject duplicate paths with set.add.
     */
    private Set<String> set = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_extras);
        // Both extras are required, because toString is called on each result and a missing extra
        // makes these lines throw.
        orderGid = getIntent().getStringExtra("orderGid").toString();
        flag = getIntent().getStringExtra("flag").toString();
        if(flag.equals("internal")){
            url = Urls.internalAddExtras;
        }else{
            url = Urls.addExtras;
        }
        // initView must run before initDialog, since the dialog uses the loadingView and imageView
        // that initView inflates.
        initView();
        initDialog();
    }

    private void initView(){
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        gd = (GridView) findViewById(R.id.gridView_addExtras);
        mPhotoList = new ArrayList<String>();

        loadingView = getLayoutInflater().inflate(R.layout.loading,null);
        imageView = (ImageView)loadingView.findViewById(R.id.imageView);
        progress = (TextView) loadingView.findViewById(R.id.progress);

        mSubmitAddExtras = (TextView) findViewById(R.id.submit_addExtras);
    }

    public void clickButton(View v){
        switch (v.getId()) {
            case R.id.back_uploadExtras:
                finish();
                break;
            case R.id.selectPhoto_addExtras:
                // The picker configuration is rebuilt on every tap so setSelected reflects the
                // current mPhotoList and the picker opens with existing choices marked, capped at
                // nine picks.
                ThemeConfig themeConfig = ThemeConfig.DEFAULT;
                FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
                ImageLoader imageLoader = new XUtils2ImageLoader(this);
                functionConfigBuilder.setMutiSelectMaxSize(9);
                functionConfigBuilder.setEnableCamera(true);
                functionConfigBuilder.setEnablePreview(true);
                functionConfigBuilder.setSelected(mPhotoList);
                final FunctionConfig functionConfig = functionConfigBuilder.build();
                PauseOnScrollListener pauseOnScrollListener = null;
                CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(pauseOnScrollListener)
                        .setNoAnimcation(false)
                        .build();
                // GalleryFinal has to be initialised with this configuration before openCamera or
                // openGalleryMuti is called from the popup.
                GalleryFinal.init(coreConfig);
                //创建PopupWindow
                menuWindow = new SelectPicPopupWindow(
                        this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.btn_take_photo:
                                menuWindow.dismiss();
                                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, mOnHanlderResultCallback);
                                break;
                            case R.id.btn_pick_photo:
                                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
                                break;
                            default:
                                break;
                        }

                    }
                });
                //显示窗口
                menuWindow.showAtLocation((View) findViewById(R.id.selectPhoto_addExtras),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                // Sets up the global image loader singleton on every tap of the photo button.
                initImageLoader(this);
                break;
            case R.id.submit_addExtras:


                // An empty selection is refused here, so uploadExtra never runs without at least
                // one file part.
                if(mPhotoList.size() == 0){
                    Toast.makeText(this,"您还没有选择任何图片",Toast.LENGTH_LONG).show();
                }else{
                    uploadExtra();
                }

                break;
        }

    }


    /**
     * Handles results from both the camera and the gallery.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {

            if (resultList != null){
                // The set is rebuilt from mPhotoList whenever their sizes differ, such as on the
                // first result, when both start empty. set.add then returns false for a path
                // already chosen; for example, a list [a, b] and a result [b, c] append only c.
                if(set.size()!=mPhotoList.size()){
                    set.clear();
                    set.addAll(mPhotoList);
                }

                for(int i=0 ; i<resultList.size(); i++){
                    if(set.add(resultList.get(i).getPhotoPath())){
                        mPhotoList.add(resultList.get(i).getPhotoPath());
                    }
                }
            }
            // A fresh adapter over the same list is attached after every result, so the grid shows
            // the merged selection.
            mChoosePhotoListAdapter = new ChoosePhotoListAdapter(MyOrderDetailUploadFileActivity.this, mPhotoList);

            gd.setAdapter(mChoosePhotoListAdapter);

            mChoosePhotoListAdapter.notifyDataSetChanged();

            Log.i("---sest----",""+set.size());

        }


        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The picker's own error text is shown as it is.
            Toast.makeText(MyOrderDetailUploadFileActivity.this,errorMsg,Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Configures the loader with a 500 MiB disk cache and MD5-based file names. LIFO order loads
     * the most recently requested images first, and worker threads run two steps below normal
     * priority.
     */
    private void initImageLoader(Context context){
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(500 * 1024 * 1024); // 500 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    /**
     * The internal variant sends the cached sid and the order id as "refRequest_gid"; the other
     * sends the order id as "order_gid". Either way the JSON is Base64-encoded into the "params"
     * field.
     */
    public void uploadExtra(){
        JSONObject object = new JSONObject();

        String paramsStr = null;
        if(flag.equals("internal")){
            try {
                object.put("sid",SharePCache.loadStringCach("sid"));
                object.put("refRequest_gid",orderGid);
                paramsStr = new String(Base64Coder.encode(object.toString().getBytes()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            try {
                object.put("order_gid",orderGid);
                paramsStr = new String(Base64Coder.encode(object.toString().getBytes()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("params", paramsStr);

        for(int i=0;i<mPhotoList.size();i++){
            // Photos become numbered parts in list order; for example, three photos are sent as
            // attach_img0, attach_img1 and attach_img2.
            params.addBodyParameter("attach_img"+i,new File(mPhotoList.get(i)));
        }

        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The server's "info" text is shown for every code, and the screen closes even
                // when the body cannot be parsed.
                Log.i("-----addExtras--",responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("code");

                    if(code.equals("200")){
                        Toast.makeText(MyOrderDetailUploadFileActivity.this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(MyOrderDetailUploadFileActivity.this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                finish();
                closeLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                Log.i("-----------progress",current+"-----"+total);
                if(total>0 && current==total && current!=-1){
                    progress.setText("100%");
                }else if(current < total){
                    progress.setText((current*100/total)+"%");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeLoading();
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to one fixed path, image.jpg, at the external
     * storage root, deleting any earlier file there first. Each call therefore overwrites the
     * previous result. On a write error the exception is printed and the same File object is still
     * returned.
     */
    public File bitmapToFile(Bitmap bitmap) {

        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + "image.jpg");
        if (file.exists()) {
            file.delete();
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    //初始化dialog
    public void initDialog(){
        // Builds a title-less dialog on a blank drawable background that a touch outside cannot
        // dismiss.
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // requestWindowFeature must come before setContentView on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(loadingView);
        dialog.setCanceledOnTouchOutside(false);
        //loading动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
        // The rotation is attached to the spinner image, so it plays whenever the dialog is shown.
        imageView.setAnimation(animation);
    }

    //关闭loading
    public void closeLoading(){
        // dialog is null only before initDialog has run.
        if(dialog != null ){
            dialog.dismiss();
        }
    }


}
