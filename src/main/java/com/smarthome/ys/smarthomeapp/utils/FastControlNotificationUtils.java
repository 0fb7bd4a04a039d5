/*
 * Builds the fast-control notification from saved device slots. startNotify first reverts every
 * slot whose control failed and saves the list through CommonUtil, then either cancels the
 * notification or draws a security toggle and up to four device slots, each wired to a broadcast
 * for NotifycationReceiver. initNotify rebuilds it from the "UserObj" preferences, reading the
 * notifyData and userInfo JSON and the saved security status, and calls startNotify with from 0.
 * Both paths stop when fastControlStatus is false, though startNotify still saves before
 * cancelling.
 */
package com.smarthome.ys.smarthomeapp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.noyify.NotifyData;
import com.smarthome.ys.smarthomeapp.noyify.NotifyListData;
import com.smarthome.ys.smarthomeapp.noyify.NotifycationReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏快捷控制（一键布撤防 + 最多4个设备）
 */
public class FastControlNotificationUtils {
    /**
     * Fixed id, so every call replaces or cancels the same single notification.
     */
    private static final int NOTIFY_ID = 1;
    /**
     * Channel used from Android O on; low importance keeps refreshes from making sound.
     */
    private static final String CHANNEL_ID = "fastNotification_id";
    private static final String CHANNEL_NAME = "fastNotification";
    /**
     * Actions tell the receiver which way to switch: ACTION_ON is sent for a closed device or
     * disarmed state, ACTION_OFF for the rest.
     */
    private static final String ACTION_ON = "mjj.smarthome.on";
    private static final String ACTION_OFF = "mjj.smarthome.off";
    /**
     * Slot count; it must not exceed the length of the three id arrays below, or the loop indexes
     * past them.
     */
    private static final int MAX_DEVICE = 4;

    /**
     * Parallel arrays: index i gives slot i's container, icon and label.
     */
    private static final int[] SLOT_LL = {R.id.fast_control_test1_ll, R.id.fast_control_test2_ll,
            R.id.fast_control_test3_ll, R.id.fast_control_test4_ll};
    private static final int[] SLOT_IV = {R.id.fast_control_test1_iv, R.id.fast_control_test2_iv,
            R.id.fast_control_test3_iv, R.id.fast_control_test4_iv};
    private static final int[] SLOT_TV = {R.id.fast_control_test1_tv, R.id.fast_control_test2_tv,
            R.id.fast_control_test3_tv, R.id.fast_control_test4_tv};

