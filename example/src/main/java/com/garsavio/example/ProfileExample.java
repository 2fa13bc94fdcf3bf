/*
 * Drives LocationDbProfile objects through the callbacks a SLEE would make, with an alarm facility
 * bound and FINE traces of the "profile" logger written to standard output. Each input line with
 * at least two fields creates a profile, sets its location from the second field, stores it, and
 * files it under the first field. A second pass loads each profile, prints "name location", and
 * then passivates it and unsets its context.
 */
package com.garsavio.example;

import com.garsavio.logging.nodep.LoggerTracer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import standin.AlarmFacilityImpl;
import standin.ProfileContextImpl;

/**
 * Plays the SLEE for a LocationDbProfileSpec profile table: creates a profile for each line
 * "<profile name> <location uri>" of standard input, then loads each and prints its location.
 */
public class ProfileExample {
    public static void main(String[] args) throws Exception {
        ExampleLogging.toStandardOutput("profile", Level.FINE);
        AlarmFacilityImpl.bind();

        // A LinkedHashMap keeps input order for the printed lines. A repeated name replaces the
        // earlier profile but keeps its first position, so it prints once, at its first place,
        // with the latest location.
        Map<String, LocationDbProfile> profiles = new LinkedHashMap<String, LocationDbProfile>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Fields beyond the second are ignored, and a line with fewer than two is skipped.
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 2) {
                continue;
            }
            LocationDbProfile profile = new LocationDbProfile();
            profile.setProfileContext(new ProfileContextImpl(LoggerTracer::new));
            profile.profileInitialize();
            profile.profilePostCreate();
            profile.setLocation(fields[1]);
            profile.profileVerify();
            profile.profileStore();
            profiles.put(fields[0], profile);
        }

        for (Map.Entry<String, LocationDbProfile> entry : profiles.entrySet()) {
            LocationDbProfile profile = entry.getValue();
            profile.profileLoad();
            System.out.println(entry.getKey() + " " + profile.getLocation());
            profile.profilePassivate();
            profile.unsetProfileContext();
        }
    }
}
