/*
 * Shared base for the app's screens: it applies a saved language, tracks the foreground screen in
 * a static field, owns a per-screen MQTT manager and its family subscription, and wraps the
 * "UserObj" preferences file with typed getters and setters for user, family and local settings.
 * It also manages reusable progress, loading, alert and login-expiry dialogs, all dismissed in
 * onDestroy. The MQTT subscription follows the stored default family: saveDefaultFamily writes the
 * id and then retargets, and onResume retargets again so a change made on another screen is picked
 * up when this one returns.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.Constants;
import com.smarthome.ys.smarthomeapp.utils.MQTTManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BaseActivity extends AppCompatActivity {
    //局域网（UDP发现）是否可用，及网关sn -> ip
    public static volatile boolean enableUDP = false;
    public static String udpAddress;
    public static String udpSn;
    /**
     * synchronizedMap serialises single get and put calls from several threads; iterating over it
     * still needs a lock on the map itself.
     */
    public static Map<String, String> netUdpMap = Collections.synchronizedMap(new HashMap<String, String>());
    //当前前台页面（登录失效提示用）
    public static BaseActivity curActivity;

    /**
     * Null until a subclass calls createMqtt; while null, retargetMqtt and onDestroy leave MQTT
     * alone.
     */
    public MQTTManager mqttManager;
    /**
     * Cache set by saveUser; while it is null, getCurUser parses the stored JSON again on each
     * call.
     */
    public User curUser;

    //用户相关数据保存文件，NotifycationReceiver等也读取此文件
    private static final String PREFS_USER = "UserObj";

    private Gson gson;
    /**
     * Family id the current MQTT client was built for; retargetMqtt compares it with the stored
     * default to decide whether to rebuild.
     */
    private int mqttFamilyId;
    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;
    private AlertDialog alertDialog;
    private AlertDialog loginTimeoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty value means no stored choice, so the current locale is kept; this runs before
        // subclasses call setContentView after super.onCreate.
        String language = getPrefs().getString("language", "");
        if (!TextUtils.isEmpty(language)) {
            CommonUtil.changeAppLanguage(getResources(), language);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared in onPause and onDestroy only while it still points here, so a newer screen that
        // resumed first is not wiped out.
        curActivity = this;
        //其他页面切换了家庭后重新订阅
        retargetMqtt();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (curActivity == this) {
            curActivity = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before super.onDestroy so none of their windows stays attached to a
        // destroyed activity.
        dismissDialog(progressDialog);
        dismissDialog(loadingDialog);
        dismissDialog(alertDialog);
        dismissDialog(loginTimeoutDialog);
        if (mqttManager != null) {
            mqttManager.closeMQTT();
        }
        if (curActivity == this) {
            curActivity = null;
        }
        super.onDestroy();
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Gson getgson() {
        if (gson == null) {
            // The date pattern applies to Date fields parsed through getgson; the user helpers
            // below use a plain Gson instead.
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        }
        return gson;
    }

    /* ---------------- 用户 ---------------- */

    public String getAccessToken() {
        // Goes through getCurUser, so the token comes from the cache or from stored JSON; an empty
        // string, never null, is returned when no user or token is present.
        User user = getCurUser();
        if (user == null || user.getToken() == null) {
            return "";
        }
        return user.getToken();
    }

    public User getSavedUser() {
        String json = getPrefs().getString("userInfo", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Parses on every call and does not fill curUser.
        return new Gson().fromJson(json, User.class);
    }

    public User getCurUser() {
        if (curUser != null) {
            return curUser;
        }
        return getSavedUser();
    }

    public void saveUser(String json) {
        // apply writes in the background while curUser is set at once, so getCurUser sees the new
        // user immediately; an empty json clears the cache to null.
        getPrefs().edit().putString("userInfo", json).apply();
        curUser = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }

    public void savePassWord(String password) {
        getPrefs().edit().putString("password", password).apply();
    }

    public String getPassWord() {
        return getPrefs().getString("password", "");
    }

    /* ---------------- 家庭 ---------------- */

    //0表示没有家庭
    public int getDefaultFamilyId() {
        return getPrefs().getInt("familyId", 0);
    }

    public String getDefaultFamilyName() {
        return getPrefs().getString("familyName", "");
    }

    public void saveDefaultFamily(int familyId, String familyName) {
        // Id and name go in one edit so they change together; retargetMqtt then compares the new
        // id with mqttFamilyId.
        getPrefs().edit().putInt("familyId", familyId).putString("familyName", familyName).apply();
        retargetMqtt();
    }

    /* ---------------- MQTT ---------------- */

    public void createMqtt() {
        // The client id and family id are set before buildClient, the same order retargetMqtt
        // repeats on a family change.
        mqttManager = new MQTTManager(getApplicationContext());
        //每个客户端id必须唯一，相同id会被服务器互相踢下线
        mqttManager.setClientId("app_" + UUID.randomUUID().toString().replace("-", ""));
        // Recording the id here keeps the next onResume from rebuilding the client for the same
        // family.
        mqttFamilyId = getDefaultFamilyId();
        mqttManager.setFamilyId(mqttFamilyId);
        mqttManager.buildClient();
    }

    //默认家庭变化后订阅新家庭的主题；在主线程排队执行，使正在进行的服务绑定先完成
    private void retargetMqtt() {
        final int familyId = getDefaultFamilyId();
        // Skipped when createMqtt was never called or the family is unchanged. Example: stored id
        // 5 and mqttFamilyId 3 lead to a rebuild for 5, and mqttFamilyId becomes 5 at once, so a
        // second call before the posted task runs queues nothing more.
        if (mqttManager != null && familyId != mqttFamilyId) {
            mqttFamilyId = familyId;
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    mqttManager.setFamilyId(familyId);
                    //新客户端换新id：旧客户端断开的广播按id送达，同id会清掉新客户端的连接
                    mqttManager.setClientId("app_" + UUID.randomUUID().toString().replace("-", ""));
                    mqttManager.buildClient();
                }
            });
        }
    }

    /* ---------------- 对话框 ---------------- */

    public void setProgress(String msg) {
        // One ProgressDialog is reused; calling again while it shows only updates the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        // Not shown for a finishing activity, so no window is opened for a screen that is closing.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void dissmissProgress() {
        dismissDialog(progressDialog);
    }

    public boolean checkProgress() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * The message is set only when the dialog is first created; cancelable is reapplied on every
     * call, while a touch outside never cancels it.
     */
    public void showLoadingDialog(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.infra_loading));
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        dismissDialog(loadingDialog);
    }

    /**
     * 显示自定义内容的对话框
     * @param width  宽度px，0为自适应
     * @param height 高度px，0为自适应
     */
    public void showDialog(Context context, Dialog dialog, View view, int width, int height, boolean cancelable) {
        // requestWindowFeature must precede setContentView; after show, a size of 0 or less maps
        // to WRAP_CONTENT, so width 600 and height 0 give a 600 px wide dialog of wrapping height.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 提示框：确定只回调listener（由listener决定是否关闭），取消关闭提示框
     */
    public void showAlertMsg(String title, String msg, View.OnClickListener confirmListener) {
        // Any earlier alert is closed first, so only one shows at a time.
        dismissAlert();
        if (isFinishing()) {
            return;
        }
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.infra_confirm, null)
                .setNegativeButton(R.string.infra_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
        // The Confirm listener is attached after show, when getButton can return the button; it
        // replaces the default handling, so Confirm no longer closes the dialog by itself and
        // callers close it with dismissAlert.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(confirmListener);
    }

    public void dismissAlert() {
        dismissDialog(alertDialog);
    }

    /**
     * 登录失效提示，只有确定按钮
     */
    public void showLoginTimeoutAlert(String title, String msg, final View.OnClickListener confirmListener) {
        // Returns while one is already showing, so repeated expiry notices produce a single
        // dialog.
        if (isFinishing() || (loginTimeoutDialog != null && loginTimeoutDialog.isShowing())) {
            return;
        }
        loginTimeoutDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.infra_confirm, null)
                .create();
        loginTimeoutDialog.show();
        // Unlike showAlertMsg, this wrapper closes the dialog first and then calls the listener; a
        // null listener just closes it, and setCancelable(false) keeps the back key from closing
        // it.
        loginTimeoutDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginTimeoutDialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

    /* ---------------- 本地设置 ---------------- */

    public boolean getFastControlStatus() {
        return getPrefs().getBoolean("fastControlStatus", false);
    }

    public void saveFastControlStatus(boolean open) {
        getPrefs().edit().putBoolean("fastControlStatus", open).apply();
    }

    public List<Integer> getSavedFastControlIds() {
        String json = getPrefs().getString("fastControlIds", "");
        List<Integer> ids = null;
        if (!TextUtils.isEmpty(json)) {
            // TypeToken keeps the List<Integer> element type for Gson; both an empty string and a
            // stored "null" end as an empty list.
            ids = new Gson().fromJson(json, new TypeToken<List<Integer>>() {
            }.getType());
        }
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    public void saveFastControlIds(List<Integer> ids) {
        getPrefs().edit().putString("fastControlIds", new Gson().toJson(ids)).apply();
    }

    public String getNetWifi() {
        return getPrefs().getString("netWifi", "");
    }

    public void saveNetWifi(String ssid) {
        getPrefs().edit().putString("netWifi", ssid).apply();
    }

    public String getNetWifiPass() {
        return getPrefs().getString("netWifiPass", "");
    }

    public void saveNetWifiPass(String pass) {
        getPrefs().edit().putString("netWifiPass", pass).apply();
    }

    public String getDefaultLanguage() {
        // Falls back to the first entry of Constants.languageList, whereas onCreate treats a
        // missing language as no change.
        return getPrefs().getString("language", Constants.languageList.get(0));
    }

    public void saveLanguage(String language) {
        getPrefs().edit().putString("language", language).apply();
    }

    public String getDefaultCountry() {
        return getPrefs().getString("country", Constants.countryList.get(0));
    }

    public void saveCountry(String country) {
        getPrefs().edit().putString("country", country).apply();
    }

    //0：开启提示音
    public int getShowSound() {
        return getPrefs().getInt("showSound", 0);
    }

    public void saveShowSound(int showSound) {
        getPrefs().edit().putInt("showSound", showSound).apply();
    }
}
