package com.dralenia.wlhy.vhc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Mirrors the permission declared in the app manifest; rename it there instead.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dralenia.wlhy.vhc.permission.JPUSH_MESSAGE";
    }
}
