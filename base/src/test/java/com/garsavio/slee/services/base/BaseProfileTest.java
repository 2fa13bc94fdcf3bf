/*
 * Checks that a BaseProfile subclass traces each lifecycle callback through the "profile"
 * java.util.logging logger. It also checks that setProfileContext picks up the alarm facility
 * bound by AlarmFacilityImpl and the context's profile local object. A handler attached before
 * each test collects the message of every record into traces and is removed after it. The two
 * tests differ only in whether an alarm facility is bound when the context is set. Only the test
 * with one bound expects the setProfileContext trace ahead of the lifecycle traces.
 */
package com.garsavio.slee.services.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.garsavio.logging.nodep.LoggerTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.slee.facilities.AlarmFacility;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.AlarmFacilityImpl;
import standin.ProfileContextImpl;

class BaseProfileTest {
    /**
     * Trace messages in exactly the order runLifecycle makes the calls; the tests compare whole
     * lists, so reordering either side makes both tests fail.
     */
    private static final List<String> LIFECYCLE = Arrays.asList("profileInitialize", "profilePostCreate",
        "profileActivate", "profileVerify", "profileStore", "profileLoad", "profilePassivate", "profileRemove",
        "unsetProfileContext");

    private final List<String> traces = new ArrayList<String>();
    private final Logger profileLogger = Logger.getLogger("profile");
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            traces.add(record.getMessage());
        }
        public void flush() {
        }
        public void close() {
        }
    };
    /**
     * An empty anonymous subclass, so only BaseProfile's own behaviour is exercised.
     */
    private final BaseProfile profile = new BaseProfile() { };

    @BeforeEach
    void capture() {
        // Level.ALL so no callback trace is dropped by the logger's own level, whatever level it
        // is traced at.
        profileLogger.setLevel(Level.ALL);
        profileLogger.addHandler(handler);
        // Without this, records would also go to the parent handlers and reach the console, not
        // only the capturing handler.
        profileLogger.setUseParentHandlers(false);
    }

    @AfterEach
    void release() {
        // A handler left attached would keep adding records of later tests to this test's list for
        // as long as the named logger lives.
        profileLogger.removeHandler(handler);
    }

    @Test
    void lifecycleIsTracedWithTheAlarmFacilityFromJndi() throws Exception {
        AlarmFacility alarmFacility = AlarmFacilityImpl.bind();
        ProfileContextImpl context = new ProfileContextImpl(LoggerTracer::new);
        profile.setProfileContext(context);
        assertSame(alarmFacility, profile.getAlarmFacility());
        assertSame(context.getProfileLocalObject(), profile.getProfileLocalObject());
        runLifecycle();

        List<String> expected = new ArrayList<String>(LIFECYCLE);
        // Expected only here, where an alarm facility was found: the trace names both stored
        // references.
        expected.add(0, "setProfileContext - references to: tracer and alarm facility have been stored in attributes of this Profile object");
        assertEquals(expected, traces);
    }

    @Test
    void lifecycleIsTracedWithNoAlarmFacilityBound() throws Exception {
        // Binding and then unbinding leaves no alarm facility in JNDI, whatever an earlier test
        // left bound, so the lookup in setProfileContext finds nothing.
        AlarmFacilityImpl.bind();
        AlarmFacilityImpl.unbind();
        profile.setProfileContext(new ProfileContextImpl(LoggerTracer::new));
        assertNull(profile.getAlarmFacility());
        runLifecycle();
        assertEquals(LIFECYCLE, traces);
    }

    private void runLifecycle() throws Exception {
        profile.profileInitialize();
        profile.profilePostCreate();
        profile.profileActivate();
        profile.profileVerify();
        profile.profileStore();
        profile.profileLoad();
        profile.profilePassivate();
        profile.profileRemove();
        profile.unsetProfileContext();
    }
}
