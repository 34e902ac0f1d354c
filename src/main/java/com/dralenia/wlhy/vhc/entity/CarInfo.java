/*
 * Serializable vehicle or trailer record. The board and box dimensions, the type and the plate
 * colour are stored as int ids, and the load limits as doubles.
 */
package com.dralenia.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 车辆/挂车信息
 */
public class CarInfo implements Serializable {
    /**
     * The ids are primitives, so 0 cannot be told apart from a missing value.
     */
    private int boardLengthId;
    private int boardTypeId;
    private int boardWidthId;
    private int carBoxHeightId;
    private double maxWeight;
    private double maxVolume;
    private String plate;
    private int plateColorId;
    private int vhcId;

    public int getBoardLengthId() {
        return boardLengthId;
    }

    /**
     * Only board length, maximum weight and plate have setters; every other field is read-only.
     */
    public void setBoardLengthId(int boardLengthId) {
        this.boardLengthId = boardLengthId;
    }

    public int getBoardTypeId() {
        return boardTypeId;
    }

    public int getBoardWidthId() {
        return boardWidthId;
    }

    public int getCarBoxHeightId() {
        return carBoxHeightId;
    }

    public double getMaxVolume() {
        return maxVolume;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public int getPlateColorId() {
        return plateColorId;
    }

    public int getVhcId() {
        return vhcId;
    }
}
