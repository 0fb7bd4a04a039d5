/*
 * Serializable wrapper for a list of UserMsg entries; the setter keeps the caller's list reference
 * and the getter returns it unchanged.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

public class UsermsgList implements Serializable {
    private List<UserMsg> usermsgList;

    public List<UserMsg> getUsermsgList() {
        return usermsgList;
    }

    public void setUsermsgList(List<UserMsg> usermsgList) {
        this.usermsgList = usermsgList;
    }
}
