/*
 * Holds one device as the app shows it: house and family, parent and child device ids, product and
 * model, user name and code, creation and last-contact times, and live values such as online
 * state, heartbeat, curtain power and speed, and camera flip. The setters for deviceTypeName,
 * deviceIcon, productCode and userDeviceName trim surrounding whitespace and keep null, while
 * houseName, familyName, netDeviceSn and attribute are stored as given. Boxed Integer fields start
 * null; primitive int fields start at 0. clone returns a shallow field copy through Object.clone.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.Date;

public class Userdevice  implements Serializable,Cloneable{
    private Integer houseId;
    private String houseName;
    /*设备id*/
    private Integer netDeviceId;
    /*子设备id*/
    private Integer bindDeviceId;

    public Integer getNetDeviceId() {
        return netDeviceId;
    }

    public void setNetDeviceId(Integer netDeviceId) {
        this.netDeviceId = netDeviceId;
    }

    public Integer getBindDeviceId() {
        return bindDeviceId;
    }

    public void setBindDeviceId(Integer bindDeviceId) {
        this.bindDeviceId = bindDeviceId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    private String familyName;
    public Integer getHouseId() {
        return houseId;
    }

    public void setHouseId(Integer houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    private Integer familyId;

    public Integer getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(Integer curStatus) {
        this.curStatus = curStatus;
    }
    /*当前状态*/
      private Integer curStatus;
    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    /*设备类型*/
    private  Integer deviceType;

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        // Example: " Lamp " is stored as "Lamp"; only leading and trailing whitespace is removed.
        this.deviceTypeName = deviceTypeName == null ? null : deviceTypeName.trim();
    }

    /*用户自定义设备类型*/
    private  String deviceTypeName;
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon == null ? null : deviceIcon.trim();
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode == null ? null : productCode.trim();
    }

    /**
     * Boxed, so a missing quantity is null rather than 0; check before unboxing.
     */
    private Integer quantity;
    private String  productCode;
    private String  deviceIcon;
    private Integer userDeviceId;
    private String userDeviceName;
    /**
     * Stored untrimmed, unlike productCode and userDeviceName.
     */
    private String netDeviceSn;
    public Integer getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(Integer deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    private Integer deviceModelId;
    /*用户设备码*/
    private String attribute;

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public Integer getUserDeviceId() {
        return userDeviceId;
    }

    public void setUserDeviceId(Integer userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public String getUserDeviceName() {
        return userDeviceName;
    }

    public void setUserDeviceName(String userDeviceName) {
        this.userDeviceName = userDeviceName == null ? null : userDeviceName.trim();
    }

    public String getNetDeviceSn() {
        return netDeviceSn;
    }

    public void setNetDeviceSn(String netDeviceSn) {
        this.netDeviceSn = netDeviceSn;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * A mutable Date kept by reference: the getter returns this same object, so changing it
     * changes this device's value and that of any clone.
     */
    private Date createTime;

    public Date getLastContactTime() {
        return lastContactTime;
    }

    public void setLastContactTime(Date lastContactTime) {
        this.lastContactTime = lastContactTime;
    }

    /*最后通讯时间*/
    private Date lastContactTime;

    /**
     * Primitive int, so a value never set reads as 0, which cannot be told apart from a real 0.
     */
    public int getSecurityDeviceType() {
        return securityDeviceType;
    }

    public void setSecurityDeviceType(int securityDeviceType) {
        this.securityDeviceType = securityDeviceType;
    }

    private  int  securityDeviceType;

    /**
     * Also a primitive int defaulting to 0, so an unset status looks the same as a status of 0.
     */
    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /*用户设备在上在下*/
    private  int  onlineStatus;

    /**
     * Boxed, unlike onlineStatus, so this can be null and must be checked before unboxing.
     */
    public Integer getHearbeat() {
        return hearbeat;
    }

    public void setHearbeat(Integer hearbeat) {
        this.hearbeat = hearbeat;
    }

    /*用户设备心跳包*/
    private Integer  hearbeat;

    public int getWindowPower() {
        return windowPower;
    }

    public void setWindowPower(int windowPower) {
        this.windowPower = windowPower;
    }

    /*窗帘实时电量*/
   private int  windowPower=0;

    public int getWindowSpeed() {
        return windowSpeed;
    }

    public void setWindowSpeed(int windowSpeed) {
        this.windowSpeed = windowSpeed;
    }

    /*窗帘实时功率*/
    private int windowSpeed=0;

    public int getCameraFlip() {
        return cameraFlip;
    }

    public void setCameraFlip(int cameraFlip) {
        this.cameraFlip = cameraFlip;
    }

    /**
     * Defaults to 0 like the other primitive int fields.
     */
    private int cameraFlip;
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Integer, String and int fields are independent after cloning, but createTime and
        // lastContactTime point to the same Date objects in both copies.
        return super.clone();
    }
}