    /**
     * 显示/刷新快捷控制通知
     * @param security 当前布防状态 0撤防 1布防
     * @param from     0设置页 1控制成功 2控制失败
     */
    public void startNotify(Context context, String token, List<NotifyData> notifyDatas, int security, int from) {
        // A null list is treated as empty, which cancels the notification below.
        if (notifyDatas == null) {
            notifyDatas = new ArrayList<>();
        }
        //控制失败的设备恢复为控制前的状态
        for (NotifyData data : notifyDatas) {
            // Status flips between close and open: a failed slot at DEVICE_OPEN goes back to
            // DEVICE_CLOSE, and any status other than DEVICE_CLOSE becomes DEVICE_CLOSE. Clearing
            // the flag keeps the next call from flipping it again.
            if (data.isControlError()) {
                data.setCurStatus(data.getCurStatus() == CommonUtil.DEVICE_CLOSE
                        ? CommonUtil.DEVICE_OPEN : CommonUtil.DEVICE_CLOSE);
                data.setControlError(false);
            }
        }
        // Saved before the open check, so the reverted states persist even when the notification
        // is then cancelled.
        CommonUtil.saveNotifyData(context, notifyDatas);
        // from 2 marks a failed control; only then is a toast shown.
        if (from == 2) {
            Toast.makeText(context, R.string.infra_fast_control_failed, Toast.LENGTH_SHORT).show();
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same preference file and key that initNotify checks; default false keeps the
        // notification off.
        boolean open = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE)
                .getBoolean("fastControlStatus", false);
        // Switch off or nothing to show: cancel and skip building.
        if (!open || notifyDatas.isEmpty()) {
            manager.cancel(NOTIFY_ID);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_notify_fast_control);
        //布撤防
        views.setImageViewResource(R.id.fast_control_security_iv, R.drawable.infra_notify_security);
        // Alpha 255 draws the icon fully, 110 dims it; armed (1) is full, any other value dimmed.
        views.setInt(R.id.fast_control_security_iv, "setImageAlpha", security == 1 ? 255 : 110);
        views.setTextViewText(R.id.fast_control_security_tv, context.getString(security == 1
                ? R.string.infra_security_on : R.string.infra_security_off));
        // Tapping sends the opposite action: disarmed (0) sends ACTION_ON, any other value
        // ACTION_OFF. "security" goes in the sn extra, with id 0 and request code 0.
        views.setOnClickPendingIntent(R.id.fast_control_security_iv,
                createIntent(context, 0, security == 0 ? ACTION_ON : ACTION_OFF, "security", 0, token));
        //设备
        for (int i = 0; i < MAX_DEVICE; i++) {
            // Slots past the list are hidden; with 2 devices, slots 2 and 3 are GONE. Entries past
            // the fourth are never shown.
            if (i >= notifyDatas.size()) {
                views.setViewVisibility(SLOT_LL[i], View.GONE);
                continue;
            }
            NotifyData data = notifyDatas.get(i);
            views.setViewVisibility(SLOT_LL[i], View.VISIBLE);
            views.setImageViewResource(SLOT_IV[i], data.getDefaultPic());
            // Closed devices are dimmed; any other status is drawn full.
            views.setInt(SLOT_IV[i], "setImageAlpha", data.getCurStatus() == CommonUtil.DEVICE_CLOSE ? 110 : 255);
            views.setTextViewText(SLOT_TV[i], data.getDeviceName());
            String action = data.getCurStatus() == CommonUtil.DEVICE_CLOSE ? ACTION_ON : ACTION_OFF;
            // Request code i + 1 (1 to 4) keeps each slot's PendingIntent apart from the security
            // one (0) and from each other; with equal codes, FLAG_UPDATE_CURRENT would overwrite
            // one slot's extras with another's.
            views.setOnClickPendingIntent(SLOT_IV[i],
                    createIntent(context, i + 1, action, data.getDeviceSn(), data.getDeviceId(), token));
        }

        Notification.Builder builder;
        // Channels exist from Android O on; creating the same channel id again on each refresh
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.infra_notify_small);
        // Only the first post alerts; later refreshes of the same id update silently.
        builder.setOnlyAlertOnce(true);
        // Custom content views came with Android N; older versions take the single setContent
        // view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(views);
            // Same layout collapsed and expanded, so both states show the controls.
            builder.setCustomBigContentView(views);
        } else {
            builder.setContent(views);
        }
        manager.notify(NOTIFY_ID, builder.build());
    }

    //点击发送给NotifycationReceiver的显式广播
    private PendingIntent createIntent(Context context, int requestCode, String action, String sn, int deviceId, String token) {
        // Explicit component, so the broadcast goes only to NotifycationReceiver.
        Intent intent = new Intent(context, NotifycationReceiver.class);
        intent.setAction(action);
        Bundle bundle = new Bundle();
        // Extras carry sn, device id and token; for the security button the sn is "security" and
        // the id 0.
        bundle.putString("deviceSn", sn);
        bundle.putInt("deviceId", deviceId);
        bundle.putString("token", token);
        intent.putExtras(bundle);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23; with it the extras cannot be altered when the
        // PendingIntent is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * 根据本地保存的数据重建通知（快捷控制开启时）
     */
    public static void initNotify(Context context) {
        // Same file and switch that startNotify reads; when the switch is off nothing is rebuilt.
        SharedPreferences sp = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
        if (!sp.getBoolean("fastControlStatus", false)) {
            return;
        }
        Gson gson = new Gson();
        List<NotifyData> notifyDatas = null;
        // Missing or empty JSON leaves notifyDatas null, which startNotify treats as empty and so
        // cancels.
        String notifyJson = sp.getString("notifyData", "");
        if (!TextUtils.isEmpty(notifyJson)) {
            NotifyListData listData = gson.fromJson(notifyJson, NotifyListData.class);
            if (listData != null) {
                notifyDatas = listData.getNotifyDatas();
            }
        }
        // Token stays empty when no user is saved or the user has no token; the PendingIntents
        // then carry an empty token.
        String token = "";
        String userJson = sp.getString("userInfo", "");
        if (!TextUtils.isEmpty(userJson)) {
            User user = gson.fromJson(userJson, User.class);
            if (user != null && user.getToken() != null) {
                token = user.getToken();
            }
        }
        // from 0 shows no toast; security comes from the value CommonUtil saved.
        new FastControlNotificationUtils().startNotify(context, token, notifyDatas,
                CommonUtil.getSavedSecurityStatus(context), 0);
    }
}
