package com.smarthome.ys.smarthomeapp.models;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a family list so it can travel in a Bundle.
 */
public class FamilyDetailListObj implements Serializable {
    /**
     * Every element must be Serializable; FamilyDetail and Family both are.
     */
    private List<FamilyDetail> familyDetails;

    public List<FamilyDetail> getFamilyDetails() {
        return familyDetails;
    }

    public void setFamilyDetails(List<FamilyDetail> familyDetails) {
        this.familyDetails = familyDetails;
    }
}
