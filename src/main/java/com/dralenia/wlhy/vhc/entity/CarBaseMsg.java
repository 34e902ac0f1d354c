/*
 * Plain getter and setter bean for the vehicle's base values. Every field is a String, including
 * the ones ending in Id, and nothing is checked or converted when a value is set.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 车辆基本信息表单（本地）
 */
public class CarBaseMsg {
    private String carBoardLenthId;
    private String carBoardTypeId;
    private String carBoardWidth;
    private String carBoxHeight;
    /**
     * The load limits are strings, so null and "" are two different unset states, and any number
     * has to be parsed before use.
     */
    private String maxLoadVolume;
    private String maxLoadWeight;
    private String plateColorId;

    public String getCarBoardLenthId() {
        return carBoardLenthId;
    }

    /**
     * Every setter stores its value as passed, including null or an empty string.
     */
    public void setCarBoardLenthId(String carBoardLenthId) {
        this.carBoardLenthId = carBoardLenthId;
    }

    public String getCarBoardTypeId() {
        return carBoardTypeId;
    }

    public void setCarBoardTypeId(String carBoardTypeId) {
        this.carBoardTypeId = carBoardTypeId;
    }

    public String getCarBoardWidth() {
        return carBoardWidth;
    }

    public void setCarBoardWidth(String carBoardWidth) {
        this.carBoardWidth = carBoardWidth;
    }

    public String getCarBoxHeight() {
        return carBoxHeight;
    }

    public void setCarBoxHeight(String carBoxHeight) {
        this.carBoxHeight = carBoxHeight;
    }

    public String getMaxLoadVolume() {
        return maxLoadVolume;
    }

    public void setMaxLoadVolume(String maxLoadVolume) {
        this.maxLoadVolume = maxLoadVolume;
    }

    public String getMaxLoadWeight() {
        return maxLoadWeight;
    }

    public void setMaxLoadWeight(String maxLoadWeight) {
        this.maxLoadWeight = maxLoadWeight;
    }

    public String getPlateColorId() {
        return plateColorId;
    }

    public void setPlateColorId(String plateColorId) {
        this.plateColorId = plateColorId;
    }
}
