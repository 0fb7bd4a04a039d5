/*
 * Holds one option offered when adding or setting up a smart linkage: a background id and an icon
 * id as ints, and a type name, filled by the three-argument constructor or by setters.
 */
package com.smarthome.ys.smarthomeapp.models;

/**
 * 智能联动 新增 设置 通用对象
 */

public class SmartAddGeneral {
    /*图标*/
    private  int bgResId;
    private int iconResId;
    /*类型名称*/
    private String typeName;
    /**
     * Leaves both ids at 0 and typeName null until the setters run.
     */
    public SmartAddGeneral(){

    }
    /**
     * Stores the arguments as given with no checks, so a 0 id or a null name is accepted.
     */
    public SmartAddGeneral(int bgResId,int iconResId,String typeName){
        this.bgResId=bgResId;
        this.iconResId=iconResId;
        this.typeName=typeName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }
}
