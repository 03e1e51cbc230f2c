/*
 * Turns reply strings into beans for the list screens. Each public method supplies an anonymous
 * Rows subclass that maps one row object to one bean, and Rows.parse runs it over every element.
 * Fields are read with optString, so a missing or null field becomes "" and never fails a row.
 * Only structural problems, such as a missing array or a non-object element, throw.
 */
package com.braviro.radida.parser;

import android.content.Context;

import com.braviro.radida.bean.BannerListBean;
import com.braviro.radida.bean.CityBean;
import com.braviro.radida.bean.CommentBean;
import com.braviro.radida.bean.DepartmentBean;
import com.braviro.radida.bean.ExpertListBean;
import com.braviro.radida.bean.MsgSystemBean;
import com.braviro.radida.bean.MyCardBean;
import com.braviro.radida.bean.MyCaseBean;
import com.braviro.radida.bean.MyInternalOrderBean;
import com.braviro.radida.bean.MyOrderBean;
import com.braviro.radida.bean.MyPatientBean;
import com.braviro.radida.bean.ProvinceBean;
import com.braviro.radida.bean.UpLoadImg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// Every list is the top-level "data" array of objects (getUploadImg: "data" object with arrays "extras", "extras_thumb"); any fault gives an empty result.
public class Parser {

	private Context context;

	public Parser(Context context) {
		this.context = context;
	}

	// Reads one bean per object of "data".
	private abstract static class Rows<T> {
		/**
		 * Maps one row object to its bean. A JSONException thrown here ends the whole parse.
		 */
		abstract T row(JSONObject o) throws JSONException;

