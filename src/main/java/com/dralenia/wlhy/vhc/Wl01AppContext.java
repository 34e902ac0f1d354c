/*
 * Keeps the application Context in a static field set in onCreate, so code without a Context, such
 * as HttpClient and its token interceptor, can reach resources and preferences; it stays null
 * until onCreate runs.
 */
package com.dralenia.wlhy.vhc;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局 Context
 */
public class Wl01AppContext extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
