/*
 * Holds two read-only strings, id and no, with no setters.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 推荐运单列表项
 */
public class PushOrder {
    private String id;
    private String no;

    public String getId() {
        return id;
    }

    public String getNo() {
        return no;
    }
}
