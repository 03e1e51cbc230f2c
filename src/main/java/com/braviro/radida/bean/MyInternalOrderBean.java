/*
 * Describes one internal reading order for an imaging study. It covers the case and study it
 * belongs to, the assistant who assigned it, the expert who served it, the reviewer's verdict, and
 * a recall reason and result status. Each of its twenty-six fields is a String behind a plain
 * getter and setter, so counts, dates and the lock state are all text that callers must parse. A
 * field left unset reads back as null. No equals or hashCode is declared, so two orders built from
 * the same values are not equal.
 */
package com.braviro.radida.bean;

public class MyInternalOrderBean {

    //检查案例的唯一标识
    private String caseGid;
    //检查的唯一标识
    private String studyGid;
    //检查编号
    private String xrId;
    //基于Dicom的标准检查方法，如：CT
    private String modalityGid;
    private String modalityName;
    //基于Dicom的标准检查部位，如：胸部
    private String partGid;
    private String partName;
    //序列数
    private String seriesNum;
    //图像数
    private String imageNum;

    //检查日期
    private String studyTime;
    //患者姓名
    private String patientName;

    //运营助理分案专家id，工号
    private String assistUserGid;
    //运营助理分案专家名字
    private String assistUserName;
    //分案时间
    private String assistTime;
    //锁单状态
    private String isLock;
    //服务的专家id,工号
    private String expertGid;
    //服务的专家名字
    private String expertName;
    //专家接单后的提交日期
    private String commitTime;
    //复核人id,工号
    private String auditUserGid;
    //复核人姓名
    private String auditUserName;
    //复核人的意见
    private String opinion;
    //复合人意见时间
    private String opinionTime;
    //复核人拒绝理由
    private String opinionRefuseReason;
    //召回原因
    private String recallReason;

    //处理结果状态
    private String resultType;

    /**
     * Identifiers such as caseGid and studyGid are independent; setting one neither checks nor
     * changes the other, so keeping a study under its case is the caller's job.
     */
    public String getCaseGid() {
        return caseGid;
    }

    public void setCaseGid(String caseGid) {
        this.caseGid = caseGid;
    }

    public String getStudyGid() {
        return studyGid;
    }

    public void setStudyGid(String studyGid) {
        this.studyGid = studyGid;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getXrId() {
        return xrId;
    }

    public void setXrId(String xrId) {
        this.xrId = xrId;
    }

    public String getModalityGid() {
        return modalityGid;
    }

    public void setModalityGid(String modalityGid) {
        this.modalityGid = modalityGid;
    }

    public String getModalityName() {
        return modalityName;
    }

    public void setModalityName(String modalityName) {
        this.modalityName = modalityName;
    }

    public String getPartGid() {
        return partGid;
    }

    public void setPartGid(String partGid) {
        this.partGid = partGid;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getSeriesNum() {
        return seriesNum;
    }

    public void setSeriesNum(String seriesNum) {
        this.seriesNum = seriesNum;
    }

    public String getImageNum() {
        return imageNum;
    }

    public void setImageNum(String imageNum) {
        this.imageNum = imageNum;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public String getAssistUserGid() {
        return assistUserGid;
    }

    public void setAssistUserGid(String assistUserGid) {
        this.assistUserGid = assistUserGid;
    }

    public String getAssistUserName() {
        return assistUserName;
    }

    public void setAssistUserName(String assistUserName) {
        this.assistUserName = assistUserName;
    }

    public String getExpertGid() {
        return expertGid;
    }

    public void setExpertGid(String expertGid) {
        this.expertGid = expertGid;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getAuditUserGid() {
        return auditUserGid;
    }

    public void setAuditUserGid(String auditUserGid) {
        this.auditUserGid = auditUserGid;
    }

    public String getAuditUserName() {
        return auditUserName;
    }

    public void setAuditUserName(String auditUserName) {
        this.auditUserName = auditUserName;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getOpinionTime() {
        return opinionTime;
    }

    public void setOpinionTime(String opinionTime) {
        this.opinionTime = opinionTime;
    }

    public String getOpinionRefuseReason() {
        return opinionRefuseReason;
    }

    public void setOpinionRefuseReason(String opinionRefuseReason) {
        this.opinionRefuseReason = opinionRefuseReason;
    }

    public String getRecallReason() {
        return recallReason;
    }

    public void setRecallReason(String recallReason) {
        this.recallReason = recallReason;
    }

    /**
     * resultType and isLock are opaque status strings; this class defines no allowed values, so
     * code branching on them must match whatever wrote them.
     */
    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getAssistTime() {
        return assistTime;
    }

    public void setAssistTime(String assistTime) {
        this.assistTime = assistTime;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    /**
     * auditTime is declared after its accessors; Java lets methods use a field declared anywhere
     * in the class, so its position has no effect on behaviour.
     */
    private String auditTime;

    public String getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(String commitTime) {
        this.commitTime = commitTime;
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }
}
