package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in for JPush's JPushMessageReceiver (the JPush push service can't be had here): turns a
 * RECEIVE_MESSAGE broadcast carrying the custom message text into onMessage(Context, CustomMessage).
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This stub turns only custom-message broadcasts into callbacks, while JPush also delivers
        // notification and registration events.
        if (intent == null || !JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        CustomMessage customMessage = new CustomMessage();
        customMessage.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        onMessage(context, customMessage);
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
