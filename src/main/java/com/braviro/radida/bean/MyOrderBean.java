/*
 * Represents one customer order through its whole life as thirty-five String properties with a
 * plain getter and setter each. The fields cover payment, assistant and expert assignment, report
 * and video times, quality check, result review, refund request and end. Every timestamp, amount
 * and status is stored as text exactly as set. Nothing here orders the timestamps, checks that a
 * refund follows a payment or keeps the status in line with which times are filled. An unset field
 * reads as null, and no other member records whether a stage was reached. No constructor, equals
 * or hashCode is declared, so only the implicit no-argument constructor exists and equality is by
 * identity.
 */
package com.braviro.radida.bean;

public class MyOrderBean {

    /**
     * orderAmount is text, so arithmetic needs parsing first, and string comparison misorders
     * amounts: "100.00" sorts before "9.50".
     */
    private String orderAmount;
    /**
     * The refund request is spread over a reason, a time and a requesting user id, each set
     * separately; setting one leaves the other two untouched, so an incomplete refund record is
     * possible if a caller sets only some.
     */
    private String orderApplyRefundReason;
    private String orderApplyRefundTime;
    private String orderApplyRefundUserId;
    private String orderAssistId;
    private String orderAssistName;
    /**
     * orderCardId is a plain string; no member here resolves it to a card or checks that it
     * matches one.
     */
    private String orderCardId;
    private String orderCode;
    private String orderCommentId;
    private String orderEndReason;
    private String orderEndTime;
    private String orderExpertId;
    private String orderExpertName;
    /**
     * Refusals are recorded in three separate reason-and-time pairs, for the expert, the quality
     * check and the result review, so code showing a refusal must read the pair for the stage it
     * cares about.
     */
    private String orderExpertRefuseReason;
    private String orderExpertRefuseTime;
    private String orderExpertReportTime;
    private String orderExpertVideoTime;
    private String orderFinishTime;
    /**
     * orderId and orderCode are distinct fields; neither setter derives or checks the other.
     */
    private String orderId;
    private String orderPatientId;
    private String orderPatientName;
    private String orderPayTime;
    private String orderQcFinishTime;
    private String orderQcRefuseReason;
    private String orderQcRefuseTime;
    private String orderRefundTime;
    private String orderRequestCreateTime;
    /**
     * orderRequestStatus and orderStatus are independent status strings; updating one leaves the
     * other as it was, so code reading both sees exactly what each setter last stored.
     */
    private String orderRequestStatus;
    private String orderResultRefuseReason;
    private String orderResultRefuseTime;
    private String orderResultTime;
    private String orderStatus;//订单的状态
    /**
     * orderType has no fixed set of values in this class; code that branches on it must match the
     * strings used by whatever populates it.
     */
    private String orderType;
    private String orderUploadTime;
    /**
     * userId is kept apart from orderPatientId and orderApplyRefundUserId; none of the three
     * setters fills the others, so the owner, patient and refund requester may differ.
     */
    private String userId;




    /**
     * Each getter returns the stored reference as is and each setter replaces it without checks,
     * so callers can still tell an empty string apart from null.
     */
    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderApplyRefundReason() {
        return orderApplyRefundReason;
    }

    public void setOrderApplyRefundReason(String orderApplyRefundReason) {
        this.orderApplyRefundReason = orderApplyRefundReason;
    }

    public String getOrderApplyRefundTime() {
        return orderApplyRefundTime;
    }

    public void setOrderApplyRefundTime(String orderApplyRefundTime) {
        this.orderApplyRefundTime = orderApplyRefundTime;
    }

    public String getOrderApplyRefundUserId() {
        return orderApplyRefundUserId;
    }

    public void setOrderApplyRefundUserId(String orderApplyRefundUserId) {
        this.orderApplyRefundUserId = orderApplyRefundUserId;
    }

    public String getOrderAssistId() {
        return orderAssistId;
    }

    public void setOrderAssistId(String orderAssistId) {
        this.orderAssistId = orderAssistId;
    }

    public String getOrderAssistName() {
        return orderAssistName;
    }

    public void setOrderAssistName(String orderAssistName) {
        this.orderAssistName = orderAssistName;
    }

    public String getOrderCardId() {
        return orderCardId;
    }

