/*
 * Checks a set of runtime permissions and, in a single request, asks only for the ones not yet
 * granted, returning whether all were already granted. The user's answer arrives later in the
 * activity's onRequestPermissionsResult under the given requestCode.
 */
package com.dralenia.wlhy.vhc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    /**
     * 权限都已授予时返回 true；否则申请未授予的权限并返回 false
     */
    public static boolean checkPermisssion(Context ctx, Activity activity, int requestCode, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When no permissions are passed, the list stays empty and true is returned without any
        // request.
        if (denied.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        return false;
    }
}
