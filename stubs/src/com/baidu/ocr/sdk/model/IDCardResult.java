// Stand-in for the Baidu OCR SDK's IDCardResult: the fields read from an ID card photo.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private int wordsResultNumber;
    private String address;
    private String birthday;
    private String name;
    private String gender;
    private String ethnic;
    private String idNumber;

    public int getWordsResultNumber() {
        return wordsResultNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getEthnic() {
        return ethnic;
    }

    public String getIdNumber() {
        return idNumber;
    }
}
