/*
 * Read-only oil-card record with no setters, so its fields are set only by reflection-based
 * parsing whose keys match the field names, such as organ_name and status_name.
 */
package com.dralenia.wlhy.vhc.bean;

/**
 * 油卡
 */
public class OicardInfo {
    private String code;
    private String fullNo;
    /**
     * id and status are int; a parse that finds no such key leaves them at 0.
     */
    private int id;
    private String main;
    private String no;
    private String organ_name;
    private String province_name;
    private int status;
    private String status_name;

    public String getCode() {
        return code;
    }

    public String getFullNo() {
        return fullNo;
    }

    public int getId() {
        return id;
    }

    public String getMain() {
        return main;
    }

    public String getNo() {
        return no;
    }

    public String getOrgan_name() {
        return organ_name;
    }

    public String getProvince_name() {
        return province_name;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_name() {
        return status_name;
    }
}
