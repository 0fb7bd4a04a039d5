/*
 * Holds process-wide state: a static self-reference set in onCreate, a lazily built Volley request
 * queue, a list of live activities kept up to date by lifecycle callbacks, and one-time setup of
 * the JPush and EZOpenSDK libraries gated on a stored privacy-consent flag. Screens use
 * getRequestQueue and cancelAll for network work, and removeAll to finish other screens. The
 * cookie helpers share the "UserObj" preferences file with BaseActivity.
 */
package com.smarthome.ys.smarthomeapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {
    //萤石云appKey，需替换为实际申请的key
    private static final String EZ_APP_KEY = "YOUR_EZVIZ_APP_KEY";

    /**
     * Assigned in onCreate, so getInstance returns null only if called before the Application has
     * been created.
     */
    public static MyApplication sInstance;

    private RequestQueue requestQueue;
    /**
     * Once true, initSDK returns at once, so the SDKs are initialised at most once per process.
     */
    private boolean sdkInited = false;
    //已创建未销毁的页面，按创建顺序
    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Only the created and destroyed callbacks do work, so activities holds each activity from
        // creation until its destruction, in creation order.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        //进程被系统恢复时不会经过登录页，已同意隐私政策则在此初始化
        boolean allowPrivacy = getSharedPreferences("CheckList", Context.MODE_PRIVATE)
                .getBoolean("isAllowPrivacy", false);
        // With no stored value the default false leaves the SDKs untouched until initSDK is called
        // after consent.
        if (allowPrivacy) {
            initSDK();
        }
    }

    /**
     * 同意隐私政策后初始化第三方SDK，重复调用无影响
     */
    public void initSDK() {
        if (sdkInited) {
            return;
        }
        // The flag is set before the SDK calls, so if one of them throws, a later call still
        // returns early and does not try again.
        sdkInited = true;
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        EZOpenSDK.initLib(this, EZ_APP_KEY);
    }

    /**
     * synchronized so two threads calling at once get one shared queue; the application context
     * keeps the queue from holding on to an activity.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * 取消所有未完成的网络请求
     */
    public void cancelAll() {
        if (requestQueue != null) {
            // The filter accepts every request, so all pending requests are cancelled whatever
            // their tag; if the queue was never created there is nothing to cancel.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * 关闭页面
     * @param all true关闭全部页面；false保留最后创建的页面（调用者本身）
     */
    public void removeAll(boolean all) {
        // Loops over a copy so later removals by onActivityDestroyed cannot change the list being
        // walked.
        List<Activity> list = new ArrayList<>(activities);
        // With all false the last entry, the newest activity, is spared: for 3 activities end is
        // 2, so indices 0 and 1 finish; for an empty list end is -1 and the loop never runs.
        int end = all ? list.size() : list.size() - 1;
        for (int i = 0; i < end; i++) {
            Activity activity = list.get(i);
            // Activities already finishing are skipped so finish is not called on them twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void saveCooike(String cookie) {
        SharedPreferences.Editor editor = getSharedPreferences("UserObj", Context.MODE_PRIVATE).edit();
        // null is stored as an empty string, the same value getCooike returns when nothing was
        // ever saved.
        editor.putString("cookie", cookie == null ? "" : cookie);
        editor.apply();
    }

    public String getCooike() {
        return getSharedPreferences("UserObj", Context.MODE_PRIVATE).getString("cookie", "");
    }
}
