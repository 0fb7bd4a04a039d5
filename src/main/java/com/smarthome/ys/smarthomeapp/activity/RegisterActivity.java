/*
 * Runs one phone-plus-verification-code screen for both sign-up and password recovery, with the
 * mode read from an int extra in onCreate and kept in entryType. Sending a code checks the phone,
 * posts a request typed 0 or 1, and starts a 60-second countdown that greys out and disables the
 * send label; an error from that request cancels the countdown and restores the label. The main
 * button checks the phone and code again, wraps them in a UserLogin, turns it into JSON through
 * the base class's Gson, and posts it to either the code-check or the forget-password endpoint. A
 * success opens SetPasswordActivity with a user object and the mode; a failure shows a toast and
 * resets the send label through finishTimer.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.UserLogin;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * Extra key that selects the mode; register and forgetPass(UserLogin) write the same text as a
     * literal rather than using this constant, so changing it here would leave them out of step.
     */
    public static final String INTENT_KEY="entryType";

    /**
     * Any entryType other than INTENT_REGISTER is treated as password recovery in every branch of
     * this class.
     */
    public static final int INTENT_REGISTER=1;
    public static final int INTENT_FORGET_PASS=2;

    private TextView tv_title;

    private ImageView iv_cancel;

    private EditText et_phone;

    private EditText et_code;

    private TextView tv_sendCode;

    private Button btn_register;

    /**
     * Stays null until the first code is sent and is replaced on each send; finishTimer checks it
     * for null before cancelling.
     */
    private CountDownTimer timer;

    private int entryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Falls back to registration mode when the launching intent carries no entryType extra.
        entryType=getIntent().getIntExtra(INTENT_KEY,INTENT_REGISTER);
        initView();

    }

    private void initView() {

        tv_title=(TextView)findViewById(R.id.register_title);
        iv_cancel=(ImageView)findViewById(R.id.register_cancel);
        et_phone=(EditText)findViewById(R.id.register_phone);
        et_code=(EditText)findViewById(R.id.register_auth_code);
        tv_sendCode=(TextView)findViewById(R.id.register_send_auth_code);
        btn_register=(Button)findViewById(R.id.register_register);

        //根据不同的调用入口设置不同的显示
        if(INTENT_REGISTER==entryType){
            tv_title.setText(R.string.register);
            btn_register.setText(R.string.register);
        }else{
            tv_title.setText(R.string.forget_pass);
            btn_register.setText(R.string.submit);
        }
        initEvent();

    }

    private void initEvent() {

        /**
         * 取消按钮的点击事件
         */
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 发送验证码按钮的点击事件
         */
        tv_sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断手机号码是不是合法的
                String phone=et_phone.getText().toString();
                if(checkPhone(phone)){
                    //发送验证码的逻辑
                    if(INTENT_REGISTER==entryType){
                        // The mode becomes the type query parameter: 0 for registration, 1 for
                        // password recovery.
                        sendAuthCode(phone,0);
                    }else{
                        sendAuthCode(phone,1);
                    }
                    //设置验证码不可用
                    notClick();
                }
                else{
                    Toast.makeText(RegisterActivity.this,getResources().getString(R.string.invalid_phone),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both paths read the phone field again rather than reusing the number the code was sent
        // to, because the user can edit it after sending.
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(INTENT_REGISTER==entryType){
                    registerUser();
                }else{
                    forgetPass();
                }
            }
        });

    }

    private void forgetPass(){
        String phone=et_phone.getText().toString();
        //判断手机号码是否合法
        if(!checkPhone(phone)){
            Toast.makeText(this,getResources().getString(R.string.invalid_phone),Toast.LENGTH_SHORT).show();
            return;
        }
        String code=et_code.getText().toString();
        // Any non-empty code is sent as typed; whether it matches is decided only by the request's
        // success or error callback.
        if(TextUtils.isEmpty(code)){
            Toast.makeText(this,getResources().getString(R.string.autn_code_not_null),Toast.LENGTH_SHORT).show();
            return;
        }

        // The phone number goes into the user-name field, and the object is serialized by Gson in
        // forgetPass(UserLogin).
        UserLogin userLogin=new UserLogin();
        userLogin.setUserName(phone);
        userLogin.setAuthCode(code);
        //判断验证码是否合法，进入设置密码界面,
        forgetPass(userLogin);

    }

    private void registerUser() {
        String phone=et_phone.getText().toString();
        //判断手机号码是否合法
        if(!checkPhone(phone)){
            Toast.makeText(this,getResources().getString(R.string.invalid_phone),Toast.LENGTH_SHORT).show();
            return;
        }
        String code=et_code.getText().toString();
        if(TextUtils.isEmpty(code)){
            Toast.makeText(this,getResources().getString(R.string.autn_code_not_null),Toast.LENGTH_SHORT).show();
            return;
        }

        UserLogin userLogin=new UserLogin();
        userLogin.setUserName(phone);
        userLogin.setAuthCode(code);
        //判断验证码是否合法，进入设置密码界面,
        register(userLogin);
    }

    /**
     * Only emptiness, the first character and the length are tested, so "12345678901" passes while
     * "2345678901" (10 characters) and "" fail.
     */
    private boolean checkPhone(String phone){
        if(TextUtils.isEmpty(phone)|| !phone.startsWith("1")||11!=phone.length()){
            return false;
        }
        return true;
    }

    private void notClick(){
        // Counts down 60000 ms in 1000 ms steps; the label shows whole seconds by integer
        // division, so 59400 ms left displays as "59s".
        timer=new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //显示验证码变成灰色
                tv_sendCode.setText(millisUntilFinished/1000+"s");
                tv_sendCode.setTextColor(getResources().getColor(R.color.text_gray));
                // Clickability is set to false again on every tick, which keeps the label disabled
                // for the whole countdown.
                tv_sendCode.setClickable(false);
            }

            @Override
            public void onFinish() {
                //变成黑色的重新发送
                tv_sendCode.setText(getResources().getString(R.string.re_send_auth_code));
                // A normal finish shows the re-send text, unlike finishTimer, which restores the
                // original send text.
                tv_sendCode.setTextColor(getResources().getColor(R.color.text_black));
                tv_sendCode.setClickable(true);
            }
        }.start();
    }
    //发送验证码的逻辑
    private void sendAuthCode(String phone,int type){
        // The phone is URL-encoded before it goes into the query string, and the class name is
        // passed along with the access token and the callback.
        VolleyHttps.doPost(IpAddress.GET_AUTH_CODE + "?phone="+Uri.encode(phone)+"&type="+type, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(RegisterActivity.this,getResources().getString(R.string.auth_code_send_success),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(RegisterActivity.this,error,Toast.LENGTH_SHORT).show();
                // Cancelling the countdown here lets the user retry at once instead of waiting out
                // the 60 seconds.
                finishTimer();
            }
        });
    }

    //验证码发送或校验失败时调用的方法
    private void finishTimer(){
        //停掉定时器设置
        if(timer!=null){
            timer.cancel();
        }
        //恢复默认设置
        tv_sendCode.setText(getResources().getString(R.string.send_auth_code));
        tv_sendCode.setTextColor(getResources().getColor(R.color.text_black));
        tv_sendCode.setClickable(true);
    }

    private void register(final UserLogin userLogin){
        try {
            setProgress(getResources().getString(R.string.loading));
            // Gson produces a JSON string, which is then parsed into a JSONObject for doPOST_Json;
            // a parse failure lands in the catch block.
            JSONObject jsonObject=new JSONObject(getgson().toJson(userLogin));
            VolleyHttps.doPOST_Json(IpAddress.CHECK_AUTH_CODE, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    //请求返回成功
                    //进入设置密码的界面
                    Intent intent=new Intent(RegisterActivity.this,SetPasswordActivity.class);
                    // Registration forwards the same UserLogin that was submitted, holding the
                    // phone and code, because this response body is not read.
                    intent.putExtra("user",userLogin);
                    intent.putExtra("entryType",INTENT_REGISTER);
                    startActivity(intent);
                }

                @Override
                public void onError(String error) {
                    //请求返回失败
                    Toast.makeText(RegisterActivity.this,getResources().getString(R.string.auth_code_error),Toast.LENGTH_SHORT).show();
                    finishTimer();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Because it sits in finally, the progress indicator is dismissed even when building
            // the JSON body throws.
            dissmissProgress();
        }
    }
    private void forgetPass(UserLogin userLogin){
        try {
            setProgress(getResources().getString(R.string.loading));
            JSONObject jsonObject=new JSONObject(getgson().toJson(userLogin));
            VolleyHttps.doPOST_Json(IpAddress.FORGET_PASS, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    //请求返回成功
                    //进入设置密码的界面
                    User user = getgson().fromJson(response,User.class);
                    Intent intent=new Intent(RegisterActivity.this,SetPasswordActivity.class);
                    intent.putExtra("user",user);
                    intent.putExtra("entryType",INTENT_FORGET_PASS);
                    startActivity(intent);
                }

                @Override
                public void onError(String error) {
                    //请求返回失败
                    Toast.makeText(RegisterActivity.this,getResources().getString(R.string.auth_code_error),Toast.LENGTH_SHORT).show();
                    // A rejected code also resets the send label, so a new code can be requested
                    // straight away.
                    finishTimer();
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            dissmissProgress();
        }
    }
}
