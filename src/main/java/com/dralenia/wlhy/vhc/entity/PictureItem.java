/*
 * One image record with a code, an int file id, a path, a guid, a level and an int status. The
 * separate fileStatus is a boolean, and its getter uses the get prefix rather than is.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 证件图片
 */
public class PictureItem {
    private String code;
    private int fileId;
    private String filePath;
    private boolean fileStatus;
    private String guid;
    private int level;
    private int status;

    public String getCode() {
        return code;
    }

    public int getFileId() {
        return fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean getFileStatus() {
        return fileStatus;
    }

    public String getGuid() {
        return guid;
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }
}
