/*
 * Describes one message record as twelve String properties with a plain getter and setter each,
 * covering sender, recipient, title, body, classification and read flag. Values are stored and
 * returned unchanged and are null until set. No equals or hashCode is declared, so identity
 * decides equality.
 */
package com.braviro.radida.bean;

public class MsgSystemBean {
    private String msgCreateTime;
    private String msgClassId;
    private String msgUserGid;//接受消息的用户id
    private String msgTitle;//推送标题
    /**
     * The result type, class id and read flag are opaque strings here; nothing in this class maps
     * them to fixed values, so code testing them must agree with whatever produced them.
     */
    private String msgResultType;
    private String msgDetail;
    private String msgRemark;
    private String msgOriginatorName;

    private String msgOriginatorGid;//消息发起人的id
    private String msgGid;//消息id
    private String mExpertExchangeGid;
    /**
     * msgIsRead is text, not a boolean, so a check must compare its content; null only means the
     * setter was never called.
     */
    private String msgIsRead;

    public String getMsgIsRead() {
        return msgIsRead;
    }

    public void setMsgIsRead(String msgIsRead) {
        this.msgIsRead = msgIsRead;
    }

    /**
     * These accessor names keep the field's lowercase m right after get and set; renaming the
     * field without these, or the reverse, changes the property name that JavaBeans-style
     * reflection derives from the accessors.
     */
    public String getmExpertExchangeGid() {
        return mExpertExchangeGid;
    }

    public void setmExpertExchangeGid(String mExpertExchangeGid) {
        this.mExpertExchangeGid = mExpertExchangeGid;
    }

    public String getMsgOriginatorGid() {
        return msgOriginatorGid;
    }

    public void setMsgOriginatorGid(String msgOriginatorGid) {
        this.msgOriginatorGid = msgOriginatorGid;
    }

    public String getMsgGid() {
        return msgGid;
    }

    public void setMsgGid(String msgGid) {
        this.msgGid = msgGid;
    }

    public String getMsgOriginatorName() {
        return msgOriginatorName;
    }

    public void setMsgOriginatorName(String msgOriginatorName) {
        this.msgOriginatorName = msgOriginatorName;
    }

    public String getMsgCreateTime() {
        return msgCreateTime;
    }

    public void setMsgCreateTime(String msgCreateTime) {
        this.msgCreateTime = msgCreateTime;
    }

    public String getMsgClassId() {
        return msgClassId;
    }

    public void setMsgClassId(String msgClassId) {
        this.msgClassId = msgClassId;
    }

    public String getMsgUserGid() {
        return msgUserGid;
    }

    public void setMsgUserGid(String msgUserGid) {
        this.msgUserGid = msgUserGid;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgResultType() {
        return msgResultType;
    }

    public void setMsgResultType(String msgResultType) {
        this.msgResultType = msgResultType;
    }

    public String getMsgDetail() {
        return msgDetail;
    }

    public void setMsgDetail(String msgDetail) {
        this.msgDetail = msgDetail;
    }

    public String getMsgRemark() {
        return msgRemark;
    }

    public void setMsgRemark(String msgRemark) {
        this.msgRemark = msgRemark;
    }
}
