/*
 * Holds every request address the app uses as static strings, each built once during class
 * initialization. host() lets a JVM property redirect an absolute address to another server while
 * keeping its path. index and path go through it, and most endpoint fields append onto those two
 * bases, so they follow the override too. Fields are computed in declaration order, so the bases
 * must come before the fields that use them. Setting the property after the class loads changes
 * nothing, and reassigning a base later leaves the endpoints already built unchanged.
 */
package com.braviro.radida.http;

public class Urls {
	/** With the JVM property radida.server set (e.g. http://127.0.0.1:PORT), replaces the scheme and host of url with it. */
	public static String host(String url) {
		// The property is read on every call, but callers here run only during static
		// initialization, so its value at class-load time decides all fields.
		String s = System.getProperty("radida.server");
		// With no property or an empty one, url comes back unchanged.
		if (s == null || s.isEmpty()) return url;
		int i = url.indexOf('/', url.indexOf("://") + 3);
		return s.replaceAll("/+$", "") + (i < 0 ? "" : url.substring(i));
	}
	/*请求地址*/
	public static String weixinAppId = "WEIXIN_APP_ID_PLACEHOLDER";//微信appid
	public static String index = host("https://api.clinic.example/pacs");
	public static String path = host("https://api.clinic.example/xiaorui");
	/**
	 * Ends with an open query parameter, so callers append the study id directly.
	 */
	public static String isHasMedia = host("https://api.clinic.example/pacs/open/lk/GetDicomlistCount?study_gid=");
	
	//微信公众号
	public static String dicomServer = "YXBpcy5yYWRpZGEuY29t";
	/**
	 * Ends with "uid=", so a uid value is appended, followed by link.
	 */
	public static String wxPath = host("http://wechat.clinic.example/qrcode?layout=image&uid=");
	/**
	 * Begins with "&" to continue the query after the uid. dicomServer is inserted as is and is
	 * not passed through host.
	 */
	public static String link = "&ds=rest&serverAddr="+dicomServer+"&vendorCode=acmevendor&code=b";

	//app
	public static String getAppInfo = path + "/user/get_app_info";
	public static String submitVideoNum = path+"/video/send_pid";
	public static String getMsgCode = path + "/message/get_msg_code";
	public static String submitRegister = path + "/user/patient/register";
	public static String submitLogin = path + "/patient/login";
	public static String changePwd = path + "/user/update_password";
	public static String forgetPwd = path + "/user/update_password_after_forgot";
	public static String changePhone = path + "/user/update_phone";
	public static String exitLogin = path + "/patient/logout";
	public static String changeUserInfo = path + "/user/sup_info";
	public static String getQueueInfo = path + "/queue";
	public static String getBanner = path + "/expert/banner";

	public static String getMsgListNotRead = path + "/message/unread_count";
	public static String getMsgList = path + "/message/query";
	public static String getMsgListDetail = path + "/message/query_info";
	public static String getOrderUploadImg = path + "/diag/get_attach_bypat";
    public static String getMsgDetailIsread = path + "/message/isread";
    public static String getMsgDetailRefund = path + "/sign/refund";
    public static String getChangeExpert = path + "/expert/change_expert";
	public static String getUserInfo = path + "/user/get_patient_info";
	public static String getExpertList = path + "/expert/query_expert";
	/**
	 * Standalone page address, redirected on its own by host rather than through path.
	 */
	public static String shareUrl = host("https://app.clinic.example/myCard/expert.html");
	public static String getDepartmentList = path + "/general/all_specialty_list";
	public static String getExpertFollow = path + "/expert/follow";
	public static String getExpertDetail = path + "/expert/get";
	public static String addCollect = path + "/my/collect/add";
	public static String getCollectStatus = path + "/expert/get_collect";
	public static String deleteAllCollect = path + "/my/collect/all_delete";
	public static String deleteCollect = path + "/my/collect/delete";
	public static String getCityList = path + "/general/all_city_list";
	public static String getFavourStatus = path + "/expert/get_favour";
	public static String cancelFavour = path + "/expert/cancel_favour";
	public static String submitFavour = path + "/expert/favour";
	public static String getCommentList = path + "/expert/query_assess";
	public static String updateHeadPhoto = path + "/user/update_patient_head_img";
	public static String getPatientList = path + "/my/contact/query";
	public static String addPatient = path + "/my/contact/add";
	public static String deletePatient = path + "/my/contact/delete";
	public static String editPatient = path + "/my/contact/edit";
	public static String getWeixinImg = path + "/qrcode";
	public static String getCollectList = path + "/my/collect/query";
	public static String getOrderList = path + "/my/order/query_list";//获取普通订单列表
	public static String getInternalOrderList = path + "/innerExpert/patient/query_list";//内部专家入口订单列表
	public static String getInternalOrderDetail = path+ "/innerExpert/query_detail";//内部专家入口订单详情
	public static String getDicomStudyGid = path + "/innerExpert/get_study";//内部专家入口获取dicom_study_gid的值
	public static String getOrderInfo = path + "/my/order/query_info";//获取普通订单详情
	public static String getReportInfo = path + "/my/order/get_report";
	public static String getReportPriviewH5 = host("https://app.clinic.example/report/index.html"); 
	public static String addExtras = path + "/diag/submit_attach_bypat";//普通订单添加附件
	public static String internalAddExtras = path + "/innerExpert/submit_refRequest_attach";//内部专家入口添加附件
	public static String commitExpert = path + "/expert/comment";
	public static String getCardList = path + "/my/deed/query";
	public static String submitFeedBack = path + "/general/feedback";
	public static String addOrder = path + "/expert/add_order";
	public static String getAssistInfo = path + "/expert/get_diag_expert";
	public static String isAssist = path + "/expert/is_diag_expert";
	public static String alipayGetSign = path + "/sign/get";
	public static String wxGetSign = path + "/wxpay/get_payInfo";
	//pacs
    public static String getMyCaseList = index + "/open/app/study/getByTel";
	public static String getMyCaseDetail = index + "/open/app/study/detail";
	public static String getMyCaseReport = index + "/open/app/report/review";
	public static String accreditToExpert = index + "/open/app/study/accredit";
}
