package com.garsavio.example;

import com.garsavio.logging.nodep.LoggerTracer;
import com.garsavio.slee.resources.connector.impl.ConnectorResourceAdaptor;
import com.garsavio.slee.resources.connector.impl.SleeConnectionFactoryImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Level;

import javax.slee.Address;
import javax.slee.AddressPlan;
import javax.slee.EventTypeID;
import javax.slee.connection.ExternalActivityHandle;
import javax.slee.connection.SleeConnection;
import javax.slee.resource.ActivityHandle;
import javax.slee.resource.ConfigProperties;
import javax.slee.resource.ResourceAdaptor;

import standin.EventLookupFacilityImpl;
import standin.ResourceAdaptorContextImpl;
import standin.SleeEndpointImpl;

/**
 * Plays the SLEE for a Connector resource adaptor entity listening on the port given as the
 * argument, and fires each line "<event type name> <address> <text>" of standard input into it
 * through a SleeConnection, as a String event on one activity.
 */
public class ConnectorExample {
    static final String EVENT_TYPE_NAME = "Message";
    static final String VENDOR = "com.garsavio";
    static final String VERSION = "1.0";

    public static void main(String[] args) throws Exception {
        // args[0] is required; a missing argument throws ArrayIndexOutOfBoundsException and a
        // non-number throws NumberFormatException before anything starts.
        int port = Integer.parseInt(args[0]);
        ExampleLogging.toStandardOutput("", Level.INFO);

        EventLookupFacilityImpl eventLookup = new EventLookupFacilityImpl();
        // The example's only registered event type: events of type "Message" are java.lang.String
        // objects, resolved with this class's loader.
        eventLookup.register(new EventTypeID(EVENT_TYPE_NAME, VENDOR, VERSION), String.class.getName(), ConnectorExample.class.getClassLoader());
        SleeEndpointImpl endpoint = new SleeEndpointImpl();
        ResourceAdaptor ra = new ConnectorResourceAdaptor();
        // The endpoint and lookup are kept in locals because the wait loop below polls the fired
        // list of one and the refused count of the other.
        ra.setResourceAdaptorContext(new ResourceAdaptorContextImpl("connector", LoggerTracer::new, eventLookup, endpoint));
        ConfigProperties properties = new ConfigProperties();
        properties.addProperty(new ConfigProperties.Property("port", port));
        System.out.println("raConfigure: port " + port);
        // The port property is applied with raConfigure before raActive, the same order the
        // adaptor tests use.
        ra.raConfigure(properties);
        System.out.println("raActive");
        ra.raActive();

        SleeConnection connection = new SleeConnectionFactoryImpl("localhost", port).getConnection();
        ExternalActivityHandle handle = connection.createActivityHandle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int sent = 0;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] fields = line.trim().split("\\s+", 3);
            if (fields.length < 3) {
                continue;
            }
            EventTypeID eventType = connection.getEventTypeID(fields[0], VENDOR, VERSION);
            // The third field itself is the event object, and the second becomes an IP-plan
            // address with every other part null.
            connection.fireEvent(fields[2], eventType, handle, new Address(AddressPlan.IP, fields[1], null, null, null, null));
            sent++;
        }
        connection.close();

        // Delivery happens on the adaptor's side after fireEvent returns, so the loop polls.
        // Counting refused events stops it from waiting for events that will never be fired, and
        // the deadline bounds the wait to ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (endpoint.getFired().size() + eventLookup.getRefusedCount() < sent && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Every activity the endpoint saw started is released before the adaptor is stopped.
        for (ActivityHandle activity : endpoint.getActivityHandles()) {
            System.out.println("activityUnreferenced: " + activity);
            ra.activityUnreferenced(activity);
        }
        ra.raStopping();
        System.out.println("raStopping returned");
        ra.raInactive();
        System.out.println("raInactive returned: stopped");
    }
}
