/*
 * Clears the bank card data kept in the "my_bank" preferences file, through a manager that each
 * getInstance call builds anew.
 */
package com.dralenia.wlhy.vhc.engine;

import android.content.Context;

/**
 * 绑卡过程中暂存的银行卡信息
 */
public class MyBankManager {
    private final Context context;

    private MyBankManager(Context context) {
        this.context = context;
    }

    public static MyBankManager getInstance(Context context) {
        // Keeping the application context rather than the caller's means the manager never holds
        // an Activity alive.
        return new MyBankManager(context.getApplicationContext());
    }

    public void removeMyBank() {
        // clear() removes every key in the file; apply() updates memory at once and writes to disk
        // in the background.
        context.getSharedPreferences("my_bank", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
