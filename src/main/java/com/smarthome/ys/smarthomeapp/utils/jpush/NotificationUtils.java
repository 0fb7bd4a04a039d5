/*
 * Checks whether the app may post notifications and opens the system screen where the user can
 * change that. Below Android 7.0 (API 24) the check reports enabled without asking the system.
 */
package com.smarthome.ys.smarthomeapp.utils.jpush;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 通知权限检查与设置页跳转
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager also counts as enabled.
        return manager == null || manager.areNotificationsEnabled();
    }

    /**
     * 打开本应用的通知设置页
     */
    public static void gotoSet(Activity activity) {
        Intent intent;
        // From Android 8.0 the app's own notification page is opened; older versions fall back to
        // the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
