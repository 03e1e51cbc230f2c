/*
 * Screen for paying the extra amount owed on an order. The amount owed arrives as the Intent extra
 * "needAccount", and the user can cover part or all of it with a card picked in MyCardActivity.
 * That card comes back through onActivityResult, which splits the owed amount into a card portion
 * and a remainder and writes the remainder into the waiting-amount text. On submit, changeExpert
 * reads that text back, strips "元" and sends the split to the server. On a "200" reply, a positive
 * remainder stores the returned order code and opens PayActivity; a zero remainder opens
 * MainActivity.
 */
package com.braviro.radida.activity;

import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.AmountUtil;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.http.Urls;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 补款
 */
public class MyOrderReplenishmentActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBackImg;
	
	private TextView mNeedPayAccountTv,// 需补款
	                 mCardTv,// 选择卡
	                 mWaitingPayAccuntTv;// 待支付
	
	private RelativeLayout mSelectCardLayout,// 选择余元宝卡
	                   mPayGOLayout;// 提交并去支付
	
	//数据解析获取针对的值
	private double needPayAccount=0;  //需要支付的钱数
	
	/**
	 * Remainder still to pay after the card portion. It is 0 when the card covers everything, and
	 * onSuccess overwrites it with the value parsed from the view text.
	 */
	private double watingPayAcount=0; //待补钱数
	
	private String msgGid="";//针对消息 gid
	
	private String mExpertChangeGid="";//针对专家更方案的的gid
	
	/**
	 * Stays null until a card is returned, and is then sent as "deed_gid".
	 */
	private String cardIdStr; //选择关联的卡ID
	
	private String cardAccountStr=""; //卡上的余额 
	
	private double cardAccount=0; //选择卡的钱数
	
	/**
	 * Amount drawn from the card; if no card is chosen it stays 0 and "deed_pay" is sent as "0.0".
	 */
	private double cardUseAccount=0; //卡可以使用的钱数
	
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_replenishment_money);
		
		msgGid = getIntent().getStringExtra("msgGid");
		mExpertChangeGid = getIntent().getStringExtra("mExpertChangeGid");
		// A missing "needAccount" key yields 0.0 from Bundle.getDouble.
		needPayAccount = getIntent().getExtras().getDouble("needAccount");
		initView();
	}

	private void initView() {
		
		mBackImg = (ImageView) findViewById(R.id.replenishment_back);
		mBackImg.setOnClickListener(this);
		
		mNeedPayAccountTv= (TextView) findViewById(R.id.need_pay_tv);
		// Amounts are shown by plain double concatenation, so 120.5 is shown as "120.5元".
		mNeedPayAccountTv.setText(needPayAccount+"元");
		
		mSelectCardLayout= (RelativeLayout) findViewById(R.id.select_card_layout);
		mSelectCardLayout.setOnClickListener(this);
		
		mCardTv= (TextView) findViewById(R.id.replenishment_card_tv);
		
		mWaitingPayAccuntTv= (TextView) findViewById(R.id.waiting_pay_tv);
		// The waiting amount starts equal to the full amount owed, so submitting without picking a
		// card sends the whole sum as "pay".
		mWaitingPayAccuntTv.setText(needPayAccount+"元");
		
		mPayGOLayout= (RelativeLayout) findViewById(R.id.pay_go_layout);
		mPayGOLayout.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();
		switch (v.getId()) {
		
		case R.id.replenishment_back: //返回
			finish();
			break;
			
		case R.id.select_card_layout: //选择余元宝
			intent.setClass(MyOrderReplenishmentActivity.this, MyCardActivity.class);
			// Request code 12 must match the check in onActivityResult, and MyCardActivity must
			// also answer with result code 12 and the extras "cardId" and "cardAccount".
			startActivityForResult(intent, 12);
			break;
		case R.id.pay_go_layout: // 支付
			changeExpert("1"); 
			break;

		default:
			break;
		}

	}

	@Override
	//卡退出返回
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other pair of codes, such as a cancelled card pick, leaves the earlier split and the
		// texts untouched.
		if(requestCode==12&&resultCode==12){
			cardIdStr = data.getStringExtra("cardId");
			cardAccountStr = data.getStringExtra("cardAccount");
			System.out.println("=========cradAccount===12====="+cardAccountStr);
	        mCardTv.setText(cardAccountStr+"元");
	        
	        //对钱数进行计算获取结果
	        needPayAccount=Double.parseDouble(mNeedPayAccountTv.getText().toString().replace("元", ""));  //需要支付的钱数
	        // The owed amount is taken from the view text rather than the field, which is why the
	        // "元" suffix is removed before parsing.
	        cardAccount=Double.parseDouble(cardAccountStr); //卡上的钱数
	        
	        // Example: owed 100 with card 30 gives cardUseAccount 30 and a remainder of 100 minus
	        // 30 through AmountUtil.subtract with scale 2; owed 100 with card 150 gives
	        // cardUseAccount 100 and a remainder of 0.
	        if(cardAccount>=needPayAccount){  //如果宝卡上的钱够用，只需要需要的钱数
	        	cardUseAccount = needPayAccount;
	        	watingPayAcount =0;
	        }else if(cardAccount<needPayAccount){ //否则即则需要的钱数减去卡上的钱数
	        	cardUseAccount = cardAccount;
	        	watingPayAcount =AmountUtil.subtract(needPayAccount, cardAccount, 2);
	        }
	        
	        // changeExpert later reads this text as the amount still to pay.
	        mWaitingPayAccuntTv.setText(watingPayAcount+"元");
	        
		}
	}

	
	/**
	 * @Metho: changeExpert
	 * @Description: 1：专家退款2：专家更换受理专家成功后进行的执行的方法接口
	 * @param resultType
	 */
	private void changeExpert(String resultType){
		// Read from the view instead of the field, and made final so the callback below can parse
		// it again.
		final String watingPayAcountStr = mWaitingPayAccuntTv.getText().toString().replace("元", ""); 
		Log.i("--------error----", mExpertChangeGid);
		JSONObject obj = new JSONObject(); 
		String params = null;
		try {
			obj.put("expert_exchange_gid", mExpertChangeGid);
			obj.put("result_type", resultType);
			obj.put("pay", watingPayAcountStr);
			obj.put("deed_gid", cardIdStr);
			obj.put("deed_pay", String.valueOf(cardUseAccount));
			// The JSON is Base64-encoded here, and Uri.encode below escapes the '+', '/' and '='
			// characters that Base64 can produce, so the value survives as a query parameter.
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		// A zero cache expiry keeps the xUtils HTTP cache from answering this GET with an earlier
		// response.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getChangeExpert+"?params="+Uri.encode(params),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(MyOrderReplenishmentActivity.this, "网络不给力啊！", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						watingPayAcount=Double.parseDouble(watingPayAcountStr);
						String result = arg0.result;
						LogUtils.e("返回stirng值：changeExpert》》》" + result);
						try {
							JSONObject obj = new JSONObject(result);
							// Only code "200" leads anywhere; other codes do nothing, and a
							// missing key throws JSONException, which is caught below.
							if (obj.getString("code").equals("200")) {
								if(watingPayAcount>0){
									//需要跳转到下一单进行支付的地方
									String newOrderCode= obj.getString("new_order_code").toString();
								    // The new order code goes into the shared cache under
								    // "orderCode", and PayActivity is started with no extras.
								    SharePCache.saveStringCach("orderCode", newOrderCode);
									
									Intent intent = new Intent(MyOrderReplenishmentActivity.this,PayActivity.class);
									startActivity(intent);
								}else{
									Toast.makeText(MyOrderReplenishmentActivity.this, "订单已经处理", Toast.LENGTH_LONG).show();
									Intent intent = new Intent(MyOrderReplenishmentActivity.this,MainActivity.class);
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	

	
	/**
	 * @Metho: changeExpertRefund
	 * @Description: 发送专家退款请求
	 */
	private void changeExpertRefund(String requestGid){
		Log.i("--------error----", msgGid);
		// Sends only "request_gid", encoded the same way as in changeExpert; the reply is just
		// logged and parsed, and a failure is ignored.
		JSONObject obj = new JSONObject(); 
		String params = null;
		try {
			obj.put("request_gid", requestGid);
			params = new String(Base64Coder.encode(obj.toString().getBytes()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getMsgDetailRefund+"?params="+Uri.encode(params),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						LogUtils.e("返回stirng值：changeExpertRefund》》》" + result);
						try {
							JSONObject obj = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
}
