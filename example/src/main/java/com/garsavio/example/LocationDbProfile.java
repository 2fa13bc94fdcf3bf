package com.garsavio.example;

import com.garsavio.slee.services.base.BaseProfile;
import com.garsavio.slee.services.location.LocationDbProfileSpecCMP;

/**
 * The concrete profile class of a LocationDbProfileSpec profile table, as a SLEE would generate it:
 * it keeps the Location attribute.
 */
public class LocationDbProfile extends BaseProfile implements LocationDbProfileSpecCMP {
    /**
     * Holds the Location attribute; it is null until setLocation is called.
     */
    private String location;

    public String getLocation() {
        return location;
    }

    /**
     * Stores the value as given, with no check.
     */
    public void setLocation(String uri) {
        location = uri;
    }
}
