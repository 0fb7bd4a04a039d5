/*
 * Handles on/off broadcasts from fast-control notification buttons and turns them into server
 * requests. onReceive reads the device serial, device id and token from the intent extras; the
 * serial "security" routes to setSecurity, which switches the family's security mode with a GET,
 * and any other serial routes to control, which sends a device command with a POST. Both callbacks
 * reload the cached notification list from the UserObj preferences, adjust it and redraw the
 * notification through FastControlNotificationUtils, passing 1 after success and 2 after an error.
 * A static OnSecuritySet listener, if registered, hears about successful security changes.
 */
package com.smarthome.ys.smarthomeapp.noyify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.FastControlNotificationUtils;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.List;

public class NotifycationReceiver extends BroadcastReceiver {
    /**
     * Per-instance token cache, empty until getCurToken finds a user in preferences.
     */
    private String curToken="";
    /**
     * Static, so one listener is shared by every receiver instance and each setOnSecuritySet call
     * replaces the previous one.
     */
    private static OnSecuritySet onSecuritySet;
    /**
     * Returns the cached token if present; otherwise parses the userInfo JSON from UserObj into a
     * User and caches its token. If parsing yields no user the result stays empty and onReceive
     * falls back to the intent's token extra.
     */
    private String getCurToken(Context context){
        if(!TextUtils.isEmpty(curToken)){
            return curToken;
        }else{
            SharedPreferences sp = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
            String user = sp.getString("userInfo", "");
            Gson gson = new Gson();
            User user1 = gson.fromJson(user, User.class);
            if(user1!=null){
                curToken= user1.getToken();
            }
            return curToken;
        }
    }
    public interface OnSecuritySet{
        void onSecurityChanged();
    }
    public static void setOnSecuritySet(
       OnSecuritySet onSecuritySet) {
        NotifycationReceiver.onSecuritySet = onSecuritySet;
    }
    @Override
    public void onReceive(final Context context, Intent intent) {
        System.out.println("----->notify onReceive");
        final String action=intent.getAction();
        final Bundle extras = intent.getExtras();
        final String sn = extras.getString("deviceSn");
        // A token saved with the signed-in user takes priority over any token carried in the
        // broadcast.
        String token = getCurToken(context);
        System.out.println("---------->sn=="+sn);
        if(TextUtils.isEmpty(token)){
            token = extras.getString("token");
        }
        // Defaults to 0 when the extra is absent.
        final int deviceId = extras.getInt("deviceId");
        if("security".equals(sn)){
           // Any action other than the two known ones leaves type at 0, the same as off.
           int type=0;
            if("mjj.smarthome.on"
                    .equals(action)){
                type=1;
            }else   if("mjj.smarthome.off"
                    .equals(action)){
                type=0;
            }
            setSecurity(context,type,token);

        }else {
            // On maps to cmd 100; off, or any other action, maps to 0. For example an on broadcast
            // for device 12 posts deviceId=12&cmd=100.
            int cmd=0;
            System.out.println("----->notify action="+action);
            if("mjj.smarthome.on"
                    .equals(action)){
                cmd=100;
            }else   if("mjj.smarthome.off"
                    .equals(action)){
                cmd=0;
            }
            control(deviceId,cmd,token,context);
        }
    }

