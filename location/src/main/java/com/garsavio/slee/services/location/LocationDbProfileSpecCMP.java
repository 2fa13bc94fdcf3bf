package com.garsavio.slee.services.location;

/**
 * A CMP interface describing the attributes of the LocationDbProfileSpec
 * profile specification.
 */
public interface LocationDbProfileSpecCMP {

    /**
     * Returns the value of the Location profile attribute.
     */
    public String getLocation();

    /**
     * Sets the value of the Location profile attribute.
     */
    public void setLocation(String uri);
}
