package com.garsavio.slee.resources.connector.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavio.logging.nodep.LoggerTracer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.slee.Address;
import javax.slee.AddressPlan;
import javax.slee.EventTypeID;
import javax.slee.connection.ExternalActivityHandle;
import javax.slee.connection.SleeConnection;
import javax.slee.nullactivity.NullActivity;
import javax.slee.profile.ProfileID;
import javax.slee.resource.ConfigProperties;
import javax.slee.resource.FireableEventType;
import javax.slee.resource.Marshaler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EventLookupFacilityImpl;
import standin.ResourceAdaptorContextImpl;
import standin.SleeEndpointImpl;
import standin.SleeEndpointImpl.FiredEvent;

class ConnectorResourceAdaptorTest
{
  private static final String VENDOR = "com.garsavio";
  private static final String VERSION = "1.0";

  private final EventLookupFacilityImpl eventLookup = new EventLookupFacilityImpl();
  private final SleeEndpointImpl endpoint = new SleeEndpointImpl();
  private final EventTypeID messageType = new EventTypeID("Message", VENDOR, VERSION);
  /**
   * Registered at construction, so every test has the Message type; the marshaler test also uses
   * the returned FireableEventType.
   */
  private final FireableEventType message = eventLookup.register(messageType, "java.lang.String", getClass().getClassLoader());
  private final ConnectorResourceAdaptor ra = new ConnectorResourceAdaptor();
  private int port;

  @BeforeEach
  void activate() throws IOException
  {
    ra.setResourceAdaptorContext(new ResourceAdaptorContextImpl("connector", LoggerTracer::new, eventLookup, endpoint));
    // freePort has the system choose an unused port and releases it for the adaptor to bind in
    // raConfigure.
    port = freePort();
    ra.raConfigure(portProperty(port));
    ra.raActive();
  }

  @AfterEach
  void deactivate()
  {
    // Runs after every test, including the stopping test, which has already been through one stop
    // and a reactivation on a new port.
    ra.raStopping();
    ra.raInactive();
  }

  @Test
  void eventsArriveInOrderOnOneActivity() throws Exception
  {
    SleeConnection connection = new SleeConnectionFactoryImpl("localhost", port).getConnection();
    ExternalActivityHandle handle = connection.createActivityHandle();
    Address address = new Address(AddressPlan.IP, "127.0.0.2", null, null, null, null);
    // getEventTypeID only builds the ID locally, so it is interchangeable with messageType, which
    // the second event uses directly.
    connection.fireEvent("first", connection.getEventTypeID("Message", VENDOR, VERSION), handle, address);
    connection.fireEvent("second", messageType, handle, null);
    EventTypeID dataType = new EventTypeID("Data", VENDOR, VERSION);
    // "[B" is the class name of byte[], registered only for this event.
    eventLookup.register(dataType, "[B", getClass().getClassLoader());
    // 70000 bytes is more than 65535, the largest unsigned 16-bit length, and the nonzero last
    // byte makes a truncated copy fail the array comparison.
    byte[] large = new byte[70000];
    large[69999] = 1;
    connection.fireEvent(large, dataType, handle, null);

    List<FiredEvent> fired = awaitFired(3);
    assertArrayEquals(large, (byte[]) fired.get(2).event());
    // Arrays are compared by content separately, because list equality would compare the byte
    // array by identity; removing it leaves the two strings.
    fired.remove(2);
    assertEquals(Arrays.asList("first", "second"), events(fired));
    assertEquals(messageType, fired.get(1).eventType());
    assertEquals(address, fired.get(0).address());
    // An event sent with a null address is fired with a null address.
    assertNull(fired.get(1).address());
    assertEquals(handle, fired.get(0).handle());
    // All three events used one handle, so exactly one activity was started.
    assertEquals(Collections.singleton(handle), endpoint.getActivityHandles());
    connection.close();
  }

  @Test
  void unknownAndUnreadableEventsAreSkipped() throws Exception
  {
    EventTypeID isolatedType = new EventTypeID("Isolated", VENDOR, VERSION);
    // A loader whose only parent is the bootstrap loader cannot find javax.slee classes, so the
    // ProfileID event sent with this type cannot be read back.
    eventLookup.register(isolatedType, "java.lang.Object", new ClassLoader(null) { });
    SleeConnection connection = new SleeConnectionFactoryImpl("localhost", port).getConnection();
    ExternalActivityHandle handle = connection.createActivityHandle();
    connection.fireEvent("lost", new EventTypeID("Unknown", VENDOR, VERSION), handle, null);
    connection.fireEvent(new ProfileID("table", "unreadable"), isolatedType, handle, null);
    connection.fireEvent(new ProfileID("table", "not a message"), messageType, handle, null);
    connection.fireEvent("kept", messageType, handle, null);

    // Of the four events only "kept" is fired: the unknown type, the unreadable object and the
    // ProfileID sent as a Message are all skipped.
    assertEquals(Collections.singletonList("kept"), events(awaitFired(1)));
    // Exactly one of the three skipped events is counted as refused by the event lookup.
    assertEquals(1, eventLookup.getRefusedCount());
    connection.close();
  }

