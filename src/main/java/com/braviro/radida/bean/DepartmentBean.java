/*
 * Holds a department's id and name, both empty by default; the filter menu lists departments by
 * name and saves the picked row's index, not this id.
 */
package com.braviro.radida.bean;

public class DepartmentBean {

    private String departmentId = "";
    private String departmentName = "";

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }
}
