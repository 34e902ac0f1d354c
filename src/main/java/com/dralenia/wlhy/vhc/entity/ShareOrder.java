/*
 * Wraps a single read-only id string, with no setter or checks.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 分享的运单
 */
public class ShareOrder {
    private String id;

    public String getId() {
        return id;
    }
}
