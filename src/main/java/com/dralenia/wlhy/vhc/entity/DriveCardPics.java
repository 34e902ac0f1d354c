/*
 * Mutable bean of six String ids for driver document images. Each id is set and read
 * independently, and any id not yet set stays null.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 司机证件图片 id（本地）
 */
public class DriveCardPics {
    private String certCardId;
    private String driverHeaderId;
    private String driverIdcardId;
    private String driverIdcardReId;
    private String driverLicIdReId;
    private String driverLicenceId;

    public String getCertCardId() {
        return certCardId;
    }

    /**
     * Every setter stores exactly what it is given, so null clears an earlier id; as the ids are
     * strings, compare them with equals rather than ==.
     */
    public void setCertCardId(String certCardId) {
        this.certCardId = certCardId;
    }

    public String getDriverHeaderId() {
        return driverHeaderId;
    }

    public void setDriverHeaderId(String driverHeaderId) {
        this.driverHeaderId = driverHeaderId;
    }

    public String getDriverIdcardId() {
        return driverIdcardId;
    }

    public void setDriverIdcardId(String driverIdcardId) {
        this.driverIdcardId = driverIdcardId;
    }

    public String getDriverIdcardReId() {
        return driverIdcardReId;
    }

    public void setDriverIdcardReId(String driverIdcardReId) {
        this.driverIdcardReId = driverIdcardReId;
    }

    public String getDriverLicIdReId() {
        return driverLicIdReId;
    }

    public void setDriverLicIdReId(String driverLicIdReId) {
        this.driverLicIdReId = driverLicIdReId;
    }

    public String getDriverLicenceId() {
        return driverLicenceId;
    }

    public void setDriverLicenceId(String driverLicenceId) {
        this.driverLicenceId = driverLicenceId;
    }
}
