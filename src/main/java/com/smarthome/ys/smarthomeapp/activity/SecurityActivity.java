/*
 * Loads, edits and saves the current family's one-key security settings: whether messages are
 * enabled, and an optional daily start and stop time. On create and on restart, getSecurityData
 * fetches the record, and refreshData copies it into the switches and time labels. The switch
 * listeners and time pickers write into the shared onekeysecurity model, creating it lazily if no
 * fetch has filled it yet. Save posts that model to the add or update endpoint, chosen by
 * hasSecurity, and then fetches again. The four contact rows open SecurityRuleSetActivity only
 * once hasSecurity is true.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Onekeysecurity;
import com.smarthome.ys.smarthomeapp.models.SecurityDetail;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityActivity extends BaseActivity {
    private ImageView iv_cancel;
    private ImageView iv_save;
    private SwitchButton sb_openMsg;
    private SwitchButton sb_setTime;
    private LinearLayout ll_timeStart;
    private LinearLayout ll_timeStop;
    private LinearLayout ll_time;
    private TextView tv_startTime;
    private TextView tv_stopTime;
    private RelativeLayout rl_deviceSet;
    private RelativeLayout rl_deviceUnSet;
    private RelativeLayout rl_deviceCheck;
    private RelativeLayout rl_deviceMonitor;
    private TimePickerDialog startTimeDialog;
    private TimePickerDialog endTimeDialog;
    /**
     * Last fetched response wrapper, passed as a Serializable extra to the rule screen; stays null
     * until a fetch returns a record.
     */
    private SecurityDetail securityDetail;
    /**
     * Shared edit model that every listener, picker and save writes into; it can be null until the
     * fetch callback or the first user change creates it.
     */
    private Onekeysecurity onekeysecurity;
    /**
     * Selects the update endpoint over the add endpoint in addOrUpdateSecurity, and gates the four
     * contact rows behind a toast.
     */
    private boolean hasSecurity = false;
    /**
     * Seed values for the two time pickers, so each picker reopens at the last time chosen in it;
     * they start at 00:00 and are not parsed from the server's time strings.
     */
    private int saveStartdHour = 0;
    private int savedStartMinute = 0;
    private int savedEndHour = 0;
    private int savedEndMinute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // refreshData in the fetch callback touches the views, so it relies on the response
        // arriving after initView has looked them up.
        getSecurityData();
        initView();
    }

    private void initView(){
        iv_cancel = (ImageView) findViewById(R.id.security_cancel);
        iv_save = (ImageView) findViewById(R.id.security_save);
        sb_openMsg = (SwitchButton) findViewById(R.id.security_open_msg);
        sb_setTime = (SwitchButton) findViewById(R.id.security_time_set);
        ll_time = (LinearLayout) findViewById(R.id.security_time_ll);
        ll_timeStart = (LinearLayout) findViewById(R.id.security_set_time_ll);
        tv_startTime = (TextView) findViewById(R.id.security_set_time_tv);
        ll_timeStop = (LinearLayout) findViewById(R.id.security_unset_time_ll);
        tv_stopTime = (TextView) findViewById(R.id.security_unset_time_tv);

        rl_deviceSet = (RelativeLayout) findViewById(R.id.security_contact_set_device);
        rl_deviceUnSet = (RelativeLayout) findViewById(R.id.security_contact_unset_device);
        rl_deviceCheck = (RelativeLayout) findViewById(R.id.security_contact_check_device);
        rl_deviceMonitor = (RelativeLayout) findViewById(R.id.security_contact_monitor_device);

        // initData runs before initEvent, so the default checked states are set while no listener
        // is attached and do not create or fill onekeysecurity; save later fills any null flags
        // from the switch states.
        initData();
        initEvent();
    }

    private void initEvent(){
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        iv_save.setOnClickListener(myClick);
        ll_timeStart.setOnClickListener(myClick);
        ll_timeStop.setOnClickListener(myClick);
        rl_deviceSet.setOnClickListener(myClick);
        rl_deviceUnSet.setOnClickListener(myClick);
        rl_deviceCheck.setOnClickListener(myClick);
        rl_deviceMonitor.setOnClickListener(myClick);

        // Both branches end with the same flag set; the null branch only creates the model first.
        sb_openMsg.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (onekeysecurity == null){
                    onekeysecurity = new Onekeysecurity();
                    onekeysecurity.setActivateMsg(isChecked);
                }else {
                    onekeysecurity.setActivateMsg(isChecked);
                }
            }
        });

        // Besides recording the timing flag, this keeps the start and stop rows visible only while
        // timing is on.
        sb_setTime.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (onekeysecurity == null){
                    onekeysecurity = new Onekeysecurity();
                    onekeysecurity.setActivateTiming(isChecked);
                }else {
                    onekeysecurity.setActivateTiming(isChecked);
                }
                if (isChecked){
                    ll_time.setVisibility(View.VISIBLE);
                }else {
                    ll_time.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData(){
        sb_openMsg.setChecked(true);
        sb_setTime.setChecked(true);
        ll_time.setVisibility(View.VISIBLE);

    }

    /**
     * Requires onekeysecurity to be non-null; a null Boolean flag is treated as off. The time
     * labels are overwritten only when timing is on and the stored string is non-empty, so
     * otherwise they keep their previous text.
     */
    private void refreshData(){
        Boolean open_msg = onekeysecurity.getActivateMsg();
        if (null != open_msg && open_msg){
            sb_openMsg.setChecked(true);
        }else {
            sb_openMsg.setChecked(false);
        }
        Boolean open_tiem = onekeysecurity.getActivateTiming();
        if (null != open_tiem && open_tiem){
            ll_time.setVisibility(View.VISIBLE);
            sb_setTime.setChecked(true);
            String startTime = onekeysecurity.getTimeStart();
            if (!TextUtils.isEmpty(startTime))
                tv_startTime.setText(startTime);
            String endTime = onekeysecurity.getTimeEnd();
            if (!TextUtils.isEmpty(endTime))
                tv_stopTime.setText(endTime);
        }else {
            ll_time.setVisibility(View.GONE);
            sb_setTime.setChecked(false);
        }
    }

    /**
     * Any start picker still showing is dismissed before a new one replaces the reference, so at
     * most one stays open; the picker uses 24-hour mode.
     */
    private void showStartTimeDialog(){
        if (startTimeDialog != null && startTimeDialog.isShowing()){
            startTimeDialog.dismiss();
        }
        startTimeDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = "";
                // Both parts are zero-padded to two digits, for example 7 and 5 give "07:05",
                // while 14 and 30 give "14:30".
                if (hourOfDay<10){
                    time+="0"+hourOfDay+":";
                }else {
                    time+=hourOfDay+":";
                }
                if (minute<10){
                    time+="0"+minute;
                }else {
                    time+=minute;
                }
                saveStartdHour = hourOfDay;
                savedStartMinute = minute;
                tv_startTime.setText(time);
                // Picking a start time also forces the timing flag on, whatever the switch shows.
                if (onekeysecurity == null){
                    onekeysecurity = new Onekeysecurity();
                    onekeysecurity.setActivateTiming(true);
                    onekeysecurity.setTimeStart(time);
                }else {
                    onekeysecurity.setActivateTiming(true);
                    onekeysecurity.setTimeStart(time);
                }
            }
        },saveStartdHour,savedStartMinute,true);
        startTimeDialog.show();
    }

    private void showEndTimeDialog(){
        if (endTimeDialog != null && endTimeDialog.isShowing()){
            endTimeDialog.dismiss();
        }
        // Mirrors the start picker but writes the end fields, tv_stopTime and the model's end
        // time.
        endTimeDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = "";
                if (hourOfDay<10){
                    time+="0"+hourOfDay+":";
                }else {
                    time+=hourOfDay+":";
                }
                if (minute<10){
                    time+="0"+minute;
                }else {
                    time+=minute;
                }
                savedEndHour = hourOfDay;
                savedEndMinute = minute;
                tv_stopTime.setText(time);
                // Picking an end time likewise forces the timing flag on in the model.
                if (onekeysecurity == null){
                    onekeysecurity = new Onekeysecurity();
                    onekeysecurity.setActivateTiming(true);
                    onekeysecurity.setTimeEnd(time);
                }else {
                    onekeysecurity.setActivateTiming(true);
                    onekeysecurity.setTimeEnd(time);
                }
            }
        },savedEndHour,savedEndMinute,true);
        endTimeDialog.show();
    }

    /**
     * One listener serves every clickable row and dispatches on the view id. The intent and bundle
     * are built on every click but used only by the four contact cases.
     */
    private class MyClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SecurityActivity.this,SecurityRuleSetActivity.class);
            Bundle bundle = new Bundle();
            switch (v.getId()){
                case R.id.security_cancel:
                    finish();
                    break;
                case R.id.security_save:
                    // no data loaded yet (request pending or failed)
                    if (onekeysecurity == null){
                        onekeysecurity = new Onekeysecurity();
                    }
                    // The family id is always overwritten with the current default family before
                    // sending.
                    onekeysecurity.setFamilyId(getDefaultFamilyId());
                    // Flags the user never touched, or that no fetch supplied, are taken from the
                    // current switch states, so both flags are non-null from here on.
                    if (onekeysecurity.getActivateMsg() == null ){
                        onekeysecurity.setActivateMsg(sb_openMsg.isChecked());
                    }
                    if (onekeysecurity.getActivateTiming() == null){
                        onekeysecurity.setActivateTiming(sb_setTime.isChecked());
                    }
                    // When timing is on, the label text is sent as the times, so a time shown by
                    // refreshData or a picker is what gets saved.
                    if (onekeysecurity.getActivateTiming()){
                        onekeysecurity.setTimeStart(tv_startTime.getText().toString());
                        onekeysecurity.setTimeEnd(tv_stopTime.getText().toString());
                    }
                    // A missing run status is sent as 0.
                    if (onekeysecurity.getRunStatus() == null){
                        onekeysecurity.setRunStatus(0);
                    }
                    addOrUpdateSecurity(onekeysecurity);
                    break;
                case R.id.security_set_time_ll:
                    showStartTimeDialog();
                    break;
                case R.id.security_unset_time_ll:
                    showEndTimeDialog();
                    break;
                // The four contact rows differ only in the type value, 1 to 4, and the title
                // string; each one passes the last fetched securityDetail to the rule screen.
                case R.id.security_contact_set_device:
                    if (!hasSecurity){
                        Toast.makeText(SecurityActivity.this,"请先保存安防设置",Toast.LENGTH_SHORT).show();
                    }else {
                        bundle.putInt("type",1);
                        bundle.putString("title",getResources().getString(R.string.security_contact_set));
                        bundle.putSerializable("security",securityDetail);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case R.id.security_contact_unset_device:
                    if (!hasSecurity){
                        Toast.makeText(SecurityActivity.this,"请先保存安防设置",Toast.LENGTH_SHORT).show();
                    }else {
                        bundle.putInt("type",2);
                        bundle.putString("title",getResources().getString(R.string.security_contact_unset));
                        bundle.putSerializable("security",securityDetail);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case R.id.security_contact_check_device:
                    if (!hasSecurity){
                        Toast.makeText(SecurityActivity.this,"请先保存安防设置",Toast.LENGTH_SHORT).show();
                    }else {
                        bundle.putInt("type",3);
                        bundle.putString("title",getResources().getString(R.string.security_contact_check));
                        bundle.putSerializable("security",securityDetail);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case R.id.security_contact_monitor_device:
                    if (!hasSecurity){
                        Toast.makeText(SecurityActivity.this,"请先保存安防设置",Toast.LENGTH_SHORT).show();
                    }else {
                        bundle.putInt("type",4);
                        bundle.putString("title",getResources().getString(R.string.security_contact_monitor));
                        bundle.putSerializable("security",securityDetail);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    //获取安防信息
    private void getSecurityData(){
        try {
            setProgress(getResources().getString(R.string.loading));
            int familyId = getDefaultFamilyId();
            // The family id goes in the query string, for example family 3 gives "?familyId=3"
            // appended to the endpoint.
            String url = IpAddress.GET_FAMILY_SECURITY + "?familyId="+familyId;
            VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // When a record is present, it replaces the edit model, and any local edits
                    // not yet saved are lost. When it is absent, the existing model is kept and
                    // only stamped with the family id, so a later save goes to the add endpoint.
                    securityDetail = getgson().fromJson(response,SecurityDetail.class);
                    if (securityDetail != null && securityDetail.getSecurity() != null) {
                        hasSecurity = true;
                        onekeysecurity = securityDetail.getSecurity();
                        refreshData();
                    }else {
                        hasSecurity = false;
                        if (onekeysecurity == null){
                            onekeysecurity = new Onekeysecurity();
                            onekeysecurity.setFamilyId(getDefaultFamilyId());
                        }else {
                            onekeysecurity.setFamilyId(getDefaultFamilyId());
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // On failure the raw error text is appended to the toast, and hasSecurity and
                    // the model stay as they were.
                    Toast.makeText(SecurityActivity.this, getResources().getString(R.string.get_data_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            dissmissProgress();
        }
    }

    //添加或者更新安防
    private void addOrUpdateSecurity(Onekeysecurity curSecurity){
        // The endpoint depends only on hasSecurity: once a fetch or save has succeeded, saves go
        // to the update URL.
        String url = "";
        if(hasSecurity){
            url = IpAddress.UPDATE_SECURITY_SINGLE;
        }else {
            url = IpAddress.ADD_SECURITY_SINGLE;
        }
        // The model is serialized with Gson and parsed back into a JSONObject because doPOST_Json
        // takes a JSONObject body; a JSONException here is logged and no request is made.
        String json = getgson().toJson(curSecurity);
        try {
            JSONObject jsonObject = new JSONObject(json);
            VolleyHttps.doPOST_Json(url, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    Toast.makeText(SecurityActivity.this,getResources().getString(R.string.upload_data_success),Toast.LENGTH_SHORT).show();
                    // The server's reply becomes the new edit model. Setting hasSecurity makes the
                    // next save an update, and the refetch also renews securityDetail for the
                    // contact screens.
                    onekeysecurity = getgson().fromJson(response,Onekeysecurity.class);
                    hasSecurity = true;
                    getSecurityData();
                    refreshData();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(SecurityActivity.this,getResources().getString(R.string.upload_data_fail),Toast.LENGTH_SHORT).show();

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getSecurityData();
    }
}
