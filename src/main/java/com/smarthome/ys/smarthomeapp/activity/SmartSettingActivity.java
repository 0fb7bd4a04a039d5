/*
 * Lets the user edit one saved smart rule received as a Serializable extra: its name, execute
 * interval, rule type and deletion. Views and listeners are bound only when the extra holds a
 * record. Every edit writes into the shared smartexecution field and then posts the whole record
 * through updateSmartExecution. A successful response replaces that field with the server's copy.
 * Delete posts the id and returns to MainActivity, and onRestart reloads the record by id whenever
 * the screen comes back to the front.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartSettingActivity extends BaseActivity {
    /**
     * Key of the Serializable extra that must carry the Smartexecution; the same key is used when
     * forwarding the record to the active-time screen.
     */
    public static final String SMART="smart";
    private ImageView iv_cancel;
    private RelativeLayout rl_name,rl_activeTime,rl_interval,rl_delete,rl_type;
    private Spinner sp_type;
    private TextView tv_name;
    /**
     * Record being edited; it is replaced after a successful update or reload, so listeners read
     * this field instead of a captured copy.
     */
    private Smartexecution smartexecution;
    /**
     * Kept as fields so each show method can dismiss an earlier instance and the update path can
     * close them after saving.
     */
    private Dialog changeNameDialog,setIntervalDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_setting);
        getIntentData();
    }

    private void getIntentData(){
        // When no record arrives, only a toast is shown; initView is skipped, so no view is bound
        // and no row reacts to clicks.
        smartexecution= (Smartexecution) getIntent().getExtras().getSerializable(SMART);
        if(smartexecution==null){
            Toast.makeText(this,getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
        }else {
            initView();
        }
    }

    private void initView(){
        iv_cancel=findViewById(R.id.smart_setting_cancel);
        rl_name=findViewById(R.id.smart_setting_name_rl);
        tv_name=findViewById(R.id.smart_setting_smart_name);
        rl_activeTime=findViewById(R.id.smart_setting_active_time_rl);
        rl_delete=findViewById(R.id.smart_setting_delete_rl);
        tv_name.setText(""+smartexecution.getSmartName());
        rl_interval=findViewById(R.id.smart_setting_do_interval_rl);
        rl_type=findViewById(R.id.smart_setting_type_rl);
        sp_type=findViewById(R.id.smart_setting_type_sp);
        // The rule-type row is shown only when smartType equals 4; every other type hides it.
        if(4!=smartexecution.getSmartType()){
            rl_type.setVisibility(View.GONE);
        }else {
            rl_type.setVisibility(View.VISIBLE);
            // A null ruleType or any value other than 1 selects position 0; the spinner position
            // and the stored ruleType are the same number, because the listener below saves the
            // position directly.
            Integer ruleType=smartexecution.getRuleType();
            if(ruleType!=null&&ruleType==1){
                // Passing false turns off the animation; the selection is made before initEvent
                // attaches the listener.
                sp_type.setSelection(1,false);
            }else {
                sp_type.setSelection(0,false);
            }
        }

        initEvent();
    }

    private void initEvent(){
        MyClick myClick=new MyClick();
        iv_cancel.setOnClickListener(myClick);
        rl_activeTime.setOnClickListener(myClick);
        rl_name.setOnClickListener(myClick);
        rl_delete.setOnClickListener(myClick);
        rl_interval.setOnClickListener(myClick);
        // There is no separate save step: each selection stores its position as ruleType and sends
        // the whole record to the server at once.
        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                smartexecution.setRuleType(i);
                updateSmartExecution(smartexecution);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * 显示修改名字对话框
     */
    private void showChangeNameDialog(){
        // Closes a dialog still on screen before a new one is built, so the field holds only the
        // dialog currently shown.
        if(changeNameDialog!=null&&changeNameDialog.isShowing()){
            changeNameDialog.dismiss();
        }
        View view=LayoutInflater.from(this).inflate(R.layout.change_smart_name_dialog,null);
        final EditText et_name=view.findViewById(R.id.change_smart_name_et);
        Button btn_cancel=view.findViewById(R.id.dialog_cancel);
        Button btn_save=view.findViewById(R.id.dialog_save);

        // Concatenating with the empty string turns the name into text; a null name would show as
        // the text "null".
        et_name.setText(""+smartexecution.getSmartName());

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(changeNameDialog!=null&&changeNameDialog.isShowing()){
                    changeNameDialog.dismiss();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName=et_name.getText().toString();
                // An empty name is rejected with a toast, and the dialog stays open for another
                // try.
                if(TextUtils.isEmpty(newName)){
                    Toast.makeText(SmartSettingActivity.this,getResources().getString(R.string.input_not_null),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name is changed on the local record before the request; updateSmartExecution
                // closes this dialog in its finally block.
                smartexecution.setSmartName(newName);
                updateSmartExecution(smartexecution);
            }
        });
        changeNameDialog=new Dialog(this);
        // 300dp is converted to pixels for the screen density before it is passed as the dialog
        // size.
        showDialog(this,changeNameDialog,view, CommonUtil.dp2px(300,this),0,true);
    }

    /**
     * 删除警告框
     */
    private void showDeleteAlert(){
        showAlertMsg(getResources().getString(R.string.notice), getResources().getString(R.string.delete_smart_alert), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSmart(smartexecution);
            }
        });
    }

    /**
     * 显示设置执行间隔时间的dialog
     */
    private  void showSetIntervalDialog(){
        if(setIntervalDialog!=null&&setIntervalDialog.isShowing()){
            setIntervalDialog.dismiss();
        }
        View view=LayoutInflater.from(this).inflate(R.layout.change_smart_interval_dialog,null);
        final EditText et_interval=view.findViewById(R.id.set_smart_interval_et);
        Button btn_cancel=view.findViewById(R.id.dialog_cancel);
        Button btn_save=view.findViewById(R.id.dialog_save);

        et_interval.setText(""+smartexecution.getExecuteInterval());

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(setIntervalDialog!=null&&setIntervalDialog.isShowing()){
                    setIntervalDialog.dismiss();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String interval=et_interval.getText().toString();
                if(TextUtils.isEmpty(interval)){
                    Toast.makeText(SmartSettingActivity.this,getResources().getString(R.string.input_not_null),Toast.LENGTH_SHORT).show();
                }
                try {
                    // Decimal text such as "2.5" is accepted; text that cannot be parsed shows a
                    // toast and nothing is sent. The dialog is closed only in the update's
                    // onSuccess, so a server error leaves it open.
                    smartexecution.setExecuteInterval(Float.parseFloat(interval));
                    updateSmartExecution(smartexecution);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    Toast.makeText(SmartSettingActivity.this,"执行间隔必须是整数",Toast.LENGTH_SHORT).show();
                }
            }
        });
        setIntervalDialog=new Dialog(this);
        showDialog(this,setIntervalDialog,view, CommonUtil.dp2px(300,this),0,true);

    }

    private class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.smart_setting_cancel:
                    finish();
                    break;
                case R.id.smart_setting_name_rl:
                    showChangeNameDialog();
                    break;
                case R.id.smart_setting_active_time_rl:
                    // Forwards the current record under the same SMART key; onRestart reloads the
                    // record from the server when this screen is shown again.
                    Intent intent=new Intent(SmartSettingActivity.this,SmartActiveTimeActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable(SMART,smartexecution);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.smart_setting_do_interval_rl:
                    showSetIntervalDialog();
                    break;
                case R.id.smart_setting_delete_rl:
                    showDeleteAlert();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Serializes the record with Gson, posts it as JSON with the access token, and on success
     * adopts the returned record and refreshes the shown name.
     */
    private void updateSmartExecution(Smartexecution curSmart){
        JSONObject jsonObject= null;
        try {
            // Gson output is parsed into a JSONObject for the request; a JSONException is caught
            // below, and then no request is made.
            jsonObject = new JSONObject(getgson().toJson(curSmart));
            VolleyHttps.doPOST_Json(IpAddress.UPDATE_SMART, jsonObject,getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String result) {
                    // The response body is parsed as the updated record and replaces the local
                    // one, so later edits start from the server's copy.
                    smartexecution=getgson().fromJson(result,Smartexecution.class);
                    tv_name.setText(smartexecution.getSmartName());
                    if(setIntervalDialog!=null&&setIntervalDialog.isShowing()){
                        setIntervalDialog.dismiss();
                    }
                    Toast.makeText(SmartSettingActivity.this,"数据更新成功",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(SmartSettingActivity.this,getResources().getString(R.string.upload_data_fail),Toast.LENGTH_SHORT).show();
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            if(changeNameDialog!=null&&changeNameDialog.isShowing()){
                changeNameDialog.dismiss();
            }
        }
    }

    private void deleteSmart(Smartexecution curSmart){

        // Reached only after the alert is confirmed; the rule's id is sent as the smartId query
        // parameter.
        VolleyHttps.doPost(IpAddress.DELETE_SMART + "?smartId="+curSmart.getSmartId(),getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {

            @Override
            public void onSuccess(String result) {
                Intent intent=new Intent(SmartSettingActivity.this,MainActivity.class);
                // On success MainActivity is started with extra "index" set to 2, and this screen
                // is finished so Back cannot return to the deleted rule.
                intent.putExtra("index",2);
                startActivity(intent);
                finish();

            }

            @Override
            public void onError(String error) {
                Toast.makeText(SmartSettingActivity.this, getResources().getString(R.string.delete_fail) +error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getSingleSmartInfo(int smartId){
        // On success the held record is replaced, but the views are not refreshed; an error leaves
        // the current copy in place.
        VolleyHttps.doGET(IpAddress.GET_SINGLE_SMART_INFO + "?smartId="+smartId,getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String result) {
                smartexecution=getgson().fromJson(result,Smartexecution.class);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // smartexecution is null when the starting intent carried no record, and then there is no
        // id to reload.
        if(smartexecution!=null){
            getSingleSmartInfo(smartexecution.getSmartId());
        }
    }
}