    private void setSecurity(final Context context,final int type,final String token){
        SharedPreferences sp2 = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
        // 0 serves as both the default and the no-family marker, so without a saved family id only
        // a toast is shown and no request is sent.
        int familyId = sp2.getInt("familyId", 0);
        if (familyId == 0) {
            Toast.makeText(context, "暂无家庭", Toast.LENGTH_SHORT).show();
            return;
        }
        // familyId and type (1 on, 0 off) go in the query string, e.g. familyId=3&type=1.
        VolleyHttps.doGET(IpAddress.SETCURITY_SET_CMD + "?" + "familyId="
                + familyId + "&" + "type=" + type, this.getClass().getName(), token, new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {
                ///发出通知
                SharedPreferences sp3 = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
                String notifyData = sp3.getString("notifyData", "");
                Gson gson = new Gson();
                NotifyListData notifyListData = gson.fromJson(notifyData, NotifyListData.class);
                List<NotifyData> notifyDatas = notifyListData.getNotifyDatas();
                ///缓存当前布撤防开关状态
                CommonUtil.saveSecurityValue(type,context);
                // The new type is saved before the redraw, so later redraws from control read it
                // back through getSavedSecurityStatus.
                FastControlNotificationUtils fastControlNotificationUtils = new FastControlNotificationUtils();
                fastControlNotificationUtils.startNotify(context,token, notifyDatas, type,1);

                // Runs only on success, after the notification has been redrawn.
                if(onSecuritySet!=null){
                    System.out.println("---------->NotifycationReceiver onSecurityChanged");
                    onSecuritySet.onSecurityChanged();
                }

            }

            @Override
            public void onError(String e) {
                ///发出通知
                SharedPreferences sp3 = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
                String notifyData = sp3.getString("notifyData", "");
                Gson gson = new Gson();
                NotifyListData notifyListData = gson.fromJson(notifyData, NotifyListData.class);
                List<NotifyData> notifyDatas = notifyListData.getNotifyDatas();
                FastControlNotificationUtils fastControlNotificationUtils = new FastControlNotificationUtils();
                // The saved state is left unchanged on failure, so the redraw uses the last saved
                // security value rather than the requested one.
                int securityValue = CommonUtil.getSavedSecurityStatus(context);
                fastControlNotificationUtils.startNotify(context,token, notifyDatas, securityValue,2);

            }
        });
    }

    private void control(final int deviceId,final int cmd,final String token,final Context context){


        // deviceId and cmd travel in the query string even though the request is a POST.
        String url=IpAddress.DEVICE_CONTROL_V2
                + "?deviceId="+deviceId+ "&cmd=" + cmd;
        VolleyHttps.doPost(url, this.getClass().getName(), token, new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String str) {

                SharedPreferences sp = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
                String notifyData = sp.getString("notifyData", "");
                Gson gson = new Gson();
                NotifyListData notifyListData = gson.fromJson(notifyData, NotifyListData.class);
                List<NotifyData> notifyDatas = notifyListData.getNotifyDatas();
                // Every cached entry with a matching id takes the sent command as its current
                // status; the list goes to startNotify and is not written back to preferences
                // here.
                for (NotifyData notifyData1 : notifyDatas) {
                    if(notifyData1.getDeviceId()==deviceId){
                        notifyData1.setCurStatus(cmd);
                    }
                }
                FastControlNotificationUtils fastControlNotificationUtils = new FastControlNotificationUtils();
                int securityValue = CommonUtil.getSavedSecurityStatus(context);
                fastControlNotificationUtils.startNotify(context, token,notifyDatas, securityValue,1);

            }

            @Override
            public void onError(String e) {
                SharedPreferences sp = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
                String notifyData = sp.getString("notifyData", "");
                Gson gson = new Gson();
                NotifyListData notifyListData = gson.fromJson(notifyData, NotifyListData.class);
                List<NotifyData> notifyDatas = notifyListData.getNotifyDatas();
                // On error the requested status is still applied, controlError is also set on
                // matching entries, and the redraw passes 2 instead of 1.
                for (NotifyData notifyData1 : notifyDatas) {
                    if(notifyData1.getDeviceId()==deviceId){
                        notifyData1.setCurStatus(cmd);
                        notifyData1.setControlError(true);
                    }
                }
                FastControlNotificationUtils fastControlNotificationUtils = new FastControlNotificationUtils();
                int securityValue = CommonUtil.getSavedSecurityStatus(context);
                fastControlNotificationUtils.startNotify(context, token,notifyDatas, securityValue, 2);
            }
        });

    }
}
