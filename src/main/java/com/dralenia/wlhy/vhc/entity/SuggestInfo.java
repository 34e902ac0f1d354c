/*
 * One feedback entry with content, a creation time string, an int id, a text status and a user
 * string, all read-only.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 投诉建议
 */
public class SuggestInfo {
    private String content;
    private String create_time;
    private int id;
    private String status;
    private String user;

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getUser() {
        return user;
    }
}
