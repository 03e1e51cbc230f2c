/*
 * Holds four unread-message counts as Strings with a getter and setter each. The total is stored,
 * not computed, so it matches the sum of the other three only if whoever sets it makes it so:
 * counts "2", "1" and "0" give no "3" unless setTotalMsgCount("3") is called.
 */
package com.braviro.radida.bean;

public class MsgNoReadBean {
    private String totalMsgCount;
    private String systemMsgCount;
    private String orderMsgCount;
    private String orderChangeMsgCount;

    public String getTotalMsgCount() {
        return totalMsgCount;
    }

    public void setTotalMsgCount(String totalMsgCount) {
        this.totalMsgCount = totalMsgCount;
    }

    public String getSystemMsgCount() {
        return systemMsgCount;
    }

    public void setSystemMsgCount(String systemMsgCount) {
        this.systemMsgCount = systemMsgCount;
    }

    public String getOrderMsgCount() {
        return orderMsgCount;
    }

    public void setOrderMsgCount(String orderMsgCount) {
        this.orderMsgCount = orderMsgCount;
    }

    public String getOrderChangeMsgCount() {
        return orderChangeMsgCount;
    }

    public void setOrderChangeMsgCount(String orderChangeMsgCount) {
        this.orderChangeMsgCount = orderChangeMsgCount;
    }
}
