/*
 * Shows the signed-in user's profile summary (avatar, nickname, device count and unread-message
 * badge) and sends taps on its rows to other screens. Each time the fragment resumes or is shown
 * or hidden, getUserInfo requests the user's info with their id and access token. The success
 * callback hands the parsed UserInfo to iniData, which fills the views and keeps the unread and
 * read message lists. Tapping the message row later merges those lists and passes them to the
 * message center. Logout calls the server first, and only on success does it blank the saved token
 * and restart at the login screen in a new task.
 */
package com.smarthome.ys.smarthomeapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.LoginActivity;
import com.smarthome.ys.smarthomeapp.activity.MainActivity;
import com.smarthome.ys.smarthomeapp.activity.MsgCenterActivity;
import com.smarthome.ys.smarthomeapp.activity.NotifyFastControlActivity;
import com.smarthome.ys.smarthomeapp.activity.SecretInfoActivity;
import com.smarthome.ys.smarthomeapp.activity.SettingActivity;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.models.UserInfo;
import com.smarthome.ys.smarthomeapp.models.UserMsg;
import com.smarthome.ys.smarthomeapp.models.UsermsgList;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.CircleImageView;
import com.smarthome.ys.smarthomeapp.views.CircleTextView;

import java.util.ArrayList;
import java.util.List;

public class MyInfoFragment extends Fragment {

    /**
     * Host activity, set in onCreate. Network calls, resource lookups, Gson parsing and navigation
     * all go through it.
     */
    private MainActivity activity;
    private CircleImageView iv_head;
    private TextView tv_name;
    private TextView tv_deviceNum;
    private LinearLayout ll_msg;
    private CircleTextView tv_nuReadMsg;
    private LinearLayout ll_section;
    private LinearLayout ll_setting;
    private Button btn_logout;
    /**
     * Both lists come from the latest successful user-info response and stay null until one
     * arrives. The message-row click handler allows for that.
     */
    private List<UserMsg> unReadMsgList;
    private List<UserMsg> readMsgList;
    private String TAG = "MyInfoFragment";
    private LinearLayout ll_secret;

    public MyInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored, so the fragment carries no arguments.
     */
    public static MyInfoFragment newInstance(String param1, String param2) {
        MyInfoFragment fragment = new MyInfoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if any activity other than MainActivity hosts this
        // fragment.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);
        initView(view);
        return view;
    }

    /**
     * initEvent must run after these lookups, because it attaches listeners to the fields assigned
     * here.
     */
    private void initView(View view) {
        iv_head = (CircleImageView) view.findViewById(R.id.user_info_head_iv);
        tv_name = (TextView) view.findViewById(R.id.user_info_name);
        tv_deviceNum = (TextView) view.findViewById(R.id.user_info_device_num);
        ll_msg = (LinearLayout) view.findViewById(R.id.my_info_msg_ll);
        tv_nuReadMsg = (CircleTextView) view.findViewById(R.id.my_info_unread_num);
        ll_section = (LinearLayout) view.findViewById(R.id.my_info_little_section);
        ll_setting = (LinearLayout) view.findViewById(R.id.my_info_setting);
        btn_logout = (Button) view.findViewById(R.id.my_info_logout);
        ll_secret = (LinearLayout) view.findViewById(R.id.my_info_secert);
        initEvent();
    }

    private void initEvent() {
        MyClick myClick = new MyClick();
        ll_msg.setOnClickListener(myClick);
        ll_section.setOnClickListener(myClick);
        ll_setting.setOnClickListener(myClick);
        btn_logout.setOnClickListener(myClick);
        ll_secret.setOnClickListener(myClick);
    }

