/*
 * Reports whether any of a set of runtime permissions is denied.
 */
package com.smarthome.ys.smarthomeapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    private final Context mContext;

    public PermissionChecker(Context context) {
        // Keeps the application context so holding this checker does not retain an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 判断是否缺少权限
     */
    public boolean lacksPermissions(String[] permissions) {
        // Stops at the first denied permission and returns true; an empty array returns false.
        boolean flag = false;
        for (String permission : permissions) {
            flag = lacksPermission(permission);
            if (flag) {
                break;
            }
        }
        return flag;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
