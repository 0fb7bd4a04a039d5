/*
 * Describes a house category for display. Its icon is either a local image id or a network URL,
 * according to iconType.
 */
package com.smarthome.ys.smarthomeapp.models;

/**
 * 房屋种类
 */
public class HouseType {
    /**
     * Used for the local-image case, and defaults to 0 when unset.
     */
    private int iconId; //图标ID
    private String typeName;//种类名称

    /**
     * An int, so an unset value is 0, which the comment above marks as a local image.
     */
    private int iconType;//0：本地图片  1：网络图片

    /**
     * Used when iconType is 1. Setting one icon source does not clear the other.
     */
    private String typeIconUrl;

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public String getTypeIconUrl() {
        return typeIconUrl;
    }

    public void setTypeIconUrl(String typeIconUrl) {
        this.typeIconUrl = typeIconUrl;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
