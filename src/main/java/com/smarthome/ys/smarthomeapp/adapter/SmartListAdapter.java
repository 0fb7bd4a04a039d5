/*
 * Binds a list of SmartDetail rows to the smart_item layout and turns taps on each row into server
 * requests. getView reuses inflated rows through a ViewHolder kept in the row's tag. It fills in
 * the device icons, the name and the enabled state, and shows either a start button or a switch
 * depending on the type given at construction. A start tap posts the smart's id to the
 * manual-execute endpoint, while a switch change writes usable 1 or 0 into the Smartexecution held
 * in the list and posts it as JSON. The context must be a BaseActivity, because both requests take
 * its access token and the update uses its Gson.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.SmartDetail;
import com.smarthome.ys.smarthomeapp.models.Smartexecution;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.views.SwitchButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartListAdapter extends BaseAdapter {

    private final String TAG = "SmartListAdapter";

    private List<SmartDetail> smartDetails;
    private Context context;

    /**
     * Set once in the constructor and applied to every row: 0 shows the start button and hides the
     * switch, and any other value does the opposite.
     */
    private int type;

    public SmartListAdapter(List<SmartDetail> smartDetails, Context context,int type) {
        this.smartDetails = smartDetails;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return smartDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return smartDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list has no recycled view to offer; otherwise the holder
        // saved in the tag gives the child views without repeating findViewById.
        if (convertView==null){
            holder = new ViewHolder();

            convertView= LayoutInflater.from(context).inflate(R.layout.smart_item,parent,false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.smart_item_name);
            holder.iv_start = (ImageButton) convertView.findViewById(R.id.smart_item_start);
            holder.switchButton = (SwitchButton) convertView.findViewById(R.id.smart_item_switch);
            holder.iv_from = (ImageView) convertView.findViewById(R.id.smart_item_device_net);
            holder.iv_to = (ImageView) convertView.findViewById(R.id.smart_item_device);
            holder.iv_split = (ImageView) convertView.findViewById(R.id.smart_item_device_split);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        SmartDetail smartDetail = smartDetails.get(position);
        Smartexecution smartexecution = smartDetail.getSmartexecution();

        String fromDeviceIcon = smartDetail.getFromDeviceIcon();
        String toDeviceIcon = smartDetail.getToDeviceIcon();
        // Rows with no source icon hide both the source image and the separator, so only the
        // target device icon shows. The else branch must make both visible again, because a
        // recycled row may have hidden them.
        if (TextUtils.isEmpty(fromDeviceIcon)){
            holder.iv_from.setVisibility(View.GONE);
            holder.iv_split.setVisibility(View.GONE);
        }else {
            holder.iv_from.setVisibility(View.VISIBLE);
            holder.iv_split.setVisibility(View.VISIBLE);
            CommonUtil.picassoLoadImg(context,fromDeviceIcon,holder.iv_from,R.drawable.net_device_img_default);
        }
        CommonUtil.picassoLoadImg(context,toDeviceIcon,holder.iv_to,R.drawable.net_device_img_default);

        // type 0: manually started smart, shows the start button instead of the switch
        if (type==0){
            holder.switchButton.setVisibility(View.GONE);
            holder.iv_start.setVisibility(View.VISIBLE);
        }else{
            holder.switchButton.setVisibility(View.VISIBLE);
            holder.iv_start.setVisibility(View.GONE);
        }

        holder.switchButton.setOnCheckedChangeListener(null); // a recycled row's listener would post its old smart
        // A null or 0 usable counts as off, and any other value, such as 1, shows the switch on.
        // This runs while the listener is null, so setting the state here sends nothing.
        if (smartexecution.getUsable()==null || smartexecution.getUsable()==0){
            holder.switchButton.setChecked(false);
        }else{
            holder.switchButton.setChecked(true);
        }

        holder.tv_name.setText(smartexecution.getSmartName());
        // The click handler reads the id back from the tag of the view it receives.
        holder.iv_start.setTag(smartexecution.getSmartId());
        holder.iv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                handExecute(id);
            }
        });

        // The position on the tag lets the listener look up the row's SmartDetail when the switch
        // changes. The Smartexecution is changed in place before the request is sent, and onError
        // does not undo that change.
        holder.switchButton.setTag(position);
        holder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                int index = (int) view.getTag();
                SmartDetail curDetail = smartDetails.get(index);
                Smartexecution curSmart = curDetail.getSmartexecution();
                if (isChecked){
                    curSmart.setUsable(1);
                }else{
                    curSmart.setUsable(0);
                }
                updateSmart(curSmart);
            }
        });
        return convertView;
    }

    /**
     * 执行智能(手动)
     * @param smartId
     */
    private void handExecute(Integer smartId){
        // The id goes in the query string. A successful response is ignored; on error, a toast
        // shows the cmd_send_fail text followed by the error message.
        VolleyHttps.doPost(IpAddress.HAND_EXECUTE_SMART + "?smartId="+smartId, TAG, ((BaseActivity) context).getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String e) {
                Toast.makeText(context,context.getResources().getString(R.string.cmd_send_fail)+e,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 更新智能设置
     * @param smartexecution
     */
    private void updateSmart(Smartexecution smartexecution){
        // A null smart is skipped and nothing is sent. The object is turned into JSON by the
        // activity's Gson and parsed again into a JSONObject, because doPOST_Json takes a
        // JSONObject. A JSONException from that parse is only printed, and no request goes out.
        if (smartexecution!=null){
            try {
                JSONObject jsonObject = new JSONObject(((BaseActivity) context).getgson().toJson(smartexecution));
                VolleyHttps.doPOST_Json(IpAddress.UPDATE_SMART_USABLE, jsonObject, TAG, ((BaseActivity) context).getAccessToken(), new VolleyHttps.myRespone() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onError(String e) {
                        Toast.makeText(context,context.getResources().getString(R.string.upload_data_fail)+e,Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the child views of one inflated row; each instance stays in that row's tag for as long
     * as the row view exists.
     */
    private class ViewHolder{

        private TextView tv_name;
        private ImageButton iv_start;
        private SwitchButton switchButton;

        private ImageView iv_from;

        private ImageView iv_to;

        private ImageView iv_split;
    }
}
