/*
 * Holds the signed-in vehicle and driver profile. Unlike most types in this package, many of its
 * fields have setters, so the same object can be changed in place. Fields without setters keep the
 * values the object was built with: carNum, driver_id, driver_mobile, driver_name, driver_status,
 * gradeIcon, gradeName, mt_name, owner_mobile, plate, status, trailerId and vhcId. No setter
 * validates its input.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 当前登录的车辆/司机信息
 */
public class UserInfo {
    /**
     * The four board and box values are int ids with setters and are read back exactly as set;
     * each is 0 until set.
     */
    private int boardLengthId;
    private int boardTypeId;
    private int boardWidthId;
    private int carBoxHeightId;
    private int carNum;
    private int driver_id;
    private String driver_mobile;
    private String driver_name;
    /**
     * This field has only a getter. VhcStatus carries a field with the same name and type, and
     * nothing here copies one into the other.
     */
    private int driver_status;
    private String gradeIcon;
    private String gradeName;
    private String idcardNo;
    /**
     * Both capacities are doubles with setters. No range or sign check is made, so zero or a
     * negative value is stored as given.
     */
    private double maxVolume;
    private double maxWeight;
    private String mobile;
    private String mt_name;
    private String name;
    private String owner_mobile;
    private String password;
    private String plate;
    private int plateColorId;
    private String realName;
    private int status;
    /**
     * setTrailer replaces only the trailer object. trailerId has no setter and keeps the value it
     * was loaded with.
     */
    private CarInfo trailer;
    private int trailerId;
    private String type;
    /**
     * userId can be replaced through setUserId, while vhcId has only a getter.
     */
    private int userId;
    private int vhcId;
    /**
     * msgTj and verified are plain flags with is-prefixed getters and setters; each reads false
     * until set.
     */
    private boolean msgTj;
    private boolean verified;

    public int getBoardLengthId() {
        return boardLengthId;
    }

    public void setBoardLengthId(int boardLengthId) {
        this.boardLengthId = boardLengthId;
    }

    public int getBoardTypeId() {
        return boardTypeId;
    }

    public void setBoardTypeId(int boardTypeId) {
        this.boardTypeId = boardTypeId;
    }

    public int getBoardWidthId() {
        return boardWidthId;
    }

    public void setBoardWidthId(int boardWidthId) {
        this.boardWidthId = boardWidthId;
    }

    public int getCarBoxHeightId() {
        return carBoxHeightId;
    }

    public void setCarBoxHeightId(int carBoxHeightId) {
        this.carBoxHeightId = carBoxHeightId;
    }

    public int getCarNum() {
        return carNum;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public int getDriver_status() {
        return driver_status;
    }

    public String getGradeIcon() {
        return gradeIcon;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getIdcardNo() {
        return idcardNo;
    }

    public void setIdcardNo(String idcardNo) {
        this.idcardNo = idcardNo;
    }

    public double getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(double maxVolume) {
        this.maxVolume = maxVolume;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMt_name() {
        return mt_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner_mobile() {
        return owner_mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPlate() {
        return plate;
    }

    public int getPlateColorId() {
        return plateColorId;
    }

    public void setPlateColorId(int plateColorId) {
        this.plateColorId = plateColorId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getStatus() {
        return status;
    }

    public CarInfo getTrailer() {
        return trailer;
    }

    public void setTrailer(CarInfo trailer) {
        this.trailer = trailer;
    }

    public int getTrailerId() {
        return trailerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getVhcId() {
        return vhcId;
    }

    public boolean isMsgTj() {
        return msgTj;
    }

    public void setMsgTj(boolean msgTj) {
        this.msgTj = msgTj;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