		/**
		 * All or nothing: a fault in row 5 of 10 discards the 4 rows already read, so a caller
		 * never sees a partial list.
		 */
		List<T> parse(String result) {
			List<T> list = new ArrayList<T>();
			try {
				// getJSONArray throws when "data" is absent or not an array, so a reply such as
				// {"code":"201"} gives an empty list.
				JSONArray arr = new JSONObject(result).getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					// getJSONObject throws for a null or non-object element, which fails the whole
					// parse.
					list.add(row(arr.getJSONObject(i)));
				}
			} catch (Exception e) {
				list.clear();
			}
			return list;
		}
	}

	/**
	 * Banner rows carry only the image path, read from banner_img.
	 */
	public List<BannerListBean> getBannerList(String result) {
		return new Rows<BannerListBean>() {
			@Override
			BannerListBean row(JSONObject o) throws JSONException {
				BannerListBean b = new BannerListBean();
				b.setBannerImg(o.optString("banner_img"));
				return b;
			}
		}.parse(result);
	}

	public List<ExpertListBean> getExpertList(String result) {
		return new Rows<ExpertListBean>() {
			@Override
			ExpertListBean row(JSONObject o) throws JSONException {
				ExpertListBean b = new ExpertListBean();
				b.setExpertId(o.optString("doctor_gid"));
				b.setExpertName(o.optString("doctor_real_name"));
				b.setExpertHeadImg(o.optString("doctor_head_img"));
				b.setExpertHospital(o.optString("doctor_ins_name"));
				b.setExpertInsGid(o.optString("doctor_ins_gid"));
				b.setExpertDepartment(o.optString("doctor_department_name"));
				b.setExpertDepartmentId(o.optString("doctor_department_gid"));
				b.setExpertLevel(o.optString("doctor_title_name"));
				// doctor_title_name feeds both level and title, so the two always hold the same
				// text.
				b.setExpertTitle(o.optString("doctor_title_name"));
				b.setExpertSpecialty(o.optString("doctor_field"));
				b.setExpertDescription(o.optString("doctor_description"));
				b.setExpertFollow(o.optString("doctor_follow"));
				b.setExpertFavour(o.optString("doctor_favour"));
				// Prices stay as the server's strings: doctor_image_text_price is the chat price
				// and doctor_image_text_video_price the video price.
				b.setExpertChatPrice(o.optString("doctor_image_text_price"));
				b.setExpertVideoPrice(o.optString("doctor_image_text_video_price"));
				return b;
			}
		}.parse(result);
	}

	public List<ProvinceBean> getProvinceList(String result) {
		return new Rows<ProvinceBean>() {
			@Override
			ProvinceBean row(JSONObject o) throws JSONException {
				ProvinceBean b = new ProvinceBean();
				b.setProvinceId(o.optString("province_id"));
				b.setProvinceName(o.optString("province_name"));
				// optJSONArray gives null when "cities" is absent or not an array. The null check
				// in the loop condition then yields a province with no cities instead of a
				// failure.
				JSONArray cities = o.optJSONArray("cities");
				for (int j = 0; cities != null && j < cities.length(); j++) {
					// A non-object entry in cities throws, and through Rows.parse that empties the
					// whole province list.
					JSONObject c = cities.getJSONObject(j);
					CityBean city = new CityBean();
					city.setCityId(c.optString("city_id"));
					city.setCityName(c.optString("city_name"));
					// Appends to the bean's own list, which starts empty for each new
					// ProvinceBean.
					b.getCityBeanList().add(city);
				}
				return b;
			}
		}.parse(result);
	}

	public List<DepartmentBean> getDepartmentList(String result) {
		return new Rows<DepartmentBean>() {
			@Override
			DepartmentBean row(JSONObject o) throws JSONException {
				DepartmentBean b = new DepartmentBean();
				// Departments come from the specialty_gid and specialty_name keys.
				b.setDepartmentId(o.optString("specialty_gid"));
				b.setDepartmentName(o.optString("specialty_name"));
				return b;
			}
		}.parse(result);
	}

	public List<CommentBean> getCommentList(String result) {
		return new Rows<CommentBean>() {
			@Override
			CommentBean row(JSONObject o) throws JSONException {
				CommentBean b = new CommentBean();
				b.setCommentName(o.optString("real_name"));
				b.setCommentContent(o.optString("content"));
				// Score and time stay exactly as sent; no number or date parsing happens here.
				b.setCommentScore(o.optString("score"));
				b.setCommentTime(o.optString("time"));
				return b;
			}
		}.parse(result);
	}

	public List<MyCardBean> getCardList(String result) {
		return new Rows<MyCardBean>() {
			@Override
			MyCardBean row(JSONObject o) throws JSONException {
				MyCardBean b = new MyCardBean();
				// The card amount is read from deed_money and kept as text.
				b.setCardId(o.optString("deed_gid"));
				b.setCardSum(o.optString("deed_money"));
				b.setCardIssuer(o.optString("deed_issuer"));
				b.setCardStartTime(o.optString("start_time"));
				b.setCardEndTime(o.optString("end_time"));
				return b;
			}
		}.parse(result);
	}

	public List<MyPatientBean> getPatientList(String result) {
		return new Rows<MyPatientBean>() {
			@Override
			MyPatientBean row(JSONObject o) throws JSONException {
				MyPatientBean b = new MyPatientBean();
				// The contact_* keys fill the patient fields. city_name is read as a flat field of
				// the row, not from a nested city object.
				b.setPatientId(o.optString("contact_gid"));
				b.setPatientName(o.optString("contact_name"));
				b.setPatientSex(o.optString("contact_sex"));
				b.setPatientBrith(o.optString("contact_birth"));
				b.setPatientRalation(o.optString("contact_relation"));
				b.setPatientCity(o.optString("city_name"));
				return b;
			}
		}.parse(result);
	}

	public List<MyOrderBean> getOrderList(String result) {
		return new Rows<MyOrderBean>() {
			@Override
			MyOrderBean row(JSONObject o) throws JSONException {
				MyOrderBean b = new MyOrderBean();
				b.setOrderId(o.optString("order_gid"));
				b.setOrderCode(o.optString("order_code"));
				// price_type becomes the order type.
				b.setOrderType(o.optString("price_type"));
				b.setOrderStatus(o.optString("order_status"));
				b.setOrderPatientName(o.optString("contact_real_name"));
				b.setOrderExpertName(o.optString("doctor_real_name"));
				// diag_doctor_real_name fills the assist name, separate from doctor_real_name
				// above.
				b.setOrderAssistName(o.optString("diag_doctor_real_name"));
				b.setOrderPayTime(o.optString("pay_time"));
				return b;
			}
		}.parse(result);
	}

	public List<MyInternalOrderBean> getInternalOrderList(String result) {
		return new Rows<MyInternalOrderBean>() {
			@Override
			MyInternalOrderBean row(JSONObject o) throws JSONException {
				MyInternalOrderBean b = new MyInternalOrderBean();
				// The case id comes from refRequest_gid here, whereas getMyCaseList takes it from
				// part_gid.
				b.setCaseGid(o.optString("refRequest_gid"));
				b.setStudyGid(o.optString("study_gid"));
				b.setModalityName(o.optString("modality_name"));
				b.setPartName(o.optString("part_name"));
				b.setStudyTime(o.optString("study_time"));
				b.setPatientName(o.optString("pat_name"));
				b.setExpertName(o.optString("expert_name"));
				b.setAssistUserName(o.optString("assist_user_name"));
				b.setAssistTime(o.optString("assist_time"));
				return b;
			}
		}.parse(result);
	}

	public List<MsgSystemBean> getMsgSystemList(String result) {
		return new Rows<MsgSystemBean>() {
			@Override
			MsgSystemBean row(JSONObject o) throws JSONException {
				MsgSystemBean b = new MsgSystemBean();
				b.setMsgGid(o.optString("message_gid"));
				b.setMsgClassId(o.optString("msg_type"));
				b.setMsgUserGid(o.optString("user_gid"));
				b.setMsgTitle(o.optString("title"));
				b.setMsgCreateTime(o.optString("time"));
				b.setMsgDetail(o.optString("detail"));
				b.setMsgResultType(o.optString("result_type"));
				b.setmExpertExchangeGid(o.optString("expert_exchange_gid"));
				b.setMsgRemark(o.optString("remark"));
				b.setMsgOriginatorName(o.optString("originator_name"));
				b.setMsgOriginatorGid(o.optString("originator_gid"));
				// is_read stays as the raw string from the reply; no boolean conversion happens
				// here.
				b.setMsgIsRead(o.optString("is_read"));
				return b;
			}
		}.parse(result);
	}

	public List<MyCaseBean> getMyCaseList(String result) {
		return new Rows<MyCaseBean>() {
			@Override
			MyCaseBean row(JSONObject o) throws JSONException {
				MyCaseBean b = new MyCaseBean();
				// The case id comes from part_gid and the study id from study_gid, the same two
				// keys the case detail requests send.
				b.setCaseGid(o.optString("part_gid"));
				b.setStudyGid(o.optString("study_gid"));
				b.setHospitalName(o.optString("ins_name"));
				b.setPatientName(o.optString("pat_name"));
				// pat_sex is kept as the raw value; FragmentMyCaseContent turns the same kind of
				// value into text only at display time.
				b.setPatientSex(o.optString("pat_sex"));
				b.setModitidyType(o.optString("modality_name"));
				b.setModitidyPart(o.optString("part_name"));
				b.setModitidyTime(o.optString("study_time"));
				return b;
			}
		}.parse(result);
	}

	public UpLoadImg getUploadImg(String result) {
		UpLoadImg img = new UpLoadImg();
		try {
			// Unlike Rows.parse, "data" must be an object here, holding the two string arrays.
			JSONObject o = new JSONObject(result).getJSONObject("data");
			JSONArray extras = o.getJSONArray("extras");
			JSONArray thumbs = o.getJSONArray("extras_thumb");
			// Pairs stop at the shorter array, so 3 images and 2 thumbs give 2 entries in each
			// list, keeping the indexes aligned.
			for (int i = 0; i < extras.length() && i < thumbs.length(); i++) {
				img.getExtras().add(extras.getString(i));
				img.getExtras_thumb().add(thumbs.getString(i));
			}
		} catch (Exception e) {
			// Clearing both lists also drops pairs added before the fault, so the result is all or
			// nothing, as in Rows.parse.
			img.getExtras().clear();
			img.getExtras_thumb().clear();
		}
		return img;
	}
}
