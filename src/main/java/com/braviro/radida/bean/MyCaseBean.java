/*
 * Holds one case record as plain fields: case and study ids, hospital, patient name and sex, and
 * the moditidy type, part and time. All string fields start empty, never null, until set. Two
 * boolean flags, show and checked, start false and can be set independently of each other and of
 * the strings.
 */
package com.braviro.radida.bean;

public class MyCaseBean {

    /**
     * The case and study ids are separate values; nothing in this class links or checks them.
     */
    private String caseGid = "";
    private String studyGid = "";
    private String hospitalName = "";
    private String patientName = "";
    /**
     * Kept as a raw string; this class does no mapping to a display label.
     */
    private String patientSex = "";
    private String moditidyType = "";
    private String moditidyPart = "";
    private String moditidyTime = "";
    /**
     * Starts false; it is changed only through setShow.
     */
    private boolean show;
    /**
     * Starts false; nothing here ties it to show, so either can be set alone.
     */
    private boolean checked;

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

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getModitidyType() {
        return moditidyType;
    }

    public void setModitidyType(String moditidyType) {
        this.moditidyType = moditidyType;
    }

    public String getModitidyPart() {
        return moditidyPart;
    }

    public void setModitidyPart(String moditidyPart) {
        this.moditidyPart = moditidyPart;
    }

    public String getModitidyTime() {
        return moditidyTime;
    }

    public void setModitidyTime(String moditidyTime) {
        this.moditidyTime = moditidyTime;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