    /**
     * Unpacks a UserInfo response into the views and keeps both message lists for the click
     * handler. An empty icon URL shows the default icon directly. Otherwise the image is loaded
     * from the URL with the same default icon as placeholder.
     */
    private void iniData(UserInfo userInfo) {
        User users = userInfo.getUsers();
        int deviceCount = userInfo.getDeviceCount();
        unReadMsgList = userInfo.getUnReadMsgList();
        int unReadMsgNum = userInfo.getUnReadMsgNum();
        readMsgList = userInfo.getReadMsgList();
        //赋值
        if (TextUtils.isEmpty(users.getIconUrl()))
            iv_head.setImageResource(R.mipmap.user_icon_defult);
        else
            CommonUtil.picassoLoadImg(activity, users.getIconUrl(), iv_head, R.mipmap.user_icon_defult);
        tv_name.setText(users.getNickName());
        // The count is placed directly before the suffix string resource, e.g. 3 devices gives "3"
        // followed by that suffix.
        tv_deviceNum.setText(deviceCount + activity.getResources().getString(R.string.device_num_text_foot));

        // A zero or negative count uses INVISIBLE rather than GONE, so the badge keeps its place
        // in the layout.
        if (unReadMsgNum <= 0)
            tv_nuReadMsg.setVisibility(View.INVISIBLE);
        else {
            tv_nuReadMsg.setVisibility(View.VISIBLE);
            // The badge caps its text: 5 shows "5", 99 shows "99", and 100 or 250 both show "99+".
            if (unReadMsgNum >= 100)
                tv_nuReadMsg.setText("99+");
            else tv_nuReadMsg.setText(unReadMsgNum + "");
        }
    }


    /**
     * The current user must be non-null here, since its id goes into the query string. onError is
     * empty, so a failed request leaves the views as they were.
     */
    private void getUserInfo() {
        User curUser = activity.getCurUser();
        String url = IpAddress.GET_USER_INFO + "?userId=" + curUser.getUserId();
        VolleyHttps.doGET(url, TAG, activity.getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String json) {
                UserInfo userInfo = activity.getgson().fromJson(json, UserInfo.class);
                iniData(userInfo);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Navigation to the login screen happens only inside onSuccess. A failed request keeps the
     * user on this screen.
     */
    private void logout() {
        String url = IpAddress.LOGOUT;
        VolleyHttps.doGET(url, TAG, activity.getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String json) {
                Intent logoutIntent = new Intent(activity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the current task,
                // so pressing back from the login screen cannot return here.
                logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                User curUser = activity.getCurUser();
                // Only the token is blanked. The rest of the user is re-saved as JSON, so other
                // saved fields survive the logout.
                if (curUser != null) {
                    curUser.setToken("");
                    activity.saveUser(new Gson().toJson(curUser));
                }
                startActivity(logoutIntent);
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(activity, activity.getResources().getString(R.string.upload_data_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on both hide and show, so the info is also refetched when the fragment is being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {//显示隐藏改变时回调
        super.onHiddenChanged(hidden);
        getUserInfo();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching here keeps the badge and counts current after returning from another
        // activity, such as the message center.
        getUserInfo();
    }

    /**
     * One listener serves every clickable row and dispatches on the view id.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.my_info_msg_ll:
                    intent = new Intent(activity, MsgCenterActivity.class);
                    UsermsgList usermsgList = new UsermsgList();
                    List<UserMsg> userMsgs = new ArrayList<>();

                    // Unread messages go first, then read ones. A tap before the first response
                    // arrives sends an empty list instead of failing.
                    if (unReadMsgList != null)
                        userMsgs.addAll(unReadMsgList);
                    if (readMsgList != null)
                        userMsgs.addAll(readMsgList);
                    usermsgList.setUsermsgList(userMsgs);
                    intent.putExtra("msgs", usermsgList);
                    startActivity(intent);
                    break;
                case R.id.my_info_little_section:
                    Intent notifyIntent = new Intent(activity, NotifyFastControlActivity.class);
                    startActivity(notifyIntent);
                    break;
                case R.id.my_info_setting:
                    Intent settingIntent = new Intent(activity, SettingActivity.class);
                    startActivity(settingIntent);
                    break;
                case R.id.my_info_secert:
                    Intent secretIntent = new Intent(activity, SecretInfoActivity.class);
                    startActivity(secretIntent);
                    break;
                case R.id.my_info_logout:
                    // This only starts the request; the screen change happens in logout's success
                    // callback.
                    logout();
                    break;
                default:
                    break;
            }
        }
    }
}
