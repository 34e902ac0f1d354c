/*
 * Serializable, fully mutable list item for a waybill. It holds the origin and destination as
 * codes and city names, plus the goods type, id, number, mileage, mode and status. Every field has
 * its own setter, and no setter touches any other field.
 */
package com.dralenia.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 运输中运单列表项
 */
public class LateOrder implements Serializable {
    /**
     * Codes and city names are stored separately, so setting fromCode leaves fromcity unchanged.
     */
    private String fromCode;
    private String fromcity;
    private String goostype;
    /**
     * The id and no are separate strings, both kept as text even when they look numeric.
     */
    private String id;
    private String mileage;
    private String no;
    private int ord_mode;
    /**
     * If this is passed to MappingManager.getOrderState, 30 or more shows as finished, and 20, for
     * example, as running.
     */
    private int status;
    private String toCode;
    private String tocity;

    public String getFromCode() {
        return fromCode;
    }

    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }

    public String getFromcity() {
        return fromcity;
    }

    public void setFromcity(String fromcity) {
        this.fromcity = fromcity;
    }

    public String getGoostype() {
        return goostype;
    }

    public void setGoostype(String goostype) {
        this.goostype = goostype;
    }

    public String getId() {
        return id;
    }

    /**
     * Serializable lets a whole instance travel in a Bundle through putSerializable.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getOrd_mode() {
        return ord_mode;
    }

    public void setOrd_mode(int ord_mode) {
        this.ord_mode = ord_mode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToCode() {
        return toCode;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }

    public String getTocity() {
        return tocity;
    }

    public void setTocity(String tocity) {
        this.tocity = tocity;
    }
}
