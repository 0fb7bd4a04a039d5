/*
 * Fills a list of devices that can take part in a security rule, each row showing the device
 * image, its name, a second line of text and a selected or unselected mark. A row is marked
 * selected when its SecurityExecuteDevice carries a Securityrule. The second line depends on the
 * device kind and on the adapter's type. Executors show a status text looked up in the first
 * executor's parsed status, sensors show the first sensor's name, and types 3 and 4 show the
 * device's house name instead. A device with neither executors nor sensors goes to a third branch.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.Executor;
import com.smarthome.ys.smarthomeapp.models.SecurityExecuteDevice;
import com.smarthome.ys.smarthomeapp.models.Securityrule;
import com.smarthome.ys.smarthomeapp.models.Sensor;
import com.smarthome.ys.smarthomeapp.models.UserDeviceDetail;
import com.smarthome.ys.smarthomeapp.models.Userdevice;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;

import java.util.List;
import java.util.Map;

public class SecurityRuleDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<SecurityExecuteDevice> securityExecuteDevices;
    /**
     * A mode number chosen by the caller. It picks which status key is looked up and whether the
     * house name replaces the status text. Values other than 1 to 4 behave like 1.
     */
    private int type;

    public SecurityRuleDeviceAdapter(Context context, List<SecurityExecuteDevice> securityExecuteDevices, int type) {
        this.context = context;
        this.securityExecuteDevices = securityExecuteDevices;
        this.type = type;
    }

    @Override
    public int getCount() {
        return securityExecuteDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return securityExecuteDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.security_rule_set_device_item, parent, false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.security_rule_device_item_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.security_rule_device_item_name);
            holder.tv_cmd = (TextView) convertView.findViewById(R.id.security_rule_device_item_cmd);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.security_rule_device_item_select);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SecurityExecuteDevice securityExecuteDevice = securityExecuteDevices.get(position);
        Securityrule securityrule = securityExecuteDevice.getSecurityrule();
        // Each entry must carry a UserDeviceDetail that has a Userdevice. Only the executors, the
        // sensors and the securityrule are checked for null.
        UserDeviceDetail userDeviceDetail = securityExecuteDevice.getUserDeviceDetail();
        Userdevice userdevice = userDeviceDetail.getUserdevice();
        List<Executor> executors = userDeviceDetail.getExecutors();
        List<Sensor> sensors = userDeviceDetail.getSensors();

        CommonUtil.loadDeviceImgWithStatus(context, userdevice, holder.iv_icon);
        holder.tv_name.setText(userdevice.getUserDeviceName());
        // Only the first executor's status string is parsed, even when the device has several
        // executors.
        if (executors != null && executors.size() > 0) {//executor
            String allStatus = executors.get(0).getAllStatus();
            Map<String, String> statusMap = CommonUtil.parseExecutorStatus(allStatus);
            if (securityrule != null) {
                holder.iv_select.setImageResource(R.drawable.family_select);
                String cmd;
                // For type 3 the trigger rule is the status key, with a null rule treated as 0.
                // Type 2 reads key "0", and types 1, 4 and any other value read key "1". For
                // example, type 3 with trigRule 2 looks up "2". A key that is not in the map gives
                // null text.
                Integer executiveOrder = securityrule.getTrigRule();
                if (executiveOrder == null) executiveOrder = 0;
                if (3 == type) {
                    cmd = statusMap.get(executiveOrder + "");
                } else if (1 == type) {
                    cmd = statusMap.get("1");
                } else if (2 == type) {
                    cmd = statusMap.get("0");
                } else if (4 == type) {
                    cmd = statusMap.get("1");
                } else {
                    cmd = statusMap.get("1");
                }
                // Types 3 and 4 show the house name, so the looked-up status text appears only for
                // the other types.
                if (3 == type || 4 == type)
                    holder.tv_cmd.setText(userdevice.getHouseName());
                else holder.tv_cmd.setText(cmd);
            } else {
                holder.iv_select.setImageResource(R.drawable.family_unselect);
                // The result is unused; an empty parsed status map gives null.
                String cmd = statusMap.isEmpty() ? null : statusMap.values().iterator().next();
                // Unselected rows have no rule to choose a status key, so types other than 3 and 4
                // show the no_data string.
                if (3 == type || 4 == type)
                    holder.tv_cmd.setText(userdevice.getHouseName());
                else holder.tv_cmd.setText(context.getResources().getString(R.string.no_data));
            }
        } else if (sensors != null && sensors.size() > 0) {//sensor
            if (securityrule != null) {
                holder.iv_select.setImageResource(R.drawable.family_select);
                // Selected sensor rows show the first sensor's name rather than a status.
                String cmd = sensors.get(0).getSensorName();
                if (3 == type || 4 == type)
                    holder.tv_cmd.setText(userdevice.getHouseName());
                else holder.tv_cmd.setText(cmd);
            } else {
                holder.iv_select.setImageResource(R.drawable.family_unselect);
                if (3 == type || 4 == type)
                    holder.tv_cmd.setText(userdevice.getHouseName());
                else holder.tv_cmd.setText(context.getResources().getString(R.string.no_data));
            }
        } else {
            // A device with neither executors nor sensors (a camera) shows its house name, selected
            // when its entry carries a Securityrule.
            holder.iv_select.setImageResource(securityrule != null ? R.drawable.family_select : R.drawable.family_unselect);
            holder.tv_cmd.setText(userdevice.getHouseName());
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_cmd;
        private ImageView iv_select;
    }
}
