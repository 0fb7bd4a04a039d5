/*
 * Request body for adding a camera, holding sn, code and familyId. Every field is a nullable
 * object with a plain getter and setter, and familyId is boxed so it can stay unset.
 */
package com.smarthome.ys.smarthomeapp.yingshiyun;

/**
 * 添加萤石摄像头的请求体
 */
public class AddCameraModel {
    private String sn;
    private String code;
    private Integer familyId;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }
}
