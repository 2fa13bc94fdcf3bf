package com.garsavio.slee.services.base;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.slee.CreateException;
import javax.slee.facilities.AlarmFacility;
import javax.slee.facilities.Tracer;
import javax.slee.profile.Profile;
import javax.slee.profile.ProfileContext;
import javax.slee.profile.ProfileLocalObject;
import javax.slee.profile.ProfileVerificationException;

/**
 * All JAIN SLEE Profiles implement the Profile interface.  This class provides
 * a basic implementation of this interface, and stores basic information such
 * as the Profile context; a tracer object compatible with the JAIN SLEE Tracer
 * namespace rules; and an alarm facility for raising operator alarms.
 */
public abstract class BaseProfile implements Profile {
    public void setProfileContext(ProfileContext profileContext) {
        this.profileContext = profileContext;
        // The overridable getTracerName() is called here, so a subclass override runs while
        // the context is being set.
        tracer = profileContext.getTracer(getTracerName());
        try {
            Context initialContext = new InitialContext();
            alarmFacility = (AlarmFacility) initialContext.lookup("java:comp/env/slee/facilities/alarm");
            tracer.finest(
                "setProfileContext - references to: tracer and alarm facility have been stored in attributes of this Profile object");
        } catch (NamingException ne) {
            System.err.println("Could not set Profile context: " + ne);
        }
    }

    public void unsetProfileContext() {
        // The tracer is kept in its own field, so it can still log after the context is cleared.
        tracer.finest("unsetProfileContext");
        profileContext = null;
    }

    public void profileInitialize() {
        tracer.finest("profileInitialize");
    }

    public void profilePostCreate() throws CreateException {
        tracer.finest("profilePostCreate");
    }

    public void profileActivate() {
        tracer.finest("profileActivate");
    }

    public void profilePassivate() {
        tracer.finest("profilePassivate");
    }

    public void profileLoad() {
        tracer.finest("profileLoad");
    }

    public void profileStore() {
        tracer.finest("profileStore");
    }

    public void profileRemove() {
        tracer.finest("profileRemove");
    }

    public void profileVerify() throws ProfileVerificationException {
        tracer.finest("profileVerify");
    }
    
    /**
     * Returns the ProfileLocalObject object for this Profile object.
     */
    protected final ProfileLocalObject getProfileLocalObject() {
        // This needs a context: it throws NullPointerException before setProfileContext or after
        // unsetProfileContext.
        return profileContext.getProfileLocalObject();
    }

    /**
     * Returns the ProfileContext object for this Profile object.
     */
    protected final ProfileContext getProfileContext() {
        return profileContext;
    }

     /**
     * Returns the AlarmFacility object for this Profile.
     */
    protected final AlarmFacility getAlarmFacility() {
        return alarmFacility;
    }
    
    protected Tracer getTracer() {
        return tracer;
    }

    /** 
     * Returns the name of the tracer object for this Profile.  Subclasses may
     * override this method to use a different tracer name.
     */
    protected String getTracerName() {
        return TRACER_NAME;
    }
    
    private AlarmFacility alarmFacility = null;
    private Tracer tracer = null;
    private ProfileContext profileContext = null;
    private final String TRACER_NAME = "profile";
}
