/*
 * Receives JPush custom messages, plays the notification ringtone unless the showSound preference
 * mutes it, and hands the non-empty message text to the registered callback on the main thread.
 * The callback sits in a static field, so only the last one passed to setOnJpushMsgCallBack gets
 * messages, and passing null stops delivery.
 */
package com.smarthome.ys.smarthomeapp.utils.jpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * JPush 自定义消息接收：把消息 json 交给当前页面（主线程）
 */
public class MyPushReceiver extends JPushMessageReceiver {
    private static OnJpushMsgCallBack onJpushMsgCallBack;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnJpushMsgCallBack {
        void onMessage(String json);
    }

    public static void setOnJpushMsgCallBack(OnJpushMsgCallBack callBack) {
        onJpushMsgCallBack = callBack;
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // A null message object is treated like empty text and dropped by the check below, so no
        // sound plays and no callback runs.
        final String json = customMessage == null ? null : customMessage.message;
        System.out.println("ys------>jpush onMessage=" + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        playSound(context);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the runnable runs, not when the message arrives, so a
                // callback swapped or cleared in between decides delivery.
                OnJpushMsgCallBack callBack = onJpushMsgCallBack;
                if (callBack != null) {
                    callBack.onMessage(json);
                }
            }
        });
    }

    /**
     * 智能设备工作提示音（设置页 showSound，0为开启）
     */
    private void playSound(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the sound plays by default; any non-zero value mutes it.
        if (sp.getInt("showSound", 0) != 0) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
