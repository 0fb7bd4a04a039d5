/*
 * Builds a new timer rule before it is passed on to SelectExecutionActivity, which chooses what
 * the rule runs. The rule comes from the intent extra, or is created fresh when none is given. Its
 * execute time starts at "00:00". A time picker writes a zero-padded "HH:mm" time. A repeat dialog
 * writes either a one-time repeat type or a weekly type with a ";"-joined list of day numbers.
 * Confirming forwards the whole record and leaves this screen open.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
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

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加定时规则的页面
 */
public class SmartTimerRuleAddActivity extends BaseActivity {
    /**
     * Extra key used both to read the incoming record and to forward it on confirm.
     */
    public static  final String SMART="smart";


    private ImageView iv_cancel;
    private ImageButton ibtn_confirm;
    private RelativeLayout rl_time,rl_repeat;
    private TextView tv_time;
    /**
     * Record being built; the time picker and the repeat dialog write into it, and confirm
     * forwards it whole.
     */
    private Smartexecution smartexecution;
    private String startTime="00:00",repeatTime="";
    private Dialog repeatDialog;
    private List<String> dayList;
    private List<CheckBox> checkBoxList;
    private TimePickerDialog pvTime;
    /**
     * Last picked time, used as the picker's starting value; 0 and 0 match the default "00:00"
     * execute time.
     */
    private  int savedHour=0,savedMinute=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_timer_rule_add);
        getIntentData();
        initView();
    }

    private void getIntentData(){
        smartexecution= (Smartexecution) getIntent().getExtras().getSerializable(SMART);
        if(smartexecution==null){
            // No record was passed, so a fresh one is created and named from the timer string
            // resource.
            smartexecution=new Smartexecution();
            smartexecution.setSmartType(1);//设置为定时
            smartexecution.setSmartName(getResources().getString(R.string.timer));
        }

    }


    private void initView(){
        iv_cancel=findViewById(R.id.timer_rule_cancel);
        ibtn_confirm=findViewById(R.id.timer_rule_confirm);
        rl_repeat=findViewById(R.id.timer_rule_repeat_rl);
        rl_time=findViewById(R.id.timer_rule_start_time);
        tv_time=findViewById(R.id.timer_start_time);

        // The execute time is reset to "00:00" on every creation, even for a passed-in record, so
        // it agrees with savedHour and savedMinute.
        smartexecution.setExecuteTime("00:00");

        initEvent();
    }

    private void initEvent(){
        MyClick myClick=new MyClick();
        iv_cancel.setOnClickListener(myClick);
        ibtn_confirm.setOnClickListener(myClick);
        rl_repeat.setOnClickListener(myClick);
        rl_time.setOnClickListener(myClick);
    }


    //点击重复之后弹出的dialog
    private void showSelectRepeatDialog(){
        // Both lists are rebuilt on each opening; dayList holds "1" to "7", so entry i is paired
        // with check box i and day number i+1.
        checkBoxList=new ArrayList<>();
        dayList=new ArrayList<>();
        for(int i=1;i<=7;i++){
            dayList.add(""+i);
        }

        if(repeatDialog!=null&&repeatDialog.isShowing()){
            repeatDialog.dismiss();
        }
        View view= LayoutInflater.from(this).inflate(R.layout.timer_repeat_dialog,null);
        final SwitchButton switchButton=view.findViewById(R.id.timer_repeat_once_switch);
        final LinearLayout ll_week=view.findViewById(R.id.timer_repeat_week_ll);
        ll_week.setVisibility(View.GONE);
       CheckBox weekday1=view.findViewById(R.id.repeat_check_1);
       CheckBox weekday2=view.findViewById(R.id.repeat_check_2);
       CheckBox weekday3=view.findViewById(R.id.repeat_check_3);
       CheckBox weekday4=view.findViewById(R.id.repeat_check_4);
       CheckBox weekday5=view.findViewById(R.id.repeat_check_5);
       CheckBox weekday6=view.findViewById(R.id.repeat_check_6);
       CheckBox weekday7=view.findViewById(R.id.repeat_check_7);
       checkBoxList.add(weekday1);
       checkBoxList.add(weekday2);
       checkBoxList.add(weekday3);
       checkBoxList.add(weekday4);
       checkBoxList.add(weekday5);
       checkBoxList.add(weekday6);
       checkBoxList.add(weekday7);
        Button btn_cancel=view.findViewById(R.id.timer_repeat_cancel);
        Button btn_save=view.findViewById(R.id.timer_repeat_save);

       // A null repeatType is treated as one-time: the switch is on and the week row hidden. Any
       // value other than 1 is treated as weekly and repeatDay is parsed: "2;5" checks boxes 2 and
       // 5 (indices 1 and 4), and empty pieces are skipped, so "" checks none.
       Integer repeatType= smartexecution.getRepeatType();
       if(repeatType!=null){
           if(1==(repeatType)){
               switchButton.setChecked(true);
           }else {
               ll_week.setVisibility(View.VISIBLE);
               switchButton.setChecked(false);
               String[] split= smartexecution.getRepeatDay().split(";");
               for(String str:split){
                  if(str.isEmpty()){
                      continue;
                  }
                  int index=Integer.parseInt(str);
                   System.out.println("-------->"+index);
                   checkBoxList.get(index-1).setChecked(true);
               }

           }
       }else {
           switchButton.setChecked(true);
       }

        // The switch only shows or hides the week row; the record changes only when Save is
        // pressed.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    ll_week.setVisibility(View.GONE);
                }else {
                    ll_week.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(repeatDialog!=null&&repeatDialog.isShowing()){
                    repeatDialog.dismiss();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switch on stores repeatType 1 and leaves repeatDay as it was; switch off stores
                // repeatType 2 and rebuilds repeatDay from the boxes.
                if(switchButton.isChecked()){
                    smartexecution.setRepeatType(1);//重复类型为执行一次
                }else {
                    smartexecution.setRepeatType(2);//按每周重复
                    String repeatDay="";
                    // Example: boxes 1, 3 and 5 checked give "1;3;5;", and the trailing ";" is
                    // then cut to give "1;3;5"; no box checked gives "".
                    for(int i=0;i<checkBoxList.size();i++){
                        boolean check=checkBoxList.get(i).isChecked();
                        if(check){
                            repeatDay=repeatDay+dayList.get(i)+";";
                        }
                    }
                    if(!repeatDay.isEmpty()){
                        repeatDay=repeatDay.substring(0,repeatDay.length()-1);
                    }
                  smartexecution.setRepeatDay(repeatDay);
                }
                if(repeatDialog!=null&&repeatDialog.isShowing()){
                    repeatDialog.dismiss();
                }



            }
        });

        repeatDialog=new Dialog(this);
        showDialog(this,repeatDialog,view, CommonUtil.dp2px(300,this),0,true);

    }

    /**
     * 选择时间的弹出框
     */
    private void showTimePicker() {

        if(pvTime!=null&&pvTime.isShowing()){
            pvTime.dismiss();
        }
        pvTime=new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                String time="";
                // Both parts are padded to two digits: hour 7 and minute 5 give "07:05", and hour
                // 14 and minute 30 give "14:30".
                if(hour<10){
                   time="0"+hour+":";
                }else {
                    time=hour+":";
                }
                if(minute<10){
                  time=time+"0"+minute;
                }else {
                    time=time+minute;
                }
                 // Remembered so that the next picker opens at the time chosen last.
                 savedHour=hour;
                savedMinute=minute;
                smartexecution.setExecuteTime(time);
                tv_time.setText(time);
            }
        },savedHour,savedMinute,true);

        pvTime.show();
    }


    private class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.timer_rule_cancel:
                    finish();
                    break;
                case R.id.timer_rule_confirm:
                        // Confirm does not finish this activity; it hands the record to
                        // SelectExecutionActivity under the same SMART key.
                        Intent intent=new Intent(SmartTimerRuleAddActivity.this,SelectExecutionActivity.class);
                     Bundle bundle=new Bundle();
                     bundle.putSerializable(SMART,smartexecution);
                     intent.putExtras(bundle);
                     startActivity(intent);
                    break;
                case R.id.timer_rule_repeat_rl:
                    showSelectRepeatDialog();
                    break;
                case R.id.timer_rule_start_time:
                    showTimePicker();
                    break;
                default:
                    break;
            }
        }
    }
}
