/*
 * Lets the user pick a weather condition for a smart rule: sunrise or sunset, or outdoor
 * temperature, humidity or air index compared above or below a typed value. The launch extras
 * choose the mode. With editKey 1 an existing rule, named by smartId, gets the condition posted to
 * the server through addWeather, and SmartEditActivity then opens. In any other mode the condition
 * and a Smartexecution, whose name gets the condition's label appended, are passed on to
 * SelectExecutionActivity. Each row click builds a new dialog and stores it in a field, so its
 * buttons and the next open can dismiss it.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.models.Weather;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartWeatherSelectActivity extends BaseActivity {


    /**
     * Bundle key used both to read the incoming Smartexecution and to forward it to
     * SelectExecutionActivity.
     */
    public final static String SMART = "smart";

    private ImageView iv_cancel;

    private LinearLayout ll_sun; //日出日落
    private LinearLayout ll_temperature; //户外温度
    private LinearLayout ll_humidity; //户外湿度
    private LinearLayout ll_pm25; //户外空气指数


    /**
     * A value of 1 selects edit mode, which saves to the server; any other value, including the
     * default 0 when the extra is absent, selects the forwarding flow.
     */
    private int editKey;
    /**
     * Read only in edit mode; 0 means the id was missing, which only shows a toast while the
     * screen stays open.
     */
    private int smartId;
    /**
     * Set only outside edit mode; the edit-mode branches never read it.
     */
    private Smartexecution smartexecution;
    //传入的智能名称，所选条件接在其后
    private String smartName;
    /**
     * Both dialogs are held in fields so the cancel and save handlers inside them, and the next
     * call that replaces them, can dismiss the one on screen.
     */
    private Dialog outWeatherDialog;
    private Dialog sunTimeDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_weather_select);
        // Extras are read before any listener is attached, because every click handler depends on
        // editKey, smartId and smartexecution.
        initIntentData();
        initView();
    }

    /*
     * 接受智能模式主界面跳转的数据
     * */
    private void initIntentData(){
        Bundle bundle = getIntent().getExtras();
        // Without extras only a toast is shown, and the fields keep their defaults of editKey 0
        // and smartId 0.
        if (bundle == null){
            Toast.makeText(this, "未找到数据，请返回重试", Toast.LENGTH_SHORT).show();
        }else{
            editKey = bundle.getInt("smartEdit",0);
            if (editKey == 1){
                smartId = bundle.getInt("smartId",0);
                if (smartId == 0){
                    Toast.makeText(this, getResources().getString(R.string.smart_id_error), Toast.LENGTH_SHORT).show();
                }
            }else{
                // If nothing serializable is stored under SMART, a new Smartexecution of type 2 is
                // created and named with the weather string.
                smartexecution = (Smartexecution) bundle.getSerializable(SMART);
                if (smartexecution == null){
                    smartexecution = new Smartexecution();
                    smartexecution.setSmartType(2);
                    smartexecution.setSmartName(getResources().getString(R.string.weather));
                }
                // The base name is captured once, so each later choice sets the name to base plus
                // label instead of stacking labels. For example, opening temperature and then
                // humidity gives base+humidity, not base+temperature+humidity.
                smartName = smartexecution.getSmartName();
            }
        }
    }



    /*
     * 初始化控件
     * */
    private void initView(){

        iv_cancel = findViewById(R.id.smart_weather_cancel);

        ll_sun = findViewById(R.id.smart_weather_sun_raise);
        ll_temperature = findViewById(R.id.smart_weather_out_temperature);
        ll_humidity = findViewById(R.id.smart_weather_out_humidity);
        ll_pm25 = findViewById(R.id.smart_weather_out_pm25);

        //初始化事件
        initEvent();
    }

    /*
     * 初始化事件
     * */
    private void initEvent(){

        // A single listener serves all five rows and dispatches on the view id.
        MyClick myClick = new MyClick();
        iv_cancel.setOnClickListener(myClick);
        ll_sun.setOnClickListener(myClick);
        ll_temperature.setOnClickListener(myClick);
        ll_humidity.setOnClickListener(myClick);
        ll_pm25.setOnClickListener(myClick);
    }

    /*
     * 点击事件
     * */
    private class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Cases 3, 4 and 5 are the weather type codes stored in Weather; sunrise and sunset
            // use codes 1 and 2 inside their own dialog.
            switch (v.getId()){

                case R.id.smart_weather_cancel: //取消返回上个界面
                    finish();
                    break;
                case R.id.smart_weather_sun_raise: // 点击提示选择日出日落
                    showSelectSunTimeDialog();
                    break;
                case R.id.smart_weather_out_temperature: //点击显示输入户外温度的提示框
                    showOutWeatherDialog(3);
                    break;
                case R.id.smart_weather_out_humidity: //户外湿度
                    showOutWeatherDialog(4);
                    break;
                case R.id.smart_weather_out_pm25: //户外空气
                    showOutWeatherDialog(5);
                    break;

            }

        }
    }


    /*
     * 选择日出日落时间
     * */
    private void showSelectSunTimeDialog(){

        // The old dialog is dismissed before the field is overwritten; otherwise it would stay on
        // screen with no reference left to close it.
        if (sunTimeDialog != null && sunTimeDialog.isShowing()){
            sunTimeDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.sun_time_dialog,null);
        final RadioGroup group = view.findViewById(R.id.sun_time_rd);
        final RadioButton sunRaise = view.findViewById(R.id.sun_time_raise);
        RadioButton sunDown = view.findViewById(R.id.sun_time_down);
        Button btn_cancel = view.findViewById(R.id.dialog_cancel);
        Button btn_save = view.findViewById(R.id.dialog_save);
        //取消点击事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sunTimeDialog != null && sunTimeDialog.isShowing()){
                    sunTimeDialog.dismiss();
                }
            }
        });
        //保存点击事件
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode attaches the condition to the existing rule by smartId and saves it
                // through the server instead of forwarding it.
                if (editKey == 1){
                    Weather weather = new Weather();
                    weather.setSmartId(smartId);
                    // Any state other than sunrise being checked, including neither button
                    // selected, is stored as type 2, sunset.
                    if (sunRaise.isChecked()){
                        weather.setWeatherType(1);
                    }else {
                        weather.setWeatherType(2);
                    }
                    addWeather(weather);
                }else{
                    Weather weather = new Weather();
                    if (sunRaise.isChecked()){
                        weather.setWeatherType(1);
                        // The name is rebuilt from the base smartName, so switching between
                        // sunrise and sunset across saves never doubles the suffix.
                        smartexecution.setSmartName(smartName+getResources().getString(R.string.sun_raise));
                    }else{
                        weather.setWeatherType(2);
                        smartexecution.setSmartName(smartName+getResources().getString(R.string.sun_down));
                    }
                    if (sunTimeDialog != null && sunTimeDialog.isShowing()){
                        sunTimeDialog.dismiss();
                    }
                    // The receiving screen gets both the renamed Smartexecution under SMART and
                    // the condition under the key "weather".
                    Intent intent = new Intent(SmartWeatherSelectActivity.this,SelectExecutionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(SMART,smartexecution);
                    bundle.putSerializable("weather",weather);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // A new Dialog is made on every open and shown using the inflated view and a 300dp value
        // converted to pixels for this context.
        sunTimeDialog = new Dialog(this);
        showDialog(this,sunTimeDialog,view, CommonUtil.dp2px(300,this),0,true);
    }



    /*
     * 输入户外的温度、湿度、空气
     * */
    private void showOutWeatherDialog(final int weatherType){
        // Same replacement rule as the sun dialog: any visible previous instance is closed first.
        if(outWeatherDialog != null && outWeatherDialog.isShowing()){
            outWeatherDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.smart_out_weather_dialog,null);
        TextView tv_title = view.findViewById(R.id.out_weather_title_tv);
        TextView tv_item = view.findViewById(R.id.out_weather_item_tv);
        final RadioButton rb_bigger = view.findViewById(R.id.out_weather_bigger);
        final EditText et_value = view.findViewById(R.id.out_weather_compare_value);
        TextView tv_unit = view.findViewById(R.id.out_weather_value_unit);
        Button btn_cancel = view.findViewById(R.id.dialog_cancel);
        Button btn_save = view.findViewById(R.id.dialog_save);
        //判断传过来的当前温度、湿度、空气类型
        if (3 == weatherType){
            tv_title.setText(getResources().getString(R.string.out_temperature));
            tv_item.setText(getResources().getString(R.string.out_temperature_item));
            tv_unit.setText(getResources().getString(R.string.temperature_unit)); //温度单位
        }else if(4 == weatherType){
            tv_title.setText(getResources().getString(R.string.out_humidity));
            tv_item.setText(getResources().getString(R.string.out_humidity_item));
            tv_unit.setText(getResources().getString(R.string.humidity_unit)); //湿度单位
        }else if(5 == weatherType){
            tv_title.setText(getResources().getString(R.string.out_pm25));
            tv_item.setText(getResources().getString(R.string.out_pm25_item));
            tv_unit.setText(""); //空气指数单位
        }
        //判断一下传过来的值是储存到smartexecution
        if (editKey != 1){
            if (3 == weatherType){
                smartexecution.setSmartName(smartName+getResources().getString(R.string.out_temperature));
            }else if(4 == weatherType){
                smartexecution.setSmartName(smartName+getResources().getString(R.string.out_humidity));
            }else if(5 == weatherType){
                smartexecution.setSmartName(smartName+getResources().getString(R.string.out_pm25));
            }
        }

        //取消按钮的点击事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outWeatherDialog != null && outWeatherDialog.isShowing()){
                    outWeatherDialog.dismiss();
                }
            }
        });
        //保存按钮的点击事件
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast and keeps the dialog open so the user can correct
                // it.
                String valueStr = et_value.getText().toString();
                if (TextUtils.isEmpty(valueStr)){
                    Toast.makeText(SmartWeatherSelectActivity.this, getResources().getString(R.string.input_not_null), Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        // Text such as "25.5" or "-3" parses; text such as "abc" throws
                        // NumberFormatException, which is caught below, and the dialog stays open.
                        Double valueDouble = Double.parseDouble(valueStr);
                        Weather weather = new Weather();
                        weather.setWeatherType(weatherType);
                        // Operation 1 is stored when the "bigger" option is checked; anything else
                        // is stored as 2.
                        if (rb_bigger.isChecked()){
                            weather.setOperation(1);
                        }else{
                            weather.setOperation(2);
                        }
                        weather.setCompareValue(valueDouble);
                        // The dialog is closed before either mode continues, whether that is the
                        // server call or the next screen.
                        if (outWeatherDialog != null && outWeatherDialog.isShowing()){
                            outWeatherDialog.dismiss();
                        }
                        if (editKey == 1){
                            weather.setSmartId(smartId);
                            addWeather(weather);
                        }else {
                            Intent intent = new Intent(SmartWeatherSelectActivity.this, SelectExecutionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(SMART, smartexecution);
                            bundle.putSerializable("weather", weather);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // The parse error goes to the log, and the user sees the number-format
                        // message.
                        Toast.makeText(SmartWeatherSelectActivity.this, getResources().getString(R.string.double_input_error), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        outWeatherDialog = new Dialog(this);
        showDialog(this,outWeatherDialog,view, CommonUtil.dp2px(300,this),0,true);
    }



    /*
     * 添加天气条件
     * */
    private void addWeather(final Weather weather){

        try {
            // The Weather is serialized with Gson and wrapped in a JSONObject; if that conversion
            // throws JSONException, it is logged and no request is sent.
            JSONObject jsonObject = new JSONObject(getgson().toJson(weather));
            // The request is tagged with this activity's class name and carries the access token
            // from BaseActivity.
            VolleyHttps.doPOST_Json(IpAddress.ADD_WEATHER, jsonObject, SmartWeatherSelectActivity.this.getClass().getName(),  getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    // On success the rule editor opens with entryKey 1 and the same smartId, so it
                    // shows the rule the condition was just added to.
                    Intent intent = new Intent(SmartWeatherSelectActivity.this, SmartEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("entryKey", 1);
                    bundle.putInt("smartId",weather.getSmartId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                @Override
                public void onError(String e) {
                    // The server's error text is appended after a colon to the localized failure
                    // message.
                    Toast.makeText(SmartWeatherSelectActivity.this, getResources().getString(R.string.add_weather_error)+":"+e, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




}
