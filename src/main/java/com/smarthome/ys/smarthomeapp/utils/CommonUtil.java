/*
 * Collects static helpers that the app's screens call directly. They cover dates in the
 * "yyyy-MM-dd HH:mm:ss" pattern, dp/px conversion, network, location and screen-size checks,
 * locale switching and asset reading. Executor status text is split on ';' between entries and ':'
 * inside an entry, and those pieces feed maps, lists and an open/closed code; device type and
 * model numbers are mapped to icon resources. A notification list and a security status share the
 * private SharedPreferences file "UserObj", so each writer and reader must use the same key, and
 * the class itself holds no mutable fields.
 */
package com.smarthome.ys.smarthomeapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.noyify.NotifyData;
import com.smarthome.ys.smarthomeapp.noyify.NotifyListData;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
    /**
     * Separates whole entries; parseFloor2List and parseExecutorStatus both split on it, so
     * "1:0;2:100" holds two entries.
     */
    public static final String ALL_STATUS_SPLIT = ";";
    /**
     * Separates an executor id from its value inside one entry, as in "2:100".
     */
    public static final String SIMPLE_STATUS_SPLIT = ":";

    /**
     * checkExecutorStatus returns this when no executor reports a nonzero status, including for a
     * null or empty list.
     */
    public static final int DEVICE_CLOSE = 0;
    /**
     * checkExecutorStatus returns this as soon as any executor has a nonzero status.
     */
    public static final int DEVICE_OPEN = 100;
    /**
     * Base URL that the Picasso helpers prepend to a relative image path; the "smarthome.images"
     * system property overrides the built-in default when it is set.
     */
    public static final String IMG_PREFIX = System.getProperty("smarthome.images", "http://203.0.113.10:8080/smarthomeFile/");

    /**
     * 得到最晚的日期
     *
     * @param dateList
     * @return
     */
    public static int getBiggestDate(List<String> dateList) {
        // Stays 0 for null or empty input and when no later entry is strictly later than the
        // first, so ties resolve to the earliest index.
        int postion = 0;
        if (dateList == null || dateList.size() == 0)
            return postion;
        List<Long> millList = new ArrayList<>();

        for (int i = 0, len = dateList.size(); i < len; i++) {
            String str = dateList.get(i);
            // An empty or unparsable entry keeps its index with the smallest value, so that the
            // indexes line up with dateList and it is never the latest.
            if (TextUtils.isEmpty(str)) {
                millList.add(i, Long.MIN_VALUE);
                continue;
            }
            // A new formatter is built for each entry, so no SimpleDateFormat instance is shared
            // between calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                long millionSeconds = sdf.parse(str).getTime();//毫秒
                millList.add(i, millionSeconds);
            } catch (ParseException e) {
                e.printStackTrace();
                millList.add(i, Long.MIN_VALUE);
            }
        }
        if (millList == null || millList.size() == 0) return postion;
        // Example: ["2020-01-01 10:00:00", "", "2020-01-02 08:00:00"] gives millis [t0, MIN_VALUE,
        // t0 + 22h]; only index 2 beats the running maximum, so the result is 2.
        long biggestDate = millList.get(0);
        for (int i = 1, len = millList.size(); i < len; i++) {
            if (millList.get(i) > biggestDate) {
                biggestDate = millList.get(i);
                postion = i;
            }
        }
        return postion;
    }


    /**
     * Returns a java.sql.Date built from the current millis; callers see it as a plain Date
     * holding the current instant.
     */
    public static Date getCurDate() {
        long cTime = System.currentTimeMillis();
        java.sql.Date date = new java.sql.Date(cTime);
        return date;
    }

    /**
     * theDate is a number of days to go back from now; the 3600L factor makes the multiplication
     * long, so theDate = 2 subtracts 172,800,000 ms without int overflow.
     */
    public static String getDateTimeString(int theDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long cTime = System.currentTimeMillis();
        java.sql.Date date = new java.sql.Date(cTime - theDate * 3600L * 24 * 1000);
        return format.format(date);

    }

    public static String getDateTimeString(long timeLong) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.sql.Date date = new java.sql.Date(timeLong);
        return format.format(date);
    }

    public static String getDateTimeString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Short "MM-dd HH:mm" form; a null date yields an empty string instead of a formatter error.
     */
    public static String getDebugTimeString(Date date) {
        String str = "";
        if (date == null) return str;
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(date);
    }

    public static String getDateString(long timeLong) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        java.sql.Date date = new java.sql.Date(timeLong);
        return format.format(date);
    }


    /**
     * Returns -1 when the text does not match "yyyy-MM-dd HH:mm:ss", so callers must test for -1
     * before doing arithmetic with the result.
     */
    public static long getLongTime(String time) {
        long lTime = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date data = sdf.parse(time);
            lTime = data.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lTime;
    }

    /**
     * Parses the date part only, so the millis are midnight of that day in the default time zone;
     * -1 signals a parse failure.
     */
    public static long getLongDate(String date) {
        long lTime = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//返回的时间不包含时分秒
        try {
            Date data = sdf.parse(date);
            lTime = data.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lTime;
    }

    /**
     * 计算开始到结束的时间差
     */
    public static String getUseTime(Date time1, Date time2) {
        String useTime = "";
        if (time1 == null || time2 == null) {
            return useTime;
        }

        // Both times are reduced to whole minutes, dropping seconds; if time2 is earlier the
        // minute count is negative, stays under 60 and is shown as plain minutes.
        long l = time2.getTime();
        long d = time1.getTime();
        //计算分钟
        long minute = ((l - d) / 1000 / 60);

        // Example: 1500 minutes gives m = 0 and h = 25, then day = 1 and dat = 1, so the text is
        // "1天1小时0分".
        if (minute >= 60) {
            long m = minute % 60; //小时后剩余的分钟数
            long h = (minute / 60);
            if (h >= 24) {
                long dat = h % 24;
                long day = h / 24;
                useTime = day + "天" + dat + "小时" + m + "分";
            } else {
                useTime = h + "小时" + m + "分";
            }
        } else {
            useTime = minute + "分";
        }

        return useTime;

    }

    /**
     * 判断是否是pad
     *
     * @return true:pad ;false:not pad.
     */
    public static boolean isPad(Context context) {
        // The size bits of screenLayout are compared against LARGE, so both large and xlarge
        // layouts count as a pad.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * AlertDialog creates its buttons when it is shown, so this must run after show(); otherwise
     * getButton returns null.
     */
    public static void initTimePicker(AlertDialog dialog, Context context) {

        Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE); //重新获取弹框中Button
        Button btn2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE); //重新获取弹框中Button

        // TextView.setTextSize(float) takes scaled pixels, so both buttons become 18sp.
        btn1.setTextSize(18); //修改字体大小
        btn2.setTextSize(18);

    }

    //点击空白处使键盘收起
    public static void hideInput(final Context context, View v) {
        // Replaces any click listener already set on v; each tap on v toggles the soft keyboard
        // through the system InputMethodManager.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    /**
     * check network available or not..
     *
     * @param context .
     * @return true: network is available; false:network is unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when a connectivity service exists and its active network is both
        // connected and in the CONNECTED state; no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive input: 16dp at
        // density 2.75 is 44.0 + 0.5, giving 44.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * desc: px转dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Same rounding as dip2px in the other direction: 45px at density 3.0 is 15.0 + 0.5,
        // giving 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取待机时间
     *
     * @param curTime       绑定时间
     * @param lastLoginTime 上次登录时间
     * @return 已使用的时间
     */


    public static double getStandByTime(String curTime, String lastLoginTime) {
        if (TextUtils.isEmpty(curTime) || TextUtils.isEmpty(lastLoginTime))
            return 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = null, lastDate = null;
        double res = 0;
        try {
            curDate = sdf.parse(curTime);
            lastDate = sdf.parse(lastLoginTime);
            long curLong = curDate.getTime();
            long lastLong = lastDate.getTime();
            // The subtraction and every division are long integer steps, so the result is whole
            // 30-day periods, truncated before it is widened to double: 45 days apart gives 1.0,
            // and 29 days gives 0.0.
            res = (lastLong - curLong) / 1000 / 3600 / 24 / 30;
        } catch (ParseException e) {
            // If either string fails to parse, res keeps its initial 0.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 得到执行器当前状态
     *
     * @param status
     * @return
     */
    public static String getExecutorValue(String statusList, String status) {
        // Returns an empty string when statusList is not valid JSON or has no key equal to status,
        // because JSONObject.getString throws JSONException for a missing key.
        String value = "";
        try {
            JSONObject executorDataJson = new JSONObject(statusList);
            value = executorDataJson.getString("" + status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * 分隔floor到list
     *
     * @param floor
     * @return
     */
    public static List<String> parseFloor2List(String floor) {
        List<String> floorList = new ArrayList<>();
        if (TextUtils.isEmpty(floor))
            return floorList;
        // Example: "1F;2F" gives ["1F", "2F"]; String.split drops trailing empty pieces, so
        // "1F;2F;" gives the same list.
        String[] split = floor.split(ALL_STATUS_SPLIT);
        for (String str : split) {
            floorList.add(str);
        }
        return floorList;
    }

    //dp和px值的转换
    public static int dp2px(int value, Context context) {
        Resources r = context.getResources();
        // Unlike dip2px, the float from applyDimension is truncated rather than rounded: 15dp at
        // density 1.5 is 22.5, giving 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
    }


    public static int checkExecutorStatus(List<Executor> executors) {
        int re = DEVICE_CLOSE;

        if (executors != null && executors.size() > 0) {
            for (Executor e : executors) {
                Integer curStatus = e.getCurStatus();
                // 未知状态的执行器视为关闭，继续看其余执行器
                if (curStatus == null) {
                    continue;
                }
                // Any nonzero value, including negative values, counts as open, and the loop stops
                // at the first one found.
                if (curStatus != 0) {
                    return DEVICE_OPEN;
                }
            }
        }

        return re;
    }

    public static Map<String, String> parseExecutorStatus(String allStatus) {
        // allStatus must not be null, and each ';' entry needs non-empty text after its ':',
        // because simpleStr[1] is read without a length check.
        String[] split = allStatus.split(ALL_STATUS_SPLIT);
        Map<String, String> allExecutorStatus = new HashMap<>();
        for (String status : split) {
            String[] simpleStr = status.split(SIMPLE_STATUS_SPLIT);
            // Text after a second ':' in one entry is dropped, and a repeated id keeps the last
            // value: "1:0;1:100" maps "1" to "100".
            allExecutorStatus.put("" + simpleStr[0], "" + simpleStr[1]);
        }
        return allExecutorStatus;
    }

    /**
     * updateConfiguration changes only these Resources, so views already inflated keep their text
     * until they are rebuilt.
     */
    public static void changeLanguage(BaseActivity context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // setLocale is used from API 17 onward; older releases take the locale through the public
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        resources.updateConfiguration(config, dm);
    }


    public static String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // Opens the named file from the app's assets and reads it line by line.
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without line breaks, which suits JSON; if reading fails, the
                // text read so far (possibly empty) is returned.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 切换应用语言
     */
    public static void changeAppLanguage(Resources resources, String lanAtr) {

        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // 应用用户选择语言
        if (lanAtr.equals(Constants.LANGUAGE_ENGLISH)) {
            configuration.locale = Locale.ENGLISH;
        } else
            configuration.locale = Locale.CHINESE;
        resources.updateConfiguration(configuration, displayMetrics);
    }


    /**
     * 显示日志开关
     *
     * @param str
     */
    public static void showLog(String str) {

    }

    /**
     * 显示提示开关
     */
    public static void showToast(String str, Context context) {

    }

    public static void picassoLoadImg(Context context, String imgPath, ImageView view) {
        // imgPath is appended to IMG_PREFIX as is, so it is expected to be relative and to carry
        // no leading slash if the prefix ends in one.
        System.out.println("ys---->load img=" + IMG_PREFIX + imgPath);
        Picasso.with(context).load(IMG_PREFIX + imgPath).into(view);

    }

    public static void picassoLoadImg(Context context, String imgPath, ImageView view, int placeholder) {
        // The placeholder resource is shown while Picasso fetches the image.
        Picasso.with(context).load(IMG_PREFIX + imgPath).placeholder(placeholder)
                .into(view);
    }

    public static void loadDeviceImgWithStatus(Context context, Userdevice userdevice, ImageView view) {
        // A missing device type falls back to 0, which gets the default network-device image, and
        // a missing model falls back to 2, which selects the standard window image for type 2.
        Integer deviceType = userdevice.getDeviceType();
        if (deviceType == null) deviceType = 0;
        Integer deviceModelId = userdevice.getDeviceModelId();
        if (deviceModelId == null) deviceModelId = 2;

        // The online and offline branches below choose the same resources for every type and
        // model.
        int onlineStatus = userdevice.getOnlineStatus();
        if (onlineStatus == 1) {
            if (deviceType == 0) {
                view.setImageResource(R.drawable.net_device_img_default);
            } else if (deviceType == 1) {
                view.setImageResource(R.mipmap.net_device_icon_new);
            } else if (deviceType == 2) {
                // Type 2 with a model outside 2 to 5, or type 9 with a model other than 12 or 13,
                // sets no image, so a reused ImageView keeps its previous picture.
                if (deviceModelId == 2 || deviceModelId == 3) {
                    view.setImageResource(R.mipmap.device_type_window_new);
                } else if (deviceModelId == 4) {
                    view.setImageResource(R.mipmap.device_model_window_slide_new);
                } else if (deviceModelId == 5) {
                    view.setImageResource(R.mipmap.device_model_window_slide_double);
                }
            } else if (deviceType == 7) {
                view.setImageResource(R.mipmap.chuanglian_new);
            } else if (deviceType == 8) {
                view.setImageResource(R.mipmap.dengkong_new);
            } else if (deviceType == 9) {
                if (deviceModelId == 12) {
                    view.setImageResource(R.mipmap.dianliu_new);
                } else if (deviceModelId == 13) {
                    view.setImageResource(R.mipmap.yuliang_new);
                }
            } else if (deviceType == 6) {
                view.setImageResource(R.mipmap.device_type_camera);
            } else {
                view.setImageResource(R.drawable.net_device_img_default);
            }

        } else {
            if (deviceType == 0) {
                view.setImageResource(R.drawable.net_device_img_default);
            } else if (deviceType == 1) {
                view.setImageResource(R.mipmap.net_device_icon_new);
            } else if (deviceType == 2) {
                if (deviceModelId == 2 || deviceModelId == 3) {
                    view.setImageResource(R.mipmap.device_type_window_new);
                } else if (deviceModelId == 4) {
                    view.setImageResource(R.mipmap.device_model_window_slide_new);
                } else if (deviceModelId == 5) {
                    view.setImageResource(R.mipmap.device_model_window_slide_double);
                }

            } else if (deviceType == 7) {
                view.setImageResource(R.mipmap.chuanglian_new);
            } else if (deviceType == 8) {
                view.setImageResource(R.mipmap.dengkong_new);
            } else if (deviceType == 9) {
                if (deviceModelId == 12) {
                    view.setImageResource(R.mipmap.dianliu_new);
                } else if (deviceModelId == 13) {
                    view.setImageResource(R.mipmap.yuliang_new);
                }
            } else if (deviceType == 6) {
                view.setImageResource(R.mipmap.device_type_camera);
            } else {
                view.setImageResource(R.drawable.net_device_img_default);
            }

        }
    }

    /**
     * 不分情景图
     */

    public static void loadDeviceImg(Context context, Userdevice userdevice, ImageView view) {
        // Distinguishes only types 0, 1 and 2 and ignores the model, so type 2 always gets the
        // standard window image; every other type gets the default image.
        Integer deviceType = userdevice.getDeviceType();
        if (deviceType == null) deviceType = 0;

        if (deviceType == 0) {
            view.setImageResource(R.drawable.net_device_img_default);
        } else if (deviceType == 1) {
            view.setImageResource(R.mipmap.net_device_icon_new);
        } else if (deviceType == 2) {
            view.setImageResource(R.mipmap.device_type_window_new);
        } else {
            view.setImageResource(R.drawable.net_device_img_default);
        }

    }

    /**
     * Type-only variant: type 2 maps to the sliding-window image and type 9 always maps to
     * dianliu_new, because no model number is available here.
     */
    public static void loadDeviceImg(Context context, int deviceType, ImageView view) {
        if (deviceType == 0) {
            view.setImageResource(R.drawable.net_device_img_default);
        } else if (deviceType == 1) {
            view.setImageResource(R.mipmap.net_device_icon_new);
        } else if (deviceType == 2) {
            view.setImageResource(R.mipmap.device_model_window_slide_new);
        } else if (deviceType == 7) {
            view.setImageResource(R.mipmap.chuanglian_new);
        } else if (deviceType == 8) {
            view.setImageResource(R.mipmap.dengkong_new);
        } else if (deviceType == 9) {
            view.setImageResource(R.mipmap.dianliu_new);
        } else if (deviceType == 6) {
            view.setImageResource(R.mipmap.device_type_camera);
        } else {
            view.setImageResource(R.drawable.net_device_img_default);
        }

    }

    /**
     * 判断信息重复（丢包）
     *
     * @param savedMsgId 储存的msgId
     * @param curMsgId   当前msgId
     * @return 信息是否重复->是->true   不是->false
     */
    public static boolean msgRepeat(int savedMsgId, int curMsgId) {
        // A message counts as repeated only when its id equals the single stored id; older ids
        // that differ are not detected.
        return savedMsgId == curMsgId;
    }

    /**
     * 获取0~99999的随机数
     *
     * @return
     */
    public static int getRandom() {
        // Math.random is in [0, 1), so the cast yields 0 to 99999 inclusive.
        double a = Math.random();
        int i = (int) (a * 100000);
        return i;
    }

    /**
     * 判断当前用户是不是家庭创建者，管理员
     *
     * @param family
     * @param userId
     * @return
     */
    public static boolean checkUserAdmin(Family family, Integer userId) {
        boolean isAdmin = false;
        // Returns false when either argument is null; otherwise both ids are compared as int
        // values, not as Integer references.
        if (family != null && userId != null) {
            int adminId = family.getUserId();
            return adminId == userId;
        }
        return isAdmin;
    }

    public static void saveNotifyData(Context context, List<NotifyData> notifyDatas) {
        // Shares the "UserObj" preferences file with the security-status methods; the list is
        // wrapped in NotifyListData and stored as Gson JSON under "notifyData".
        SharedPreferences sp = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        NotifyListData notifyListData = new NotifyListData();
        notifyListData.setNotifyDatas(notifyDatas);
        Gson gson = new Gson();
        String valueJson = gson.toJson(notifyListData);
        edt.putString("notifyData", valueJson);
        // apply writes to disk asynchronously; the in-memory preferences are updated right away,
        // so a later read in the same process sees the new value.
        edt.apply();
    }

    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        boolean enable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF,
                // so the method reports location as disabled.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            enable = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before API 19, location counts as enabled when any provider is listed as allowed.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            enable = !TextUtils.isEmpty(locationProviders);
        }
        return enable;
    }

    public static void toOpenGPS(final Activity activity) {
        // Cancel only closes the dialog; the positive button opens the system location settings
        // screen from the given activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("手机定位服务未开启，无法获取到您的准确位置信息，是否前往开启？")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Stored under "securityStatus" in "UserObj"; getSavedSecurityStatus reads the same key.
     */
    public static void saveSecurityValue(int securityValue, Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putInt("securityStatus", securityValue);
        edt.apply();
    }

    public static int getSavedSecurityStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserObj", Context.MODE_PRIVATE);
        // Returns 0 when no value has been saved yet.
        int mSecurityStatus = sp.getInt("securityStatus", 0);
        return mSecurityStatus;
    }

    /**
     * Single-method callback that passes one message string back to the caller.
     */
    public interface onMessageCallBack {
        void callBack(String message);
    }
}
