/*
 * Screen that lists the images uploaded for an order, looked up by the Intent extra "orderGid".
 * getData POSTs the Base64-encoded JSON as the body parameter "params". On code "200", Parser
 * turns the reply into an UpLoadImg, whose thumbnail list fills the grid through Adapter_Extras.
 * The full-size list goes to gridViewListener, which opens PhotoLookActivity at the tapped
 * position. initView must run before getData, because it creates the parser and the HTTP client
 * that getData uses.
 */
package com.braviro.radida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.braviro.radida.adapter.Adapter_Extras;
import com.braviro.radida.bean.UpLoadImg;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyGridView;
import com.braviro.radida.http.Urls;
import com.braviro.radida.parser.Parser;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName MyOrderUploadActivity.java
 * @TODO 用户上传的文件图片
 */
public class MyOrderUploadActivity extends BaseActivity implements View.OnClickListener {

	private Parser parser;
	private HttpUtils httpUtils;

	private ImageView mBackImg;
	private UpLoadImg upLoadImg;
	private Adapter_Extras adapter_extras;

	// --------------------------选项-----------------------------
	private MyGridView gridView; // 补充资料
	/**
	 * Replaced in onCreate by the Intent extra, which is null when the extra is absent.
	 */
	private String orderGid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdetail_uploadimg);
		
		orderGid = getIntent().getStringExtra("orderGid");

		initView();
		// Order matters: getData relies on httpUtils and parser from initView.
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}
	
	private void initView() {

		parser = new Parser(MyOrderUploadActivity.this);
		httpUtils = new HttpUtils();

		mBackImg = (ImageView) findViewById(R.id.order_upload_back);
		mBackImg.setOnClickListener(this);
		gridView = (MyGridView) findViewById(R.id.gridView_extras);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.order_upload_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @Metho: getData
	 * @Description: 获取上传的文件
	 */
	public void getData() {
		JSONObject obj = new JSONObject();
		String paramsStr = null;
		try {
			obj.put("order_gid", orderGid);
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// Sent in the POST body rather than the URL, so unlike the GET screens no Uri.encode is
		// applied.
		params.addBodyParameter("params", paramsStr);

		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.getOrderUploadImg, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							// Any other code, like a failed request, leaves the grid without an
							// adapter and shows nothing.
							if (code.equals("200")) {
								// 解析上传的图片
								upLoadImg = parser.getUploadImg(responseInfo.result);
								List<String> list = upLoadImg.getExtras();
								List<String> list_thumb = upLoadImg.getExtras_thumb();
								// 填充适配器
								adapter_extras = new Adapter_Extras(list_thumb,
										MyOrderUploadActivity.this);
								gridView.setAdapter(adapter_extras);
								// 设置监听器
								gridViewListener(list);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	public void gridViewListener(final List<String> list) {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
						// Copied into an ArrayList because Bundle.putStringArrayList accepts only
						// that type.
						ArrayList<String> images = new ArrayList<String>();
						images.addAll(list);
						Intent intent = new Intent(MyOrderUploadActivity.this,
								PhotoLookActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("urls", images);
						// PhotoLookActivity receives every URL plus the tapped position under
						// "index", so it can start at the chosen image.
						bundle.putInt("index", position);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}
}
