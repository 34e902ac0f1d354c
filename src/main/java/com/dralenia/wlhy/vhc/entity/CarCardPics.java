/*
 * Mutable bean holding the ids of vehicle document images, eight String fields that are each set
 * and read on their own. A partly filled instance has null in every field not yet set, so code
 * that collects the ids must check each one separately. The class does no validation, copying or
 * conversion; what a caller stores is what the matching getter returns.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 车辆证件图片 id（本地）
 */
public class CarCardPics {
    /**
     * Field names such as insuranceId and sweepId resemble BasicConfig.CertConfig item names, but
     * no code here links the two classes.
     */
    private String insuranceId;
    private String mancarId;
    private String roadLicenceId;
    private String sweepId;
    private String vhcLicSideId;
    private String vhcLicSideReId;
    private String vhcLicenceId;
    private String vhcPurchaseTaxId;

    public String getInsuranceId() {
        return insuranceId;
    }

    /**
     * Each setter replaces only its own field, and passing null clears an id set earlier.
     */
    public void setInsuranceId(String insuranceId) {
        this.insuranceId = insuranceId;
    }

    public String getMancarId() {
        return mancarId;
    }

    public void setMancarId(String mancarId) {
        this.mancarId = mancarId;
    }

    public String getRoadLicenceId() {
        return roadLicenceId;
    }

    public void setRoadLicenceId(String roadLicenceId) {
        this.roadLicenceId = roadLicenceId;
    }

    public String getSweepId() {
        return sweepId;
    }

    public void setSweepId(String sweepId) {
        this.sweepId = sweepId;
    }

    public String getVhcLicSideId() {
        return vhcLicSideId;
    }

    public void setVhcLicSideId(String vhcLicSideId) {
        this.vhcLicSideId = vhcLicSideId;
    }

    public String getVhcLicSideReId() {
        return vhcLicSideReId;
    }

    public void setVhcLicSideReId(String vhcLicSideReId) {
        this.vhcLicSideReId = vhcLicSideReId;
    }

    public String getVhcLicenceId() {
        return vhcLicenceId;
    }

    public void setVhcLicenceId(String vhcLicenceId) {
        this.vhcLicenceId = vhcLicenceId;
    }

    public String getVhcPurchaseTaxId() {
        return vhcPurchaseTaxId;
    }

    public void setVhcPurchaseTaxId(String vhcPurchaseTaxId) {
        this.vhcPurchaseTaxId = vhcPurchaseTaxId;
    }
}
