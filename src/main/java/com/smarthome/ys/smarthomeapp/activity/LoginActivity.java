/*
 * Entry screen that gates the app on a stored privacy-consent flag and then either jumps straight
 * to MainActivity when an access token is already saved or lets the user log in. On first run the
 * privacy dialog must be confirmed before SDK init, the permission request and the network
 * listener start; confirming runs the same three steps that onCreate runs once consent is already
 * stored. A login posts the typed credentials as JSON, stores the returned User and the password,
 * and sets the user's token as the JPush alias. Only a successful alias call goes on to register
 * the alias with the server. The network listener started here is unregistered in onDestroy.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.MyApplication;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.WifiChangeUtils;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText et_username;
    private EditText et_password;
    private Button btn_submit;

    private ImageView iv_seePass;
    private TextView tv_register;
    private TextView tv_forgetPass;

    /**
     * Created only by initWifiChangeCheck, so it stays null when consent was never given;
     * onDestroy checks for that.
     */
    private WifiChangeUtils wifiChangeUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.getInstance().removeAll(false);
        // A caller passing "intent" = 1 forces the login form even when a token is saved; with no
        // extra the value is 0 and a saved token skips the form.
        int intent = getIntent().getIntExtra("intent", 0);
        if (isAllowPrivacy()) {
            MyApplication.sInstance.initSDK();
            registerPermission();
            initWifiChangeCheck();
            if (intent != 1) {
                String accessToken = getAccessToken();
                if (!TextUtils.isEmpty(accessToken)){
                    // The return skips initView, so none of this screen's views or listeners are
                    // bound on this path.
                    jump2MainPage();
                    return;
                }
            }

        } else {
            // Without consent the form is still built below, but SDK init, permissions and the
            // network listener wait for the dialog's confirm button.
            showPrivacy();
        }
        initView();
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.login_user);
        et_password = (EditText) findViewById(R.id.login_pwd);
        btn_submit = (Button) findViewById(R.id.login_submit);
        iv_seePass = (ImageView) findViewById(R.id.login_pass_see);
        tv_register = (TextView) findViewById(R.id.login_register);
        tv_forgetPass = (TextView) findViewById(R.id.login_reset_pass);


        initData();
        initEvent();
    }

    private void initData() {
        // Prefills the form from the saved User and the separately saved password; with no saved
        // user both fields stay empty.
        User user = getSavedUser();
        if (user != null) {
            String userName = user.getUserName();
            String password = getPassWord();

            et_username.setText(userName);
            et_password.setText(password);
            if(!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(password)){

            }
        }

    }

    private void initEvent() {
        iv_seePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between plain TYPE_CLASS_TEXT and input type 129, swapping the eye icon
                // so it always matches the current mode.
                int inputType = et_password.getInputType();
                if (inputType == InputType.TYPE_CLASS_TEXT) {
                    et_password.setInputType(129);
                    iv_seePass.setImageResource(R.mipmap.password_see);
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    iv_seePass.setImageResource(R.mipmap.password_not_see);
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();

            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity serves both flows: entryType 1 here for registering, 2 below
                // for resetting the password.
                intent.putExtra("entryType", 1);
                startActivity(intent);

            }
        });
        tv_forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("entryType", 2);
                startActivity(intent);

            }
        });

    }

    private void doLogin() {
        // Nothing is sent and no progress is shown unless both fields pass checkData.
        if (checkData()) {
            setProgress(getResources().getString(R.string.logining));
            try {
                JSONObject params = new JSONObject();
                params.put("userName", et_username.getText().toString());
                params.put("password", et_password.getText().toString());
                VolleyHttps.doPOST_Json(IpAddress.LOGIN, params, getClass().getName(), "", new VolleyHttps.myRespone() {


                    @Override
                    public void onSuccess(String response) {
                        // The response body is parsed into User with the shared gson and stored in
                        // curUser, which later calls read the token from.
                        User user = getgson().fromJson(response, User.class);
                        curUser = user;
                        // The password is taken from the field at response time, so it is whatever
                        // the field holds when the reply arrives.
                        savePassWord(et_password.getText().toString());
                        saveUser(new Gson().toJson(user));
                        String token = curUser.getToken();
                        System.out.println("ys--------->login success");
                        // The login token doubles as the push alias; the alias result arrives
                        // asynchronously in initJpush's callback.
                        initJpush(token);
                        jump2MainPage();
                        // Progress is dismissed only after MainActivity has been started; on error
                        // the server's text is shown as is.
                        dissmissProgress();
                    }

                    @Override
                    public void onError(String result) {
                        Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
                        dissmissProgress();
                    }


                });
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }


    private boolean checkData() {
        // Returns true only when both fields are non-empty; the username is checked first, so at
        // most one toast is shown per attempt.
        boolean isin = false;
        if (TextUtils.isEmpty(et_username.getText().toString())) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.user_name_not_null), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.pass_not_null), Toast.LENGTH_SHORT).show();
        } else {
            isin = true;
        }
        return isin;
    }

    private void jump2MainPage() {
        // This activity is not finished here, so it stays on the back stack below MainActivity.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
    }

    private void initJpush(String jpushId) {
        // The parameter receives the login token, not a push registration id; result code 0 means
        // the alias was set.
        JPushInterface.setAlias(getApplicationContext(), jpushId, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                if (i == 0) {
                    System.out.println("ys------>jpush别名设置成功");
                    registerAlias2Server();
                } else {
                    System.out.println("ys------>jpush别名设置失败");

                }
            }
        });
    }

    private void registerAlias2Server() {
        // Sends platform=0 with the access token read back from storage; both callbacks are empty,
        // so the outcome is ignored.
        VolleyHttps.doGET(IpAddress.REGISTER_ALIAS_2_SERVER + "?platform=0", getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String e) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //授予Android6.0之后，获取授予的权限，打开GPS
    private void registerPermission() {
        // The request is made only when coarse location is missing, so the other three permissions
        // are asked for only together with it; code 100 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission.ACCESS_COARSE_LOCATION,
                    permission.CALL_PHONE,
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.READ_PHONE_STATE,}, 100);
        }
        // The GPS check runs whatever the permission state is, right after the request is posted.
        if (!CommonUtil.isLocationEnabled(this)) {
            CommonUtil.toOpenGPS(this);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 100 one toast is shown per denied entry, e.g. two denials give two toasts; any
        // other request code shows no_permission.
        if (requestCode == 100) {
            for (int gant : grantResults) {
                if (gant != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "权限未完全授予，可能会影响APP使用", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开网络监听
     */
    private void initWifiChangeCheck() {
        // Reached either from onCreate with stored consent or from the dialog's confirm button,
        // never both, so one listener is created per activity instance.
        wifiChangeUtils = new WifiChangeUtils();
        wifiChangeUtils.register(this);
    }

    /**
     * 显示隐私政策弹框
     */
    public void showPrivacy() {
        final Dialog dialog = new Dialog(this, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_privacy);
        // Neither back nor an outside touch closes the dialog, so the user must pick one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        Button dialog_confirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The flag is stored before initialisation so the next launch takes the consented
                // path in onCreate.
                setAllowPrivacy();
                MyApplication.sInstance.initSDK();
                registerPermission();
                initWifiChangeCheck();
            }

        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Cancelling stores nothing, so the dialog appears again on the next launch.
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * 通知app已经允许隐私政策
     */
    protected void setAllowPrivacy() {
        SharedPreferences.Editor note = getSharedPreferences("CheckList",
                Context.MODE_PRIVATE).edit();
        note.putBoolean("isAllowPrivacy", true);
        // commit writes synchronously, so the flag is on disk before SDK init starts.
        note.commit();
    }

    protected boolean isAllowPrivacy() {
        // Reads the same "CheckList" file and key that setAllowPrivacy writes; the default is
        // false when the key was never written.
        return getSharedPreferences("CheckList", BaseActivity.MODE_PRIVATE)
                .getBoolean("isAllowPrivacy", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registered flag prevents unregistering a listener that was never registered.
        if (wifiChangeUtils != null && wifiChangeUtils.registered) {
            wifiChangeUtils.unRegister(this);
        }
    }


}
