/*
 * Shows the app settings screen and keeps it in step with locally saved preferences and with the
 * user's do-not-disturb record on the server. The screen first loads the default family and the
 * do-not-disturb record with asynchronous GET calls, then wires the click handlers and the sound
 * switch. Country, language and sound choices are saved locally and the labels are re-read right
 * away. Do-not-disturb changes are written into the shared usermsgnodisturb object and POSTed, and
 * the server's reply replaces that object and redraws the switch, the time row and its label.
 * Several flows rely on that object having already loaded.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.ChangeCountryAdapter;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.Usermsgnodisturb;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.Constants;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private ImageView iv_cancel;          //取消
    private LinearLayout ll_family;       //家庭成员管理
    private LinearLayout ll_house;        //智能设备管理
    private LinearLayout ll_sound;        //智能设备打开提示音
    private LinearLayout ll_msgEntry;     //消息免打扰
    /**
     * Row that opens the start/end time editor; it is shown only while do-not-disturb is active.
     */
    private LinearLayout ll_msgEntryTime; //时间段
    private ImageView iv_msgEntryTimeSplit;  //消息免打扰时间左滑动图标
    private LinearLayout ll_country;         //国家
    private LinearLayout ll_language;        //语言

    private TextView tv_language;

    private SwitchButton soundSwitch;    //智能设备打开提示音开关
    private SwitchButton msgEntrySwitch; //消息免打扰开关

    private Dialog changeCountryDialog;
    private Dialog changeLanguageDialog;
    private Dialog notEntryTimeDialog;       //设置消息免打扰时间

    private TextView tv_country;          //国家地区
    private TextView tv_msgNotEntryTime;  //消息时间

    /**
     * Filled only by getFamily's response, so it stays null until that request succeeds or when
     * there is no default family.
     */
    private Family defaultFamily;

    /**
     * Set from the GET reply in getMsgNoDisturb and replaced by each POST reply in
     * updateNotDisturb; the switch listener, the time editor and the time picker all read it.
     */
    private Usermsgnodisturb usermsgnodisturb;  //消息免打扰设置


    /**
     * Reused for both the start and the end picker; a new instance is built each time a time row
     * is tapped.
     */
    private TimePickerDialog startTimeDialog;  //选择时间弹窗
    /**
     * Hour and minute shared by both pickers: seeded from the stored record when it has both
     * times, otherwise left at the last picked value (0:00 at first).
     */
    private int savedHour = 0;
    private int savedMinute = 0;

    /**
     * Tells showSelectStartTimeDialog which stored time to seed from and which prompt text to
     * restore.
     */
    public final int PICKER_TYPE_START = 1; //选择开始时间
    public final int PICKER_TYPE_END = 2;   //选择结束时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        iv_cancel = findViewById(R.id.setting_cancel);
        ll_family = findViewById(R.id.setting_family_manage);
        ll_house = findViewById(R.id.setting_house_manage);
        ll_sound = findViewById(R.id.smart_open_sound);
        ll_msgEntry = findViewById(R.id.msg_not_entry);
        ll_msgEntryTime = findViewById(R.id.msg_not_entry_time);
        iv_msgEntryTimeSplit = findViewById(R.id.msg_not_entry_time_split);
        ll_country = findViewById(R.id.country);
        ll_language = findViewById(R.id.language);

        tv_language = findViewById(R.id.setting_language_tv);
        tv_country = findViewById(R.id.setting_country_tv);
        tv_msgNotEntryTime = findViewById(R.id.msg_not_entry_time_tv);

        soundSwitch = findViewById(R.id.open_sound_switch);
        msgEntrySwitch = findViewById(R.id.msg_entry_switch);

        // 清除按压状态
        msgEntrySwitch.setIsPressed(false);

        tv_language.setText(getDefaultLanguage());
        tv_country.setText(getDefaultCountry());

        // A default family id of 0 hides the smart-device management row.
        if (getDefaultFamilyId() == 0){
            ll_house.setVisibility(View.GONE);
        }else{
            ll_house.setVisibility(View.VISIBLE);
        }
        // 设置初始国家
        initCountry();
        // 设置初始语言
        initLanguage();

        // Both requests are asynchronous, so the views set up below can be tapped before
        // defaultFamily and usermsgnodisturb arrive.
        getFamily();

        getMsgNoDisturb();

        initEvent();

        // Runs after initEvent has set the sound listener; that listener itself calls initSwitch
        // again and only reads the stored value, so the two never loop.
        initSwitch();

    }

    private void initCountry() {
        tv_country.setText(getDefaultCountry());
    }

    private void initLanguage() {
        tv_language.setText(getDefaultLanguage());
    }

    private void initMsgEntryTime() {
        // Builds the label as "start-end", for example "22:00-07:00"; if either value is empty it
        // shows the no_data string instead.
        String startTime = usermsgnodisturb.getStartTime();
        String endTime = usermsgnodisturb.getEndTime();
        if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
            tv_msgNotEntryTime.setText(startTime + "-" + endTime);
        }else{
            tv_msgNotEntryTime.setText(R.string.no_data);
        }
    }


    private void initSwitch() {
        //获取智能设备工作提示音
        int showSound = getShowSound();
        if (showSound == 0) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }
    }

    private void initEvent() {
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        ll_family.setOnClickListener(myClick);
        ll_house.setOnClickListener(myClick);
        ll_msgEntryTime.setOnClickListener(myClick);
        ll_country.setOnClickListener(myClick);
        ll_language.setOnClickListener(myClick);

        soundSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Inverse of initSwitch's mapping: checked saves 0, unchecked saves 1.
                if(isChecked){
                   saveShowSound(0);
                }else{
                   saveShowSound(1);
                }
                initSwitch();
            }
        });

        msgEntrySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Guards against toggling before getMsgNoDisturb has filled the record.
                if(usermsgnodisturb == null){
                    Toast.makeText(SettingActivity.this, "数据暂未加载完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pressed flag separates a user toggle from setChecked calls made by
                // refreshMgsNotDistrub, which clears the flag first, so redrawing from a server
                // reply never triggers another POST.
                if(msgEntrySwitch.isPressed()){
                    if(isChecked){
                        usermsgnodisturb.setActive(true);
                        String startTime = usermsgnodisturb.getStartTime();
                        String endTime = usermsgnodisturb.getEndTime();
                        // Turning the switch on with no saved period fills in 00:00 to 08:00
                        // before posting, so the server always receives both times.
                        if(TextUtils.isEmpty(startTime)){
                            usermsgnodisturb.setStartTime("00:00");
                        }
                        if(TextUtils.isEmpty(endTime)){
                            usermsgnodisturb.setEndTime("08:00");
                        }
                        updateNotDisturb(usermsgnodisturb);
                    }else{
                        usermsgnodisturb.setActive(false);
                        updateNotDisturb(usermsgnodisturb);
                    }
                }else{
                    //程序设置状态，不做处理
                    System.out.println("--->set value");
                }
            }
        });
        // 设置switch触摸事件
        msgEntrySwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Marks the next checked change as user-driven; returning false lets the switch
                // still handle the touch itself.
                if (!msgEntrySwitch.isPressed()) {
                    msgEntrySwitch.setIsPressed(true);
                }
                return false;
            }
        });

    }

    /**
     * One listener for all rows, dispatching on the clicked view's id.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_cancel:  //取消
                    finish();
                    break;
                case R.id.setting_family_manage://家庭成员管理
                    if (getDefaultFamilyId() == 0){
                    }
                    Intent intent = new Intent(SettingActivity.this, FamilyManageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_house_manage:   //智能设备管理
                    if (getDefaultFamilyId() == 0){
                        Toast.makeText(SettingActivity.this, "暂无家庭", Toast.LENGTH_SHORT).show();
                    }
                    Intent intentHouse = new Intent(SettingActivity.this, HouseManageActivity.class);
                    // Passes the Family object loaded by getFamily under the "familyId" key.
                    intentHouse.putExtra("familyId",defaultFamily);
                    startActivity(intentHouse);
                    break;
                case R.id.msg_not_entry_time:     //消息免打扰时间段
                    showChangeTimeDialog();
                    break;
                case R.id.country:                //国家地区
                    showChangeCountryDialog();
                    break;
                case R.id.language:               //语言
                    showChangeLanguageDialog();
                    break;
                default:
                    break;
            }
        }
    }

    //改变国家
    private void showChangeCountryDialog(){
        // Dismisses a dialog left open from an earlier tap before a new one is built.
        if (changeCountryDialog!=null){
            if (changeCountryDialog.isShowing()){
                changeCountryDialog.dismiss();
            }
        }
        View view = LayoutInflater.from(this).inflate(R.layout.change_country_dialog,null);
        final ListView lv_country = view.findViewById(R.id.change_country_lv);
        TextView tv_title = view.findViewById(R.id.change_country_title);
        tv_title.setText(R.string.area);
        // The same adapter class serves both pickers; the third argument is 1 here and 2 in the
        // language dialog.
        ChangeCountryAdapter adapter = new ChangeCountryAdapter(Constants.countryList,this,1);
        lv_country.setAdapter(adapter);


        // The listener reads changeCountryDialog when an item is clicked, so it dismisses the
        // dialog created just below, not the old one.
        lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position maps straight into Constants.countryList, the same list the
                // adapter was given.
                String country = Constants.countryList.get(position);
                saveCountry(country);
                if(changeCountryDialog != null){
                    if(changeCountryDialog.isShowing()){
                        changeCountryDialog.dismiss();
                    }
                }
                // Re-reads the saved country so the label shows the new choice.
                initCountry();
            }
        });
        changeCountryDialog = new Dialog(this);
        showDialog(this,changeCountryDialog,view,CommonUtil.dp2px(300,this),0,true);
    }

    //改变语言
    private void showChangeLanguageDialog(){
        if (changeLanguageDialog!=null){
            if (changeLanguageDialog.isShowing()){
                changeLanguageDialog.dismiss();
            }
        }
        // Reuses the country dialog layout and only changes its title and its list.
        View view = LayoutInflater.from(this).inflate(R.layout.change_country_dialog,null);
        final ListView lv_country = view.findViewById(R.id.change_country_lv);
        TextView tv_title = view.findViewById(R.id.change_country_title);
        tv_title.setText(R.string.language);
        ChangeCountryAdapter adapter = new ChangeCountryAdapter(Constants.languageList,this,2);
        lv_country.setAdapter(adapter);


        lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the chosen language by position in Constants.languageList, the list
                // given to the adapter.
                String language = Constants.languageList.get(position);
                saveLanguage(language);
                if(changeLanguageDialog != null){
                    if(changeLanguageDialog.isShowing()){
                        changeLanguageDialog.dismiss();
                    }
                }
                initLanguage();
                // After saving and refreshing the label, the app's resources are switched to the
                // chosen language.
                CommonUtil.changeAppLanguage(getResources(),language);
            }
        });
        changeLanguageDialog = new Dialog(this);
        showDialog(this,changeLanguageDialog,view,CommonUtil.dp2px(300,this),0,true);
    }


    //设置消息免打扰时间段
    private void showChangeTimeDialog() {
        if (notEntryTimeDialog!=null){
            if (notEntryTimeDialog.isShowing()){
                notEntryTimeDialog.dismiss();
            }
        }
        View view = LayoutInflater.from(this).inflate(R.layout.msg_not_entry_time_dialog,null);
        final TextView tv_startTimeName = view.findViewById(R.id.not_entry_time_start);
        final TextView tv_startTime = view.findViewById(R.id.not_entry_time_start_time);
        final TextView tv_endTimeName = view.findViewById(R.id.not_entry_time_end);
        final TextView tv_endTime = view.findViewById(R.id.not_entry_time_end_time);

        Button btn_dismiss = view.findViewById(R.id.msg_not_entry_dismiss);
        Button btn_confirm = view.findViewById(R.id.msg_not_entry_confirm);

        RelativeLayout rl_start = view.findViewById(R.id.not_entry_time_start_rl);
        RelativeLayout rl_end = view.findViewById(R.id.not_entry_time_end_rl);
        // Reads the loaded record directly, so this dialog relies on getMsgNoDisturb having
        // finished.
        String startTime = usermsgnodisturb.getStartTime();
        String endTime = usermsgnodisturb.getEndTime();

        // With no saved period, the " >" arrow follows the prompt text and the time fields stay
        // empty; otherwise the arrow follows each time, as in "22:00 >".
        if(TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)){
            tv_startTimeName.setText(getResources().getString(R.string.please_select_time_start) + " >");
            tv_startTime.setText("");
            tv_endTimeName.setText(getResources().getString(R.string.please_select_time_end) + " >");
            tv_endTime.setText("");
        }else{
            tv_startTimeName.setText(getResources().getString(R.string.time_start));
            tv_startTime.setText(startTime  + " >");
            tv_endTimeName.setText(getResources().getString(R.string.time_end));
            tv_endTime.setText(endTime + " >");
        }

        // 开始时间选择
        rl_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both rows open the same picker; the type decides which stored time seeds it and
                // which prompt is restored.
                showSelectStartTimeDialog(PICKER_TYPE_START,tv_startTimeName,tv_startTime);
            }
        });
        // 结束时间选择
        rl_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectStartTimeDialog(PICKER_TYPE_END,tv_endTimeName,tv_endTime);
            }
        });
        //取消
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(notEntryTimeDialog != null){
                    if(notEntryTimeDialog.isShowing()){
                        notEntryTimeDialog.dismiss();
                    }
                }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips the display arrow to get the bare time, for example "07:30 >" becomes
                // "07:30"; an empty field means that time was never picked.
                String startTime = tv_startTime.getText().toString().replaceAll(">","").trim();
                String endTime = tv_endTime.getText().toString().replaceAll(">","").trim();
                if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.select_not_entry_time_notice), Toast.LENGTH_SHORT).show();
                }else{
                    // Writes the new period into the shared record before posting; the label is
                    // redrawn only when the server reply arrives.
                    usermsgnodisturb.setStartTime(startTime);
                    usermsgnodisturb.setEndTime(endTime);
                    updateNotDisturb(usermsgnodisturb);
                    // Closes right after the POST is sent, without waiting for its result; a
                    // failure shows only as a toast.
                    if(notEntryTimeDialog != null){
                        if(notEntryTimeDialog.isShowing()){
                            notEntryTimeDialog.dismiss();
                        }
                    }
                }
            }
        });
        notEntryTimeDialog = new Dialog(this);
        showDialog(this,notEntryTimeDialog,view,CommonUtil.dp2px(300,this),0,true);
    }

    //选择消息免打扰时间
    private void showSelectStartTimeDialog(final int type, final TextView nameView, final TextView timeView) {
        if(startTimeDialog != null){
            if(startTimeDialog.isShowing()){
                startTimeDialog.dismiss();
            }
        }
        String startTime = usermsgnodisturb.getStartTime();
        String endTime = usermsgnodisturb.getEndTime();
        // Seeds the picker only when both times are stored; each is split on ":" as "HH:mm", so
        // "22:15" gives hour 22 and minute 15.
        if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
            if(PICKER_TYPE_START == type){
                String[] startTimeSplit = startTime.split(":");
                savedHour = Integer.parseInt(startTimeSplit[0]);
                savedMinute = Integer.parseInt(startTimeSplit[1]);
            }else{
                String[] endTimeSplit = endTime.split(":");
                savedHour = Integer.parseInt(endTimeSplit[0]);
                savedMinute = Integer.parseInt(endTimeSplit[1]);
            }
        }
        startTimeDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT ,new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = "";
                // Pads hour and minute to two digits, so hour 7 and minute 5 give "07:05".
                if(hourOfDay < 10){
                    time += "0" + hourOfDay + ":";
                }else{
                    time += hourOfDay + ":";
                }
                if(minute < 10){
                    time += "0" + minute;
                }else{
                    time += minute;
                }
                // Keeps the pick so the next picker opened starts there if the record has no times
                // yet.
                savedHour = hourOfDay;
                savedMinute = minute;

                // Only the time view gets the trailing " >" that the confirm button later strips;
                // the name view returns to its prompt string.
                if (type == PICKER_TYPE_START) {
                    timeView.setText(time + " >");
                    nameView.setText(R.string.please_select_time_start);
                } else {
                    timeView.setText(time + " >");
                    nameView.setText(R.string.please_select_time_end);
                }
            }
        }, savedHour, savedMinute, true);
        startTimeDialog.show();
    }

    //查询默认家庭
    private void getFamily() {
        // Skipped when there is no default family, which leaves defaultFamily null.
        if(getDefaultFamilyId() != 0){
            VolleyHttps.doGET(IpAddress.GET_FAMILY + "?familyId=" + getDefaultFamilyId(), this.getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // Errors are ignored, so on failure defaultFamily keeps its previous value.
                    defaultFamily = getgson().fromJson(response, Family.class);
                }
                @Override
                public void onError(String e) {
                }
            });

        }
    }


    //刷新消息免打扰界面
    private void refreshMgsNotDistrub(Usermsgnodisturb usermsgnodisturb) {
        // The Boolean from the record is unboxed by the if below.
        Boolean active = usermsgnodisturb.getActive();
        // Clears the pressed flag before setChecked so the checked-change listener treats the
        // changes below as programmatic and does not POST.
        msgEntrySwitch.setIsPressed(false);
        if(active){
            msgEntrySwitch.setChecked(true);
            ll_msgEntryTime.setVisibility(View.VISIBLE);
            iv_msgEntryTimeSplit.setVisibility(View.VISIBLE);
            tv_msgNotEntryTime.setVisibility(View.VISIBLE);
            tv_msgNotEntryTime.setText(usermsgnodisturb.getStartTime() + "-" + usermsgnodisturb.getEndTime());
        }else{
            msgEntrySwitch.setChecked(false);
            // When inactive, the time row and its arrow icon are hidden.
            ll_msgEntryTime.setVisibility(View.GONE);
            iv_msgEntryTimeSplit.setVisibility(View.GONE);
        }

        // Sets the label again from the record, replacing the text set above with "start-end" or
        // no_data.
        initMsgEntryTime();
    }

    //获取消息免打扰
    private void getMsgNoDisturb() {
        User curUser = getCurUser();
        if(curUser == null){
            Toast.makeText(SettingActivity.this, "未找到当前用户", Toast.LENGTH_SHORT).show();
        }else{
            // The user id comes from the locally stored current user and is sent as the userId
            // query parameter.
            int userId = curUser.getUserId();
            VolleyHttps.doGET(IpAddress.GET_USER_MSG_NO_DISTURB + "?userId=" + userId, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // The parsed reply becomes the shared record that the switch and dialogs read.
                    usermsgnodisturb = new Gson().fromJson(response,Usermsgnodisturb.class);
                    refreshMgsNotDistrub(usermsgnodisturb);
                }
                @Override
                public void onError(String e) {
                    //查询失败
                }
            });
        }
    }

    //更新免打扰
    private void updateNotDisturb(Usermsgnodisturb data) {
        try {
            // Serialises the record with Gson and re-parses it into a JSONObject for the POST; the
            // JSONException catch covers only that re-parse.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(data));
            VolleyHttps.doPOST_Json(IpAddress.UPDATE_USER_MSG_NO_DISTURB,jsonObject,getClass().getName(),getAccessToken(),new VolleyHttps.myRespone(){
                @Override
                public void onSuccess(String response) {
                    // The server's reply replaces the local record, so the UI reflects what the
                    // server stored rather than what was sent.
                    usermsgnodisturb = new Gson().fromJson(response,Usermsgnodisturb.class);
                    refreshMgsNotDistrub(usermsgnodisturb);
                }
                @Override
                public void onError(String e) {
                    //提交失败
                    Toast.makeText(SettingActivity.this, "提交免打扰数据失败：" + e, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
