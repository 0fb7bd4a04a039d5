package com.smarthome.ys.smarthomeapp.utils;

/**
 * describe: 日志工具，当前不输出任何日志
 */

public class Logger {

    /**
     * error日志（不输出）
     */
    public static void showLogError(String tag, String message) {
    }

    /**
     * warn日志（不输出）
     */
    public static void showLogWarn(String tag, String message) {
    }

    /**
     * info日志（不输出）
     */
    public static void showLogInfo(String tag, String message) {
    }

    /**
     * debug日志（不输出）
     */
    public static void showLogDebug(String tag, String message) {
    }
}
