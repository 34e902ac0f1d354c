/*
 * Declares an empty public class with no fields or methods.
 */
package com.dralenia.wlhy.vhc.config;

public class AppConfig {
}
