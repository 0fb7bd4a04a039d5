/*
 * Shows each family member's nickname and role label. A user type of 1 is labelled as
 * administrator, and any other value as member.
 */
package com.smarthome.ys.smarthomeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.models.FamilyUser;

import java.util.List;

/**
 * Description: 正在进行家庭管理时的model数适配器
 **/

public class FamilyUserAdapter extends BaseAdapter {

    private Context context ;
    /**
     * The list must be non-null, since getCount reads its size directly.
     */
    private List<FamilyUser> familyUserList ;
    private LayoutInflater inflater ;

    public FamilyUserAdapter(Context context, List<FamilyUser> familyUserList) {
        this.context = context ;
        this.familyUserList = familyUserList ;
        this.inflater = LayoutInflater.from(context) ;
    }

    @Override
    public int getCount() {
        return familyUserList.size();
    }

    @Override
    public Object getItem(int i) {
        return familyUserList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        // A new row is inflated only when there is no recycled view to reuse.
        if(view == null){
            view = inflater.inflate(R.layout.family_user_item, viewGroup, false) ;
            viewHolder = new ViewHolder() ;
            viewHolder.tv_name = view.findViewById(R.id.family_user_item_name) ;
            viewHolder.tv_type = view.findViewById(R.id.family_user_item_type) ;
            view.setTag(viewHolder) ;
        } else {
            viewHolder = (ViewHolder)view.getTag() ;
        }

        FamilyUser familyUser = familyUserList.get(i) ;
        viewHolder.tv_name.setText(familyUser.getNickName());
        // Only the value 1 counts as administrator. A type of 0, 2 or any other value shows the
        // member label.
        if(1 == familyUser.getUserType()) {
            viewHolder.tv_type.setText("管理员");
        } else {
            viewHolder.tv_type.setText("成员");
        }

        return view ;
    }

    private class ViewHolder {
        private TextView tv_name ;
        private TextView tv_type ;
    }
}
