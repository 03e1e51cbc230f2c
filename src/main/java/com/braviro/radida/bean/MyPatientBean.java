/*
 * Holds one patient contact row; Parser.getPatientList fills each field from one object of the
 * server's "data" array, and screens read the fields back through the getters.
 */
package com.braviro.radida.bean;

public class MyPatientBean {

    /**
     * Every field starts as an empty string, not null, so an unfilled bean reads as "". The
     * setters store whatever they are given, null included.
     */
    private String patientId = "";
    private String patientName = "";
    private String patientSex = "";
    private String patientBrith = "";
    private String patientRalation = "";
    private String patientCity = "";

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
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

    public String getPatientBrith() {
        return patientBrith;
    }

    public void setPatientBrith(String patientBrith) {
        this.patientBrith = patientBrith;
    }

    public String getPatientRalation() {
        return patientRalation;
    }

    public void setPatientRalation(String patientRalation) {
        this.patientRalation = patientRalation;
    }

    public String getPatientCity() {
        return patientCity;
    }

    public void setPatientCity(String patientCity) {
        this.patientCity = patientCity;
    }
}
