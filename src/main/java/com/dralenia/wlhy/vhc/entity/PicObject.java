/*
 * One transport photo record: file path, uuid, type text and an int status. It is read-only, with
 * no setters.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 运输照片
 */
public class PicObject {
    private String filePath;
    private int status;
    private String type;
    private String uuid;

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }
}
