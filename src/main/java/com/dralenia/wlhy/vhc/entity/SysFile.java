/*
 * Holds two read-only strings, guid and id, for one file.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 上传后的文件
 */
public class SysFile {
    private String guid;
    private String id;

    public String getGuid() {
        return guid;
    }

    public String getId() {
        return id;
    }
}
