/*
 * Groups a user's families into two lists, userFamily and sharedFamily; both stay null until set,
 * and the setters keep the caller's list reference.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.util.List;

public class UserAllFamily {
    private List<Family> userFamily;
    private List<Family> sharedFamily;

    public List<Family> getUserFamily() {
        return userFamily;
    }

    public void setUserFamily(List<Family> userFamily) {
        this.userFamily = userFamily;
    }

    public List<Family> getSharedFamily() {
        return sharedFamily;
    }

    public void setSharedFamily(List<Family> sharedFamily) {
        this.sharedFamily = sharedFamily;
    }
}
