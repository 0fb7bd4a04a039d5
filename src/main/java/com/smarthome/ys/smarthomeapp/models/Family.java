/*
 * Describes a family: id, name, the admin's user id, a floors string, and province, city and
 * district. Plain Serializable bean; floors is one delimited string, so callers split and join it
 * themselves.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;

/**
 * 家庭
 */
public class Family implements Serializable {
    /**
     * Boxed Integer, null on a bean not yet filled.
     */
    private Integer familyId;
    private String familyName;
    // floor names separated by ";"
    private String floors;
    // the family's admin (owner)
    private Integer userId;
    /**
     * Location is kept as three separate text parts, province, city and district; each can be null
     * on its own.
     */
    private String familyProvince;
    private String familyCity;
    private String familyDistrict;

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFloors() {
        return floors;
    }

    public void setFloors(String floors) {
        this.floors = floors;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getFamilyProvince() {
        return familyProvince;
    }

    public void setFamilyProvince(String familyProvince) {
        this.familyProvince = familyProvince;
    }

    public String getFamilyCity() {
        return familyCity;
    }

    public void setFamilyCity(String familyCity) {
        this.familyCity = familyCity;
    }

    public String getFamilyDistrict() {
        return familyDistrict;
    }

    public void setFamilyDistrict(String familyDistrict) {
        this.familyDistrict = familyDistrict;
    }
}
