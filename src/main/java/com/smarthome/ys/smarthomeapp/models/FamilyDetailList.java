/*
 * Holds two independent FamilyDetail lists that are set and read separately. Either list stays
 * null if its setter is never called, and neither is copied on the way in or out.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

/**
 * 家庭成员列表以及共享家庭
 */
public class FamilyDetailList {

    private List<FamilyDetail> familyDetailList;

    private List<FamilyDetail> sharedFamilyList;

    public List<FamilyDetail> getFamilyDetailList() {
        return familyDetailList;
    }

    public void setFamilyDetailList(List<FamilyDetail> familyDetailList) {
        this.familyDetailList = familyDetailList;
    }

    public List<FamilyDetail> getSharedFamilyList() {
        return sharedFamilyList;
    }

    public void setSharedFamilyList(List<FamilyDetail> sharedFamilyList) {
        this.sharedFamilyList = sharedFamilyList;
    }
}
