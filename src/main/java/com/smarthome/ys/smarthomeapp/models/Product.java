/*
 * After-sales and about data for a device: product code, software version name, activation time,
 * warranty length in months and a service phone number.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.Date;

/**
 * 设备的产品信息(售后/关于)
 */
public class Product {
    private String productCode;
    private String softVersionName;
    /**
     * Start of the warranty; with keepTime in months it bounds the warranty period, though this
     * class computes nothing from the two.
     */
    private Date activationTime;
    // warranty in months
    private Integer keepTime;
    private String afterSalePhone;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getSoftVersionName() {
        return softVersionName;
    }

    public void setSoftVersionName(String softVersionName) {
        this.softVersionName = softVersionName;
    }

    public Date getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(Date activationTime) {
        this.activationTime = activationTime;
    }

    public Integer getKeepTime() {
        return keepTime;
    }

    public void setKeepTime(Integer keepTime) {
        this.keepTime = keepTime;
    }

    public String getAfterSalePhone() {
        return afterSalePhone;
    }

    public void setAfterSalePhone(String afterSalePhone) {
        this.afterSalePhone = afterSalePhone;
    }
}
