package com.dralenia.wlhy.vhc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
        public static final boolean DEBUG = false;
        public static final boolean LOG_DEBUG = DEBUG && false;
        public static final String APPLICATION_ID = "com.dralenia.wlhy.vhc";
        public static final String BUILD_TYPE = "release";
        public static final String FLAVOR = "";
        public static final int VERSION_CODE = 3;
        public static final String VERSION_NAME = "1.0.2";
        // Fields from build type: release
        public static final String APP_KEY = "YOUR_APP_KEY";
        public static final String APP_ID = "YOUR_APP_ID";
}