    public void setOrderCardId(String orderCardId) {
        this.orderCardId = orderCardId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderCommentId() {
        return orderCommentId;
    }

    public void setOrderCommentId(String orderCommentId) {
        this.orderCommentId = orderCommentId;
    }

    public String getOrderEndReason() {
        return orderEndReason;
    }

    public void setOrderEndReason(String orderEndReason) {
        this.orderEndReason = orderEndReason;
    }

    public String getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(String orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public String getOrderExpertId() {
        return orderExpertId;
    }

    public void setOrderExpertId(String orderExpertId) {
        this.orderExpertId = orderExpertId;
    }

    public String getOrderExpertName() {
        return orderExpertName;
    }

    public void setOrderExpertName(String orderExpertName) {
        this.orderExpertName = orderExpertName;
    }

    public String getOrderExpertRefuseReason() {
        return orderExpertRefuseReason;
    }

    public void setOrderExpertRefuseReason(String orderExpertRefuseReason) {
        this.orderExpertRefuseReason = orderExpertRefuseReason;
    }

    public String getOrderExpertRefuseTime() {
        return orderExpertRefuseTime;
    }

    public void setOrderExpertRefuseTime(String orderExpertRefuseTime) {
        this.orderExpertRefuseTime = orderExpertRefuseTime;
    }

    public String getOrderExpertReportTime() {
        return orderExpertReportTime;
    }

    public void setOrderExpertReportTime(String orderExpertReportTime) {
        this.orderExpertReportTime = orderExpertReportTime;
    }

    public String getOrderExpertVideoTime() {
        return orderExpertVideoTime;
    }

    public void setOrderExpertVideoTime(String orderExpertVideoTime) {
        this.orderExpertVideoTime = orderExpertVideoTime;
    }

    public String getOrderFinishTime() {
        return orderFinishTime;
    }

    public void setOrderFinishTime(String orderFinishTime) {
        this.orderFinishTime = orderFinishTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderPatientId() {
        return orderPatientId;
    }

    public void setOrderPatientId(String orderPatientId) {
        this.orderPatientId = orderPatientId;
    }

    public String getOrderPatientName() {
        return orderPatientName;
    }

    public void setOrderPatientName(String orderPatientName) {
        this.orderPatientName = orderPatientName;
    }

    public String getOrderPayTime() {
        return orderPayTime;
    }

    public void setOrderPayTime(String orderPayTime) {
        this.orderPayTime = orderPayTime;
    }

    public String getOrderQcFinishTime() {
        return orderQcFinishTime;
    }

    public void setOrderQcFinishTime(String orderQcFinishTime) {
        this.orderQcFinishTime = orderQcFinishTime;
    }

    public String getOrderQcRefuseReason() {
        return orderQcRefuseReason;
    }

    public void setOrderQcRefuseReason(String orderQcRefuseReason) {
        this.orderQcRefuseReason = orderQcRefuseReason;
    }

    public String getOrderQcRefuseTime() {
        return orderQcRefuseTime;
    }

    public void setOrderQcRefuseTime(String orderQcRefuseTime) {
        this.orderQcRefuseTime = orderQcRefuseTime;
    }

    public String getOrderRefundTime() {
        return orderRefundTime;
    }

    public void setOrderRefundTime(String orderRefundTime) {
        this.orderRefundTime = orderRefundTime;
    }

    public String getOrderRequestCreateTime() {
        return orderRequestCreateTime;
    }

    public void setOrderRequestCreateTime(String orderRequestCreateTime) {
        this.orderRequestCreateTime = orderRequestCreateTime;
    }

    public String getOrderRequestStatus() {
        return orderRequestStatus;
    }

    public void setOrderRequestStatus(String orderRequestStatus) {
        this.orderRequestStatus = orderRequestStatus;
    }

    public String getOrderResultRefuseReason() {
        return orderResultRefuseReason;
    }

    public void setOrderResultRefuseReason(String orderResultRefuseReason) {
        this.orderResultRefuseReason = orderResultRefuseReason;
    }

    public String getOrderResultRefuseTime() {
        return orderResultRefuseTime;
    }

    public void setOrderResultRefuseTime(String orderResultRefuseTime) {
        this.orderResultRefuseTime = orderResultRefuseTime;
    }

    public String getOrderResultTime() {
        return orderResultTime;
    }

    public void setOrderResultTime(String orderResultTime) {
        this.orderResultTime = orderResultTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderUploadTime() {
        return orderUploadTime;
    }

    public void setOrderUploadTime(String orderUploadTime) {
        this.orderUploadTime = orderUploadTime;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * setUserId accepts null like every other setter here, which puts the value back to its unset
     * state.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
