/*
 * Shows families with their room and device counts, in one of two modes chosen at construction. On
 * the change page a select or unselect image marks the default family. On the manage page every
 * row shows a more icon instead. The default family id is read from the hosting activity on each
 * bind, so the context must be a BaseActivity. In change mode, binding the row that matches the
 * default also writes that family's id and name back through saveDefaultFamily.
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
import com.smarthome.ys.smarthomeapp.activity.BaseActivity;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.FamilyDetail;

import java.util.List;

public class ChangeFamilyListAdapter extends BaseAdapter {

    private Context context;
    private List<FamilyDetail> families;
    private LayoutInflater inflater;
    /**
     * Expected to be PAGE_FAMILY_CHANGE or PAGE_FAMILY_MANAGE. Any other value leaves the marker
     * image and its scale type untouched on bind.
     */
    private int pageType = PAGE_FAMILY_CHANGE;
    public static final int PAGE_FAMILY_CHANGE = 1;
    public static final int PAGE_FAMILY_MANAGE = 2;

    public ChangeFamilyListAdapter(Context context, List<FamilyDetail> families,int pageType) {
        this.context = context;
        this.families = families;
        inflater=LayoutInflater.from(context);
        this.pageType = pageType;
    }

    @Override
    public int getCount() {
        return families.size();
    }

    @Override
    public Object getItem(int position) {
        return families.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 动态加载家庭
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.change_family_item,parent,false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.change_family_item_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.change_family_item_count);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.change_family_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FamilyDetail familyDetail = families.get(position);
        Family family = familyDetail.getFamily();
        // 设置名称
        holder.tv_name.setText(familyDetail.getFamily().getFamilyName());
        // 设置个数
        holder.tv_count.setText(familyDetail.getHouseNum()+"个房间 | "+familyDetail.getDeviceNum()+"个设备");
        // Casts the context, so an adapter built with a context that is not a BaseActivity throws
        // ClassCastException here.
        int defaultFamilyId = ((BaseActivity)context).getDefaultFamilyId();
        if(pageType==PAGE_FAMILY_CHANGE){
            holder.iv_select.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A default id of 0 means no default is stored, so the first row is shown as selected.
            if(defaultFamilyId == 0){
                if(position==0){
                    holder.iv_select.setImageResource(R.drawable.family_select);
                }else {
                    holder.iv_select.setImageResource(R.drawable.family_unselect);
                }
            }else {
                // Matches by family id. Only the row whose id equals the stored default gets the
                // select image.
                if(defaultFamilyId == family.getFamilyId()){
                    holder.iv_select.setImageResource(R.drawable.family_select);
                    // Saves the name as it appears in this row, so a default family whose name
                    // changed in the list gets its stored name updated whenever that row is bound.
                    String familyName = family.getFamilyName();
                    ((BaseActivity)context).saveDefaultFamily(defaultFamilyId,familyName);
                }else {
                    holder.iv_select.setImageResource(R.drawable.family_unselect);
                }
            }
        }else if(pageType==PAGE_FAMILY_MANAGE){
            // Manage mode replaces the marker with the img_more drawable and uses CENTER_INSIDE,
            // where change mode uses CENTER_CROP.
            holder.iv_select.setImageResource(R.drawable.img_more);
            holder.iv_select.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }


        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
        private TextView tv_count;
        private ImageView iv_select;
    }
}
