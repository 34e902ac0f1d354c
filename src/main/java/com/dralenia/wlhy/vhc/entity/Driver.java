/*
 * Read-only wrapper whose only field is a nested Status; getStatus() is null when absent.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 司机认证状态
 */
public class Driver {
    private Status status;

    public Status getStatus() {
        return status;
    }

    /**
     * Pairs a name with an int value, which defaults to 0.
     */
    public static class Status {
        private String name;
        private int value;

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }
}
