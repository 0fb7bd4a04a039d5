/*
 * Lets the user edit when a smart rule is active: an all-day switch, start and end times picked in
 * 24-hour time dialogs, and a repeat setting (one switch or a set of weekday boxes) in a custom
 * dialog. The Smartexecution read from the "smart" extra is the shared state; the switch and every
 * dialog write straight into it, and nothing reaches the server until the confirm button posts the
 * whole object as JSON. A successful post closes the screen; a failed one shows a toast and keeps
 * it open. If the extra holds no object, only a toast is shown and no view is wired up.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：有效时间段的选择
 */

public class SmartActiveTimeActivity extends BaseActivity {

    private ImageView iv_cancel;
    private ImageButton ibtn_save;
    private RelativeLayout rl_repeat;
    private SwitchButton sb_allDay;
    private RelativeLayout rl_start;
    private RelativeLayout rl_stop;
    private TextView tv_start;
    private TextView tv_stop;

    /**
     * Initial hour and minute for the start picker. Both begin at 0 and are not read from the
     * object's existing start time, so the first open shows 00:00; after a pick they hold the
     * chosen values, so reopening shows the last choice.
     */
    private int savedHourStart=0;
    private int savedMinuteStart=0;
    /**
     * Initial hour and minute for the end picker, kept the same way as the start pair.
     */
    private int endHourStart=0;
    private int endMinuteStart=0;

    /**
     * Object being edited; mutated in place by the all-day switch, both time pickers and the
     * repeat dialog, then serialized whole by updateSmartExecution.
     */
    private Smartexecution smartexecution;

    private Dialog repeatDialog;
    private TimePickerDialog startTimeDialog;
    private TimePickerDialog endTimeDialog;

