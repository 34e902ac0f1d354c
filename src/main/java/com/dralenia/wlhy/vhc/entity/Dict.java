/*
 * Read-only entry holding an int id, a name and a value, with no setters.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 字典项
 */
public class Dict {
    private int id;
    private String name;
    private String value;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
