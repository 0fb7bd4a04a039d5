/*
 * Carries a security setting request for a family: a type code and the ids of the devices to
 * control. The familyId and type fields are ints, so they read 0 when unset rather than null. The
 * id list is stored as given, with no copying or filtering.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

public class SetSecurity {

    private int familyId;
    private int type;
    private List<Integer> controlDeviceIds;

    public int getFamilyId() {
        return familyId;
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Integer> getControlDeviceIds() {
        return controlDeviceIds;
    }

    public void setControlDeviceIds(List<Integer> controlDeviceIds) {
        this.controlDeviceIds = controlDeviceIds;
    }
}
