package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;

/**
 * Stand-in for JPush's JPushInterface (the JPush push service can't be had here).
 * Keeps the registration and alias in memory; messages arrive as broadcasts (see JPushMessageReceiver).
 */
public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final int ERROR_NOT_INIT = 6001;
    private static final String TAG = "JPush";

    private static boolean debugMode;
    private static Context appContext;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        // Only the context is kept here; the real init registers with the JPush service.
        appContext = context.getApplicationContext();
        if (debugMode) {
            Log.d(TAG, "init " + appContext.getPackageName());
        }
    }

    /** Binds the alias to this device (null or "" clears it); the result comes on the main thread. */
    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        final int code;
        if (appContext == null) {
            code = ERROR_NOT_INIT;
        } else {
            code = 0;
            alias = (newAlias == null || newAlias.length() == 0) ? null : newAlias;
        }
        if (debugMode) {
            Log.d(TAG, "setAlias " + newAlias + " -> " + code);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, newAlias, Collections.<String>emptySet());
                }
            });
        }
    }
}
