/*
 * Collects a patient's name, sex, birth date, relation and city, then posts them as Base64-encoded
 * JSON to either add a new patient or edit an existing one. onCreate starts the province/city
 * download before initView; when the response arrives, the single-tab city drop-down is built, and
 * the activity receives the pick through onFilterDone, which turns indices stored in SharePCache
 * into cityId. The intent extra "flag" picks the mode: "1" prefills the form from intent extras
 * and later calls savePatientInfo, and "0" later calls addPatientInfo. The picker dialogs update
 * both the visible TextViews and the fields patientSexStr, patientBrithStr and relationPosition
 * that the request builders read.
 */
package com.braviro.radida.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baiiu.filter.DropDownMenu;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.braviro.radida.adapter.DropMenuAdapter;
import com.braviro.radida.bean.CityBean;
import com.braviro.radida.bean.ProvinceBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.entity.FilterUrl;
import com.braviro.radida.http.Urls;
import com.braviro.radida.parser.Parser;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加、编辑患者界面
 */
public class AddPatientActivity extends Activity implements
		OnFilterDoneListener, View.OnClickListener {

	private ImageView mBackImg;// 返回按钮
	private EditText mNameEt;
	private RelativeLayout mSelectSexLayout;
	private RelativeLayout mSecletBrithLayout;
	private RelativeLayout mSelectRalationLayout;
	private RelativeLayout mSelectCityLayout;
	private TextView mSexTv;
	private TextView mBrithTv;
	private TextView mRelationTv;
	private TextView mCityTv;
	private TextView mSaveTv;
	/**
	 * Picked birth year, month and day as the DatePicker reports them; the month is zero-based,
	 * which is how date() compares it with Time.month.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Display text of the last confirmed or rejected pick, in the year/month/day form shown in
	 * mBrithTv.
	 */
	private StringBuffer sb;
	private Parser parser;
	private Calendar calendar;
	private List<ProvinceBean> mProvinceList;// 省列表
	private List<CityBean> mCityList;// 市列表
	private String flag;// 传递过来的flag，点击编辑为1，点击添加为0

	private String patientNameStr;// 要编辑的患者的姓名
	private String patientSexStr;// 要编辑的患者的性别
	private String patientBrithStr;// 要编辑的患者的生日
	private String patientRelationStr;// 要编辑的患者的关系
	private String patientCityStr;// 要编辑的患者的城市
	/**
	 * Index of the chosen relation, sent as contact_relation_code; index 6 ("其他") is replaced by
	 * 99 before sending.
	 */
	private int relationPosition = 0;
	/**
	 * Server ID of the chosen city; stays null until onFilterDone resolves a real province and
	 * city.
	 */
	private String cityId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_patient);
		// Starts the asynchronous download first; its success callback uses parser, mProvinceList
		// and dropDownMenu, which initView assigns synchronously right after this call.
		getProvinceList();
		initView();
	}

	// 注意，toast，dialog，progressDialog等等，不要用getApplicationContext当作context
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
		parser = new Parser(this);
		mProvinceList = new ArrayList<ProvinceBean>();
		mCityList = new ArrayList<CityBean>();
		mBackImg = (ImageView) findViewById(R.id.add_patient_back);
		mBackImg.setOnClickListener(this);
		mNameEt = (EditText) findViewById(R.id.add_patient_name_et);
		mSelectSexLayout = (RelativeLayout) findViewById(R.id.add_patient_sex_layout);
		mSelectSexLayout.setOnClickListener(this);
		mSecletBrithLayout = (RelativeLayout) findViewById(R.id.add_patient_brith_layout);
		mSecletBrithLayout.setOnClickListener(this);
		mSelectRalationLayout = (RelativeLayout) findViewById(R.id.add_patient_relation_layout);
		mSelectRalationLayout.setOnClickListener(this);
		mSelectCityLayout = (RelativeLayout) findViewById(R.id.add_patient_city_layout);
		mSelectCityLayout.setOnClickListener(this);
		mSexTv = (TextView) findViewById(R.id.add_patient_sex_tv);
		mBrithTv = (TextView) findViewById(R.id.add_patient_brith_tv);
		mRelationTv = (TextView) findViewById(R.id.add_patient_relation_tv);
		mSaveTv = (TextView) findViewById(R.id.add_patient_save);
		mSaveTv.setOnClickListener(this);
		flag = getIntent().getStringExtra("flag");// 获取到传递的编辑，添加信息的标识；

		// Edit mode maps the sex extra "M" and "F" to their labels and anything else to "保密", and
		// keeps only the first 10 characters of the birth extra, so "1990-03-05 00:00:00" becomes
		// "1990-03-05". That value stays in patientBrithStr and is sent unchanged unless a new
		// date is picked.
		if (flag.equals("1")) {// 点击编辑过来的
			patientNameStr = getIntent().getStringExtra("patient_name");// 获取到传递的被编辑的患者的姓名
			// 获取到传递的被编辑的患者的性别
			if (getIntent().getStringExtra("patient_sex").equals("M")) {
				patientSexStr = "男";
			} else if (getIntent().getStringExtra("patient_sex").equals("F")) {
				patientSexStr = "女";
			} else {
				patientSexStr = "保密";
			}
			patientBrithStr = getIntent().getStringExtra("patient_brith")
					.substring(0, 10);// 获取到传递的被编辑的患者的生日,得到XXXX-XX-XX
			patientRelationStr = getIntent().getStringExtra("patient_relation");// 获取到传递的被编辑的患者的关系
			patientCityStr = getIntent().getStringExtra("patient_city");// 获取到传递的被编辑的患者的城市
			mNameEt.setText(patientNameStr);
			mSexTv.setText(patientSexStr);
			mBrithTv.setText(patientBrithStr);
			mRelationTv.setText(patientRelationStr);

		} else { // 点击添加过来的
			// This placeholder is both the menu tab title and the marker judge checks to decide
			// that no city was ever given.
			patientCityStr = "请选择城市";
		}
		dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
	}

	// ----------------------------------------------筛选---------------------------------------------------------
	DropDownMenu dropDownMenu;

	/**
	 * Builds a menu with one tab whose title is patientCityStr, so edit mode shows the patient's
	 * current city. It is called from the province-list success callback, after mProvinceList has
	 * been filled.
	 */
	private void initFilterDropDownView() {
		String[] titleList = new String[] { patientCityStr };
		dropDownMenu.setMenuAdapter(new DropMenuAdapter(this, mProvinceList,
				titleList, this));
	}

	@Override
	public void onFilterDone(int position, String positionTitle,
			String urlValue) {
		// Sets the tab text from the shared FilterUrl singleton rather than from the callback
		// arguments.
		dropDownMenu.setPositionIndicatorText(
				FilterUrl.instance().position,
				FilterUrl.instance().positionTitle);
		// Province index 0 counts as no real choice: a long centered toast appears and the menu
		// stays open. Otherwise the menu closes and both indices are used to look up the city,
		// e.g. provinceIndex 3 and cityIndex 2 select the third city of the fourth province.
		int provinceIndex = SharePCache.loadIntCach("provinceIndex");
		if (provinceIndex == 0) {
			Toast toast = Toast
					.makeText(
							AddPatientActivity.this,
							"\u4e3a\u65b9\u4fbf\u60a8\u7684\u5c31\u8bca\uff0c\u8bf7\u6b63\u786e\u9009\u62e9\u60a8\u6240\u5c5e\u7684\u57ce\u5e02\u548c\u5730\u533a",
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			int cityIndex = SharePCache.loadIntCach("cityIndex");
			dropDownMenu.close();
			ProvinceBean provinceBean = mProvinceList.get(provinceIndex);
			mCityList = provinceBean.getCityBeanList();
			cityId = mCityList.get(cityIndex).getCityId();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the FilterUrl singleton so this screen's selection does not carry over to the
		// next screen that reads it.
		FilterUrl.instance().clear();
	}

	// ----------------------------------------------按钮---------------------------------------------------------
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_patient_back:// 返回
			finish();
			break;
		case R.id.add_patient_save:// 保存
			judge();
			break;
		case R.id.add_patient_sex_layout:// 选择性别
			// Hides the soft keyboard, which may still be open from the name field, before the
			// dialog appears; any view in this window supplies the same window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSexTv.getWindowToken(), 0);
			// Item order fixes the mapping: 0 gives "F", 1 gives "M" and 2 gives "O". The server
			// code goes into patientSexStr and the label into mSexTv.
			final String[] itemStrings = { "女", "男", "保密" };
			new AlertDialog.Builder(AddPatientActivity.this)
					.setTitle("性别")
					.setItems(itemStrings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("patientSexStr", String.valueOf(which));
							if (which == 0) {
								patientSexStr = "F";
								mSexTv.setText("女");
							} else if (which == 1) {
								patientSexStr = "M";
								mSexTv.setText("男");
							} else {
								patientSexStr = "O";
								mSexTv.setText("保密");
							}
						}
					}).create().show();
			break;
		case R.id.add_patient_brith_layout:// 选择生日
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(mSexTv.getWindowToken(), 0);

			date();
			break;
		case R.id.add_patient_relation_layout:// 选择关系
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(mSexTv.getWindowToken(), 0);

			selectRelation();
			break;
		}
	}

	/**
	 * 保存。
	 */
	private void judge() {
		// Checks name, sex, birthday and relation in that order, reading the visible texts and
		// stopping at the first empty one with a toast. This local patientBrithStr hides the field
		// and is used only for that check.
		String nameStr = mNameEt.getText().toString();
		String sexStr = mSexTv.getText().toString();
		String patientBrithStr = mBrithTv.getText().toString();
		String relationStr = mRelationTv.getText().toString();
		if (TextUtils.isEmpty(nameStr)) {
			Toast.makeText(AddPatientActivity.this, "请输入该患者的姓名",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(sexStr)) {
			Toast.makeText(AddPatientActivity.this, "请选择该患者的性别",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(patientBrithStr)) {
			Toast.makeText(AddPatientActivity.this, "请选择该患者的生日",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(relationStr)) {
			Toast.makeText(AddPatientActivity.this, "请选择您与该患者的关系",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Saving is blocked only when no city came in with the intent and none has been picked; in
		// edit mode the passed city name satisfies this check.
		if (patientCityStr.equals("请选择城市") && cityId == null) {
			Toast.makeText(AddPatientActivity.this, "请选择您的城市",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// A flag other than "0" or "1" passes validation but sends nothing.
			if (flag.equals("0")) {
				addPatientInfo();
			} else if (flag.equals("1")) {
				savePatientInfo();
			}
		}

	}

	/**
	 * 选择生日。
	 */
	private void date() {
		// Opens a dialog whose DatePicker starts at the current date.
		calendar = Calendar.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 把布局文件转换为视图对象
		View view = getLayoutInflater().inflate(
				R.layout.date_picker_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		// 设置当前时间
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 把视图对象加入到对话框对象
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		builder.setView(view);
		builder.setTitle("请选择您的出生日期");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, the pick is compared with the current GMT+8 date by year, then
				// month, then day. Both months are zero-based, so a pick with month 5 in the
				// current year is rejected when the current month is 4. A future pick opens
				// showReSelectDialog instead of being stored.
				sb = new StringBuffer();
				sb.append(String.format("%d年%02d月%02d日", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				mYear = datePicker.getYear();
				mMonth = datePicker.getMonth();
				mDay = datePicker.getDayOfMonth();
				System.out.println("====mDateStr==" + patientBrithStr);
				System.out.println("====sb==" + sb);
				Time time = new Time("GMT+8");
				time.setToNow();
				int year = time.year;
				int month = time.month;
				int day = time.monthDay;
				if (mYear > year) {
					showReSelectDialog();
				} else if ((mYear == year) && (mMonth > month)) {
					showReSelectDialog();
				} else if ((mYear == year) && (mMonth == month)
						&& (mDay > day)) {
					showReSelectDialog();
				} else {
					System.out.println("====sb==" + year + month + day);
					// Wire form for contact_birth, for example 1990-03-05, kept only for an accepted
					// date. The edit path loads the same yyyy-MM-dd shape.
					patientBrithStr = String.format("%d-%02d-%02d", mYear, mMonth + 1, mDay);
					// Only an accepted pick reaches the label; after a rejected pick the previous
					// birthday text and patientBrithStr remain.
					mBrithTv.setText(sb);
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * 选择了未来的日期时提示用户重新选择
	 */
	public void showReSelectDialog() {
		// The dialog cannot be dismissed by tapping outside it or pressing back. OK reopens the
		// date picker, and cancel keeps whatever birthday was set before.
		AlertDialog.Builder dialogExit = new AlertDialog.Builder(this);
		dialogExit.setTitle("温馨提示");
		dialogExit.setMessage("您不能选择未来的时间，请重新选择");
		dialogExit.setCancelable(false);
		dialogExit.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				date();
			}
		});
		dialogExit.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		dialogExit.show();
	}

	/**
	 * 选择与患者关系。
	 */
	private void selectRelation() {
		// Array order sets the relation codes 0 to 6, and savePatientInfo maps these same labels
		// back to codes, with "其他" as 99.
		final String[] itemStrings = { "本人", "父母", "配偶", "子女", "亲戚", "朋友",
				"其他" };
		new AlertDialog.Builder(AddPatientActivity.this)
				.setTitle("用户与患者关系:")
				.setItems(itemStrings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("relation", String.valueOf(which));
						// Stores the raw index; the conversion of 6 to 99 happens only when a
						// request is built.
						relationPosition = which;
						if (which == 0) {
							mRelationTv.setText("本人");
						} else if (which == 1) {
							mRelationTv.setText("父母");
						} else if (which == 2) {
							mRelationTv.setText("配偶");
						} else if (which == 3) {
							mRelationTv.setText("子女");
						} else if (which == 4) {
							mRelationTv.setText("亲戚");
						} else if (which == 5) {
							mRelationTv.setText("朋友");
						} else if (which == 6) {
							mRelationTv.setText("其他");
						}
					}
				}).create().show();
	}

	// ----------------------------------------------网络请求--------------------------------------------------------
	/**
	 * 请求省市信息。
	 */
	private void getProvinceList() {
		// Fetches the province/city list with caching turned off (expiry 0). On success the parsed
		// ProvinceBeans are appended to mProvinceList and the menu is built. On failure only a
		// toast is shown, and the menu never gets an adapter.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0); // 不使用缓存
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getCityList,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddPatientActivity.this, "网络不给力啊！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.e("返回省列表：》》》" + result);
						List<ProvinceBean> list = parser.getProvinceList(result);
						LogUtils.e("返回省列表数据：》》》" + list.toString());
						mProvinceList.addAll(list);
						LogUtils.e("返回全国省市列表数据：》》》" + mProvinceList);
						initFilterDropDownView();
					}

				});
	}

	/**
	 * 添加患者。
	 */
	private void addPatientInfo() {
		// Rewrites the field itself, so a second save attempt still sends 99, because 99 no longer
		// matches 6.
		if (relationPosition == 6) {
			relationPosition = 99;
		}
		String nameStr = mNameEt.getText().toString();
		// 将json异步方式发送
		JSONObject obj = new JSONObject();
		String paramsStr = null;// 传递的参数
		try {
			// The stored "uid" links the new patient to the current user.
			obj.put("user_gid", SharePCache.loadStringCach("uid"));
			obj.put("contact_name", nameStr);
			obj.put("contact_sex", patientSexStr);
			obj.put("contact_birth", patientBrithStr);
			obj.put("contact_relation_code", String.valueOf(relationPosition));
			obj.put("city_id", cityId);

			// The JSON text is Base64-encoded and sent as the single form field "params".
			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));// Base64编码后传参

		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		Log.i("Register", params.toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0); // 不使用缓存
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.addPatient, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("success", responseInfo.result);

						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only a response whose "code" is "200" shows a toast and closes the
							// screen. Any other code, an unparsable body or a network failure
							// leaves the form open with no message.
							if (jsonObject.getString("code").toString()
									.equals("200")) {
								Toast.makeText(AddPatientActivity.this,
										"添加成功", Toast.LENGTH_LONG).show();
								finish();
							}
						} catch (Exception e) {
							System.out.print(e.getMessage());
						}

					}

					@Override
					public void onFailure(HttpException e, String arg1) {
					}
				});

	}
	/**
	 * 编辑患者。
	 */
	private void savePatientInfo() {
		// Sex and relation codes are rebuilt from the visible labels, because the fields may hold
		// either a prefilled label or a code set by a dialog.
		String patientId = getIntent().getStringExtra("patient_id");
		String nameStr = mNameEt.getText().toString();
		String patientSexStr = mSexTv.getText().toString();
		String relationStr = mRelationTv.getText().toString();
		String sexStr;
		if (patientSexStr.equals("女")) {
			sexStr = "F";
		} else if (patientSexStr.equals("男")) {
			sexStr = "M";
		} else {
			sexStr = "O";
		}
		// Maps each label back to its code; a label matching none of them leaves relationPosition
		// at its previous value.
		if (relationStr.equals("本人")) {
			relationPosition = 0;
		} else if (relationStr.equals("父母")) {
			relationPosition = 1;
		} else if (relationStr.equals("配偶")) {
			relationPosition = 2;
		} else if (relationStr.equals("子女")) {
			relationPosition = 3;
		} else if (relationStr.equals("亲戚")) {
			relationPosition = 4;
		} else if (relationStr.equals("朋友")) {
			relationPosition = 5;
		} else if (relationStr.equals("其他")) {
			relationPosition = 99;
		}
		// 将json异步方式发送
		JSONObject obj = new JSONObject();
		String paramsStr = null;// 传递的参数
		try {
			// contact_gid names the record being edited. The birth value is the prefilled
			// yyyy-MM-dd string or a newly accepted pick.
			obj.put("contact_gid", patientId);
			obj.put("contact_name", nameStr);
			obj.put("contact_sex", sexStr);
			obj.put("contact_birth", patientBrithStr);
			obj.put("contact_relation_code", String.valueOf(relationPosition));
			obj.put("city_id", cityId);

			paramsStr = new String(Base64Coder.encode(obj.toString().getBytes()));// Base64编码后传参

		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("params", paramsStr);
		Log.i("Register", params.toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0); // 不使用缓存
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.editPatient, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("success", responseInfo.result);

						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("code").toString()
									.equals("200")) {
								Toast.makeText(AddPatientActivity.this,
										"保存成功", Toast.LENGTH_LONG).show();
								finish();
							}
						} catch (Exception e) {
							System.out.print(e.getMessage());
						}

					}

					@Override
					public void onFailure(HttpException e, String arg1) {
					}
				});

	}
}
