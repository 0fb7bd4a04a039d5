/*
 * Lists incoming family invitations, each row showing who invited the user to which family and
 * when, with agree and refuse buttons. Each button's tag holds the message id. A click sends a GET
 * to the agree or refuse endpoint with that id and the saved user's token. On success the activity
 * reloads the invitation list, and on error a toast shows the error text. The context is cast to
 * both BaseActivity and FamilyManageActivity, so it must be an instance of each.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.activity.FamilyManageActivity;
import com.smarthome.ys.smarthomeapp.models.UserMsg;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;

import java.util.List;

/**
 * Description: 家庭邀请界面的List的适配器
 **/

public class FamilyInvitationAdapter extends BaseAdapter {

    /**
     * Owned by the caller and never modified here. Answering an invitation changes the list only
     * through the activity's reload.
     */
    private List<UserMsg> userMsgList ;
    private Context context ;
    /**
     * Created once in the constructor and reused for every row.
     */
    private LayoutInflater inflater ;

    public FamilyInvitationAdapter(Context context, List<UserMsg> userMsgList) {
        this.context = context ;
        this.userMsgList = userMsgList ;
        this.inflater = LayoutInflater.from(context) ;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return userMsgList.size();
    }

    @Override
    public Object getItem(int i) {
        return userMsgList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        if (view == null) {
            viewHolder = new ViewHolder() ;
            view = inflater.inflate(R.layout.invitation_item, viewGroup, false) ;
            viewHolder.tv_msg = (TextView) view.findViewById(R.id.invitatin_msg) ;
            viewHolder.tv_time = (TextView) view.findViewById(R.id.invitatin_msg_time) ;
            viewHolder.btn_agree = (Button) view.findViewById(R.id.invitation_item_agree) ;
            viewHolder.btn_refuse = (Button) view.findViewById(R.id.invitation_item_refuse) ;
            view.setTag(viewHolder) ;
        } else {
            viewHolder = (ViewHolder) view.getTag() ;
        }

        // All row fields are rebound on each call, because a recycled row still holds the previous
        // message.
        UserMsg userMsg = userMsgList.get(i) ;
        // The text is the sender name, then the invitation_content string, then the family name.
        // For example, sender A and family B read "A" + invitation_content + "B".
        viewHolder.tv_msg.setText(userMsg.getSendUserName() +
                context.getResources().getString(R.string.invitation_content) +
                userMsg.getFamilyName());
        // The arrival time is formatted by CommonUtil before display.
        viewHolder.tv_time.setText(CommonUtil.getDateTimeString(userMsg.getArriveTime())) ;

        // The tags hold the message id rather than the row position, so each handler acts on the
        // message the row currently shows.
        viewHolder.btn_agree.setTag(userMsg.getUserMsgId());
        viewHolder.btn_refuse.setTag(userMsg.getUserMsgId());

        // 为收到的请求消息中的-同意-按钮添加点击事件
        viewHolder.btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is cast to int, which unboxes the Integer stored from getUserMsgId.
                final int userMsgId = (int)view.getTag();

                // For message id 7, the URL ends in ?userMsgId=7.
                String url = IpAddress.FAMILY_INVITATION_AGREE + "?userMsgId="+userMsgId;
                // The request is tagged with the activity class name and carries the saved user's
                // token.
                VolleyHttps.doGET(url, context.getClass().getName(),
                        ((BaseActivity)context).getSavedUser().getToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String response) {
                        // On success the activity reloads invitations, so the answered message
                        // leaves the list through that reload.
                        if(context != null){
                            ((FamilyManageActivity)context).refreshInvitationData();
                        }
                    }
                    @Override
                    public void onError(String error) {
                        // The failure toast appends the raw error text to the upload_data_fail
                        // string.
                        Toast.makeText(context, context.getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // 为收到的请求消息中的-拒绝-按钮添加点击事件
        viewHolder.btn_refuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final int userMsgId = (int)view.getTag() ;
                // Refuse follows the same request shape as agree but uses the refuse endpoint.
                String url = IpAddress.FAMILY_INVITATION_REFUSE
                        +"?userMsgId="+userMsgId ;

                VolleyHttps.doGET(url, context.getClass().getName(),
                        ((BaseActivity)context).getSavedUser().getToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String response) {
                        if(context != null){
                            ((FamilyManageActivity)context).refreshInvitationData();
                        }
                    }
                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, context.getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return view ;
    }

    /**
     * Caches the row's views so that they are looked up only when a row is inflated.
     */
    private class ViewHolder {
        private TextView tv_msg ;
        private TextView tv_time ;
        private Button btn_agree ;
        private Button btn_refuse ;
    }
}