    /**
     * Rebuilt on every repeat-dialog open; box i pairs with dayList entry i, which holds the day
     * number i+1 as text ("1" to "7").
     */
    private List<CheckBox> checkBoxList;
    private List<String> dayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_active_time);

        getIntentData();
    }

    private void getIntentData(){
        //取出传入的序列化智能对象
        Bundle data=getIntent().getExtras();
        smartexecution= (Smartexecution) data.getSerializable("smart");
        if(smartexecution==null){
            Toast.makeText(this,getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
        }else {
            // Views are looked up and listeners attached only when an object arrived, because
            // initData and the listeners dereference it.
            initView();
        }
    }

    private void initView(){
        iv_cancel= (ImageView) findViewById(R.id.smart_active_time_cancel);
        ibtn_save= (ImageButton) findViewById(R.id.smart_active_time_confirm);

        rl_repeat= (RelativeLayout) findViewById(R.id.smart_active_time_repeat_rl);
        sb_allDay= (SwitchButton) findViewById(R.id.smart_active_all_day_switch);
        rl_start= (RelativeLayout) findViewById(R.id.smart_active_time_start_rl);
        rl_stop= (RelativeLayout) findViewById(R.id.timer_rule_start_time_rl);
        tv_start= (TextView) findViewById(R.id.smart_active_time_start_tv);
        tv_stop= (TextView) findViewById(R.id.smart_active_time_end_tv);

        initData();
        initEvent();
    }

    private void initData(){
        String start=smartexecution.getActiveStart();
        String end=smartexecution.getActiveEnd();
        // All-day is recognised only for exactly "00:00" to "23:59"; for example "00:00" to
        // "23:58" counts as a custom range and shows both time rows with those texts.
        if("00:00".equals(start)&&"23:59".equals(end)){
            sb_allDay.setChecked(true);
            rl_start.setVisibility(View.GONE);
            rl_stop.setVisibility(View.GONE);
        }else {
            sb_allDay.setChecked(false);
            rl_start.setVisibility(View.VISIBLE);
            rl_stop.setVisibility(View.VISIBLE);
            tv_start.setText(start);
            tv_stop.setText(end);
        }
    }

    private void initEvent(){
        MyClick myClick=new MyClick();
        iv_cancel.setOnClickListener(myClick);
        ibtn_save.setOnClickListener(myClick);
        rl_repeat.setOnClickListener(myClick);
        rl_start.setOnClickListener(myClick);
        rl_stop.setOnClickListener(myClick);

        // Turning the switch on overwrites start and end with the full-day values. Turning it off
        // only shows the rows again; the object keeps "00:00"/"23:59" until a picker sets new
        // times.
        sb_allDay.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    rl_start.setVisibility(View.GONE);
                    rl_stop.setVisibility(View.GONE);
                    smartexecution.setActiveStart("00:00");//全天
                    smartexecution.setActiveEnd("23:59");
                }else {
                    rl_start.setVisibility(View.VISIBLE);
                    rl_stop.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //选择重复日期
    private void showSelectRpeatDialog(){
        checkBoxList=new ArrayList<>();
        dayList=new ArrayList<>();

        for(int i=1;i<=7;i++){
            dayList.add(i+"");
        }

        // Any repeat dialog still showing is dismissed before a new one is built, so only one is
        // open at a time.
        if(repeatDialog!=null&&repeatDialog.isShowing()){
            repeatDialog.dismiss();
        }

        //取出布局加载器。以便于获取布局(R.layout.layout_*)
        LayoutInflater inflater=LayoutInflater.from(this);
        //利用布局加载器加载对话框布局
        final View view=inflater.inflate(R.layout.timer_repeat_dialog,null);

        final SwitchButton switchButton= (SwitchButton) view.findViewById(R.id.timer_repeat_once_switch);
        final LinearLayout ll_week= (LinearLayout) view.findViewById(R.id.timer_repeat_week_ll);
        // The weekday row starts hidden and is shown only when the stored repeat type is something
        // other than 1.
        ll_week.setVisibility(View.GONE);

        final CheckBox weekday1= (CheckBox) view.findViewById(R.id.repeat_check_1);
        final CheckBox weekday2= (CheckBox) view.findViewById(R.id.repeat_check_2);
        final CheckBox weekday3= (CheckBox) view.findViewById(R.id.repeat_check_3);
        final CheckBox weekday4= (CheckBox) view.findViewById(R.id.repeat_check_4);
        final CheckBox weekday5= (CheckBox) view.findViewById(R.id.repeat_check_5);
        final CheckBox weekday6= (CheckBox) view.findViewById(R.id.repeat_check_6);
        final CheckBox weekday7= (CheckBox) view.findViewById(R.id.repeat_check_7);

        checkBoxList.add(weekday1);
        checkBoxList.add(weekday2);
        checkBoxList.add(weekday3);
        checkBoxList.add(weekday4);
        checkBoxList.add(weekday5);
        checkBoxList.add(weekday6);
        checkBoxList.add(weekday7);

        Button btn_cancel= (Button) view.findViewById(R.id.timer_repeat_cancel);
        Button btn_save= (Button) view.findViewById(R.id.timer_repeat_save);

        // The stored state sets the switch before its listener is attached further down, so these
        // setChecked calls do not change visibility; that is set explicitly here. The repeat day
        // is a ';'-separated list of day numbers: "1;3;5" checks boxes 1, 3 and 5. Each entry must
        // parse as an integer from 1 to 7, or parsing or the list lookup throws.
        Integer repeatType=smartexecution.getRepeatType();
        if(repeatType!=null){
            if(1==repeatType.intValue()){
                switchButton.setChecked(true);
            }else {
                ll_week.setVisibility(View.VISIBLE);
                switchButton.setChecked(false);
                String repeatDay=smartexecution.getRepeatDay();
                if(!TextUtils.isEmpty(repeatDay)){
                    String[] day=repeatDay.split(";");
                    for(String sday:day){
                        int index=Integer.parseInt(sday);
                        checkBoxList.get(index-1).setChecked(true);
                    }
                }else{
                    switchButton.setChecked(true);
                }
            }
        }else {
            switchButton.setChecked(true);
        }

        // From here on, toggling the switch hides the weekday row when on and shows it when off.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    ll_week.setVisibility(View.GONE);
                }else{
                    ll_week.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeatDialog!=null&&repeatDialog.isShowing()){
                    repeatDialog.dismiss();
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch on stores type 1 and leaves repeatDay untouched. Switch off stores type 2
                // and joins the checked day numbers: boxes 2 and 4 give "2;4;", then the trailing
                // ';' is cut to "2;4". With no box checked, a toast is shown, the method returns
                // early, and the dialog stays open. Either way only the in-memory object changes.
                if(switchButton.isChecked()){
                    smartexecution.setRepeatType(1);
                }else {
                    smartexecution.setRepeatType(2);
                    String repeat="";
                    for(int i=0;i<checkBoxList.size();i++){
                        boolean isCheck=checkBoxList.get(i).isChecked();
                        if(isCheck){
                            repeat+=dayList.get(i)+";";
                        }
                    }
                    if(repeat.length()<=0){
                        Toast.makeText(SmartActiveTimeActivity.this,"请选择重复天数！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    repeat=repeat.substring(0,repeat.length()-1);
                    smartexecution.setRepeatDay(repeat);
                }

                if(repeatDialog!=null&&repeatDialog.isShowing()){
                    repeatDialog.dismiss();
                }
            }
        });

        // A fresh Dialog is created on every open; BaseActivity.showDialog displays the inflated
        // view with a width of 300dp converted to pixels.
        repeatDialog=new Dialog(this);

        showDialog(this,repeatDialog,view,CommonUtil.dp2px(300,this),0,true);
    }

    private void showSelectStartTimeDialog(){
        if(startTimeDialog!=null&&startTimeDialog.isShowing()){
            startTimeDialog.dismiss();
        }
        //使用HOLO_LIGHT主题显示滚轮外观
        startTimeDialog = new TimePickerDialog(SmartActiveTimeActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Hour and minute are zero-padded to two digits: 7 and 5 give "07:05", 14 and 30
                // give "14:30", matching the "HH:mm" values the all-day check compares against.
                String t="";
                if(hourOfDay<10){
                    t="0"+hourOfDay+":";
                }else {
                    t=hourOfDay+":";
                }

                if(minute<10){
                    t+="0"+minute;
                }else{
                    t+=minute;
                }
                // Remembered so the next open of this picker starts at the chosen time.
                savedHourStart=hourOfDay;
                savedMinuteStart=minute;

                tv_start.setText(t);
                smartexecution.setActiveStart(t);
            }
        },savedHourStart,savedMinuteStart,true);
        startTimeDialog.show();
    }

    private void showSelectStopTimeDialog(){
        if(endTimeDialog!=null&&endTimeDialog.isShowing()){
            endTimeDialog.dismiss();
        }
        // Same flow as the start picker, but writes the end time, the end label and the end-picker
        // fields.
        endTimeDialog= new TimePickerDialog(SmartActiveTimeActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String t="";
                if(hourOfDay<10){
                    t="0"+hourOfDay+":";
                }else {
                    t=hourOfDay+":";
                }

                if(minute<10){
                    t+="0"+minute;
                }else{
                    t+=minute;
                }
                endHourStart=hourOfDay;
                endMinuteStart=minute;
                tv_stop.setText(t);
                smartexecution.setActiveEnd(t);
            }
        },endHourStart,endMinuteStart,true);
        endTimeDialog.show();
    }

    /**
     * Routes clicks by view id; the end-time row is registered under the id
     * timer_rule_start_time_rl, so that case opens the end-time picker.
     */
    private class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.smart_active_time_cancel:
                    finish();
                    break;
                case R.id.smart_active_time_confirm:
                    // Sends every edit made on this screen in one request; leaving by the cancel
                    // button sends nothing.
                    updateSmartExecution(smartexecution);
                    break;
                case R.id.smart_active_time_repeat_rl:
                    showSelectRpeatDialog();
                    break;
                case R.id.smart_active_time_start_rl:
                    showSelectStartTimeDialog();
                    break;
                case R.id.timer_rule_start_time_rl:
                    showSelectStopTimeDialog();
                    break;
            }
        }
    }

    //更新智能
    private void updateSmartExecution(final Smartexecution smartObj){
        try {
            // The object goes through Gson to a JSON string and then into a JSONObject; only that
            // parse can throw JSONException, in which case no request is sent. The request carries
            // the class name as its tag and the stored access token.
            JSONObject jsonObject=new JSONObject(getgson().toJson(smartObj));
            VolleyHttps.doPOST_Json(IpAddress.UPDATE_SMART,jsonObject,getClass().getName(),getAccessToken(),new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // The screen closes only after the server answers with success; on error it
                    // stays open so confirm can be pressed again.
                    finish();
                }

                @Override
                public void onError(String e) {
                    Toast.makeText(SmartActiveTimeActivity.this,getResources().getString(R.string.upload_data_fail),Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
