/*
 * Serializable pair of one Onekeysecurity and its list of Securityrule entries. Both are stored by
 * reference and read null until set.
 */
package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

public class SecurityDetail implements Serializable{

    private Onekeysecurity security;
    private List<Securityrule> securityrules;

    public Onekeysecurity getSecurity() {
        return security;
    }

    public void setSecurity(Onekeysecurity security) {
        this.security = security;
    }

    public List<Securityrule> getSecurityrules() {
        return securityrules;
    }

    public void setSecurityrules(List<Securityrule> securityrules) {
        this.securityrules = securityrules;
    }
}
