/*
 * One push record: from and to city names, a creation time string, and no. All are read-only
 * strings.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 推送记录
 */
public class PushOrderEntity {
    private String no;
    private String fromcity;
    private String tocity;
    private String createTime;

    public String getNo() {
        return no;
    }

    public String getFromcity() {
        return fromcity;
    }

    public String getTocity() {
        return tocity;
    }

    public String getCreateTime() {
        return createTime;
    }
}
