/*
 * Pairs one Securityrule with one UserDeviceDetail and, unlike SecurityDetail, is not
 * Serializable. Both references are stored and returned as given.
 */
package com.smarthome.ys.smarthomeapp.models;

public class SecurityExecuteDevice {

    private Securityrule securityrule;
    private UserDeviceDetail userDeviceDetail;

    public Securityrule getSecurityrule() {
        return securityrule;
    }

    public void setSecurityrule(Securityrule securityrule) {
        this.securityrule = securityrule;
    }

    public UserDeviceDetail getUserDeviceDetail() {
        return userDeviceDetail;
    }

    public void setUserDeviceDetail(UserDeviceDetail userDeviceDetail) {
        this.userDeviceDetail = userDeviceDetail;
    }
}