  @Test
  void stoppingEndsConnectionsAndFreesThePortForTheNextActivation() throws Exception
  {
    // the first four receivers are held as they take an item, and let go one by one in the order held
    Semaphore gate = new Semaphore(0, true);
    // The threads of the held receivers, in the order they were held.
    List<Thread> held = new CopyOnWriteArrayList<Thread>();
    // The replacement context's tracer blocks the receiver thread on the fair gate when it traces
    // "Receiver: queue item", but only for the first four such traces.
    ra.setResourceAdaptorContext(new ResourceAdaptorContextImpl("connector", name -> new LoggerTracer(name) {
      @Override
      public void fine(String msg)
      {
        if (msg.equals("Receiver: queue item") && held.size() < 4) {
          held.add(Thread.currentThread());
          // An interrupt does not end this wait; only a release of the gate lets the receiver go
          // on.
          gate.acquireUninterruptibly();
        }
        super.fine(msg);
      }
    }, eventLookup, endpoint));
    List<SleeConnection> connections = new ArrayList<SleeConnection>();
    // All four connections are open before any event is sent.
    for (int i = 0; i < 4; i++) {
      connections.add(new SleeConnectionFactoryImpl("localhost", port).getConnection());
    }
    // Events go out on connections 1, 0, 2, 3 in that order, so held.get(0) is the receiver of the
    // second connection and held.get(1) that of the first.
    int[] order = { 1, 0, 2, 3 };
    for (int i = 0; i < order.length; i++) {
      SleeConnection connection = connections.get(order[i]);
      connection.fireEvent("held", messageType, connection.createActivityHandle(), null);
      while (gate.getQueueLength() <= i) Thread.sleep(1);
    }
    // Stopping starts while all four receivers are blocked in the middle of an item.
    ra.raStopping();
    Thread.sleep(100);
    // raInactive runs on its own thread because it does not return while held receivers keep their
    // connections alive.
    FutureTask<Void> inactive = new FutureTask<Void>(ra::raInactive, null);
    Thread inactiveThread = new Thread(inactive);
    inactiveThread.start();
    while (inactiveThread.getState() != Thread.State.WAITING) Thread.sleep(1); // for the first connection
    gate.release(); // the second connection ends while raInactive waits for the first
    // Waits for that receiver's thread to finish before the next release, so the connections end
    // one at a time in a known order.
    held.get(0).join();
    // Lets the first connection's receiver go; it was held second.
    gate.release();
    held.get(1).join();
    while (inactiveThread.isAlive() && inactiveThread.getState() != Thread.State.WAITING) Thread.sleep(1);
    // The last two receivers are released together.
    gate.release(2);
    // get rethrows any failure of raInactive, and the timeout turns a hang into a test failure.
    inactive.get(10, TimeUnit.SECONDS);
    // Binding the old port succeeds only if the adaptor has closed its listening socket.
    new ServerSocket(port).close();

    int newPort = freePort();
    // The new port is applied while inactive, and the next raActive listens on it.
    ra.raConfigurationUpdate(portProperty(newPort));
    ra.raActive();
    SleeConnection next = new SleeConnectionFactoryImpl("localhost", newPort).getConnection();
    next.fireEvent("after", messageType, next.createActivityHandle(), null);
    assertEquals(Collections.singletonList("after"), events(awaitFired(1)));
    next.close();
  }

  @Test
  void marshalerRoundTripsHandlesAndEvents() throws Exception
  {
    Marshaler marshaler = ra.getMarshaler();
    ExternalActivityHandleImpl handle = new ExternalActivityHandleImpl();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Handle and event go into one stream and are read back in the same order.
    marshaler.marshalHandle(handle, out);
    marshaler.marshalEvent(message, "event", out);

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals(handle, marshaler.unmarshalHandle(in));
    assertEquals("event", marshaler.unmarshalEvent(message, in));
  }

  @Test
  void activitiesAreMappedAndEnded() throws Exception
  {
    // An object that is not one of this adaptor's activities is rejected with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> ra.getActivityHandle(new Object()));

    ExternalActivityHandleImpl unreferenced = new ExternalActivityHandleImpl();
    ExternalActivityHandleImpl ended = new ExternalActivityHandleImpl();
    endpoint.startActivity(unreferenced, ra.getActivity(unreferenced), 0);
    endpoint.startActivity(ended, ra.getActivity(ended), 0);
    assertEquals(unreferenced, ra.getActivityHandle(ra.getActivity(unreferenced)));

    // Both releasing an unreferenced activity and ending its NullActivity remove it from the
    // endpoint, leaving no activity handles.
    ra.activityUnreferenced(unreferenced);
    ((NullActivity) ra.getActivity(ended)).endActivity();
    assertTrue(endpoint.getActivityHandles().isEmpty());
  }

  /**
   * Polls every 10 ms for up to ten seconds and then returns whatever has been fired, even if
   * short, so the caller's assertions report the shortfall.
   */
  private List<FiredEvent> awaitFired(int count) throws InterruptedException
  {
    long deadline = System.currentTimeMillis() + 10000;
    while (endpoint.getFired().size() < count && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    return endpoint.getFired();
  }

  private static List<Object> events(List<FiredEvent> fired)
  {
    List<Object> events = new ArrayList<Object>();
    for (FiredEvent f : fired) {
      events.add(f.event());
    }
    return events;
  }

  private static ConfigProperties portProperty(int port)
  {
    ConfigProperties properties = new ConfigProperties();
    properties.addProperty(new ConfigProperties.Property("port", port));
    return properties;
  }

  private static int freePort() throws IOException
  {
    // Port 0 lets the system pick, and try-with-resources closes the socket so the adaptor can
    // bind the port.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
