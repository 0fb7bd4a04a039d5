/*
 * Screen that sets a password either while registering a new account or when resetting an existing
 * one. The entry type from the intent decides which model is read from the shared "user" extra:
 * reset expects a User with a positive id, and register expects a UserLogin. On submit, both
 * fields must be non-empty and equal. Reset then sends the new password and user id as a GET
 * query, while register copies the password into the UserLogin and POSTs it as JSON. On success,
 * either path opens LoginActivity.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.UserLogin;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import org.json.JSONObject;

/**
 * Function 设置密码
 */

public class SetPasswordActivity extends BaseActivity {

    /**
     * Extra key shared by both entry types; the object stored under it is a User for reset and a
     * UserLogin for register.
     */
    public static final String INTENT_KEY = "user";
    public static final String ENTRY_TYPE = "entryType";
    public static final int ENTRY_TYPE_REGISTER = 1;
    public static final int ENTRY_TYPE_RESET = 2;
    private int entryType;
    private ImageView iv_cancel;
    private EditText et_newPass;
    private EditText et_confirmPass;
    private Button btn_submit;
    private User user;
    private UserLogin userLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        // If the caller passes no entry type, the screen behaves as a reset.
        entryType = getIntent().getIntExtra(ENTRY_TYPE,ENTRY_TYPE_RESET);
        if(ENTRY_TYPE_RESET == entryType){
            user = (User) getIntent().getSerializableExtra(INTENT_KEY);
            // An invalid user returns before initView, so the cancel and submit listeners are
            // never attached.
            if(user == null || user.getUserId() <= 0){
                Toast.makeText(this,getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            // The register path reads the same extra key, but as a UserLogin.
            userLogin = (UserLogin) getIntent().getSerializableExtra(INTENT_KEY);
        }
        initView();
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.set_password_cancel);
        et_newPass = (EditText) findViewById(R.id.set_pass_new);
        et_confirmPass = (EditText) findViewById(R.id.set_pass_confirm);
        btn_submit = (Button) findViewById(R.id.set_pass_submit);

        initEvent();
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = et_newPass.getText().toString();
                String confirmPass = et_confirmPass.getText().toString();
                // The empty check comes first, so two blank fields give the "not null" message
                // rather than a mismatch message.
                if(TextUtils.isEmpty(pass) || TextUtils.isEmpty(confirmPass)){
                    Toast.makeText(SetPasswordActivity.this,getResources().getString(R.string.pass_not_null),Toast.LENGTH_SHORT).show();
                }else if(!pass.equals(confirmPass)){
                    Toast.makeText(SetPasswordActivity.this,getResources().getString(R.string.confirm_pass_error),Toast.LENGTH_SHORT).show();
                }else{
                    if(ENTRY_TYPE_RESET == entryType){
                        // user is only set on the reset path, which matches this branch.
                        updatePass(pass,user.getUserId());
                    }else{
                        // The password is stored on the model first, because register serializes
                        // the whole UserLogin.
                        userLogin.setPassword(pass);
                        register(userLogin);
                    }
                }
            }
        });
    }

    /**
     * 注册
     */
    private void register(UserLogin userLogin) {
        try {
            setProgress(getResources().getString(R.string.loading));
            // Gson turns the model into a string, which is then parsed into a JSONObject; a parse
            // failure falls into the catch below.
            JSONObject jsonObject = new JSONObject(getgson().toJson(userLogin));
            // The activity's class name is passed as the request tag, together with the access
            // token from BaseActivity.
            VolleyHttps.doPOST_Json(IpAddress.REGISTER,jsonObject,this.getClass().getName(),getAccessToken(),new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String result) {
                    Toast.makeText(SetPasswordActivity.this,getResources().getString(R.string.register_success),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onError(String err) {
                    // The server's error text is appended to the failure message.
                    Toast.makeText(SetPasswordActivity.this,getResources().getString(R.string.register_fail) + err,Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The finally block runs as soon as doPOST_Json returns, not when a callback fires.
            dissmissProgress();
        }
    }

    /**
     * 更改密码
     * @param newPass
     * @param userId
     */
    private void updatePass(String newPass,int userId) {
        try {
            setProgress(getResources().getString(R.string.loading));
            // Uri.encode escapes the password so that characters such as & or = stay inside the
            // value; for example, "a&b" is sent as "a%26b".
            VolleyHttps.doGET(IpAddress.RESET_PASSWORD + "?newPassWord=" + Uri.encode(newPass) + "&userId=" + userId,this.getClass().getName(),getAccessToken(),new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String result) {
                    Toast.makeText(SetPasswordActivity.this,getResources().getString(R.string.upload_data_success),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onError(String err) {
                    // Unlike register, this message does not include the error text.
                    Toast.makeText(SetPasswordActivity.this,getResources().getString(R.string.upload_data_fail),Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }finally {
            dissmissProgress();
        }
    }
}
