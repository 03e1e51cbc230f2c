/*
 * Carries one expert's profile and pricing as fifteen String properties, each with a plain getter
 * and setter and nothing else. No method validates, trims or converts a value, so a property reads
 * back exactly what its setter stored and stays null until set. The class declares no constructor,
 * so only the implicit no-argument one exists. It overrides neither equals nor hashCode, so two
 * instances with identical values are still distinct to list lookups and hash sets.
 */
package com.braviro.radida.bean;

public class ExpertListBean {
    /**
     * Both prices are held as text rather than numbers, so any comparison or sum needs the caller
     * to parse them first; in string order "100" comes before "20".
     */
    private String expertChatPrice;
    private String expertDepartment;
    private String expertDepartmentId;
    private String expertDescription;
    private String expertFavour;
    private String expertFollow;
    private String expertHeadImg;
    private String expertHospital;
    /**
     * The ids and the display names beside them are independent strings, and no setter updates
     * another field, so callers must keep an id and its name consistent themselves.
     */
    private String expertId;
    private String expertInsGid;
    private String expertLevel;
    private String expertName;
    private String expertSpecialty;
    private String expertTitle;
    private String expertVideoPrice;

    public String getExpertChatPrice() {
        return expertChatPrice;
    }

    public void setExpertChatPrice(String expertChatPrice) {
        this.expertChatPrice = expertChatPrice;
    }

    public String getExpertDepartment() {
        return expertDepartment;
    }

    public void setExpertDepartment(String expertDepartment) {
        this.expertDepartment = expertDepartment;
    }

    public String getExpertDepartmentId() {
        return expertDepartmentId;
    }

    public void setExpertDepartmentId(String expertDepartmentId) {
        this.expertDepartmentId = expertDepartmentId;
    }

    public String getExpertDescription() {
        return expertDescription;
    }

    public void setExpertDescription(String expertDescription) {
        this.expertDescription = expertDescription;
    }

    public String getExpertFavour() {
        return expertFavour;
    }

    public void setExpertFavour(String expertFavour) {
        this.expertFavour = expertFavour;
    }

    public String getExpertFollow() {
        return expertFollow;
    }

    public void setExpertFollow(String expertFollow) {
        this.expertFollow = expertFollow;
    }

    public String getExpertHeadImg() {
        return expertHeadImg;
    }

    public void setExpertHeadImg(String expertHeadImg) {
        this.expertHeadImg = expertHeadImg;
    }

    public String getExpertHospital() {
        return expertHospital;
    }

    public void setExpertHospital(String expertHospital) {
        this.expertHospital = expertHospital;
    }

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getExpertInsGid() {
        return expertInsGid;
    }

    public void setExpertInsGid(String expertInsGid) {
        this.expertInsGid = expertInsGid;
    }

    public String getExpertLevel() {
        return expertLevel;
    }

    public void setExpertLevel(String expertLevel) {
        this.expertLevel = expertLevel;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getExpertSpecialty() {
        return expertSpecialty;
    }

    public void setExpertSpecialty(String expertSpecialty) {
        this.expertSpecialty = expertSpecialty;
    }

    public String getExpertTitle() {
        return expertTitle;
    }

    public void setExpertTitle(String expertTitle) {
        this.expertTitle = expertTitle;
    }

    public String getExpertVideoPrice() {
        return expertVideoPrice;
    }

    /**
     * Like every setter here, this stores null or empty text as given, and no member records which
     * prices have actually been supplied.
     */
    public void setExpertVideoPrice(String expertVideoPrice) {
        this.expertVideoPrice = expertVideoPrice;
    }
}
