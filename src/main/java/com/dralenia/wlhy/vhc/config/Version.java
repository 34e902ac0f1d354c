/*
 * Declares the app name and version strings as interface constants.
 */
package com.dralenia.wlhy.vhc.config;

public interface Version {

	public static final String ANDROID_NAME = "wl01-app-android-car";

	public static final String ANDROID_APP_VERSION = "V2.0.0";
}
