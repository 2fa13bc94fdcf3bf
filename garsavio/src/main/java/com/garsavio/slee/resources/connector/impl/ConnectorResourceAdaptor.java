/*
 * Resource adaptor that accepts TCP connections on a configured port and turns records sent over
 * them into SLEE events. raActive binds a Listener on its own thread; each accepted socket gets a
 * Receiver thread that queues incoming EventFireItem records until a commit marker, then hands the
 * batch to sendEvents, which deserialises each event with its type's class loader and fires it on
 * the SLEE endpoint, starting the activity first if the endpoint does not know it. raStopping asks
 * the listener and receivers to stop, and raInactive then blocks until their threads finish.
 * Activities are NullActivityImpl wrappers around ExternalActivityHandleImpl handles.
 */
package com.garsavio.slee.resources.connector.impl;

import com.garsavio.util.FastSerialize;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.slee.Address;
import javax.slee.EventTypeID;
import javax.slee.UnrecognizedEventException;
import javax.slee.facilities.EventLookupFacility;
import javax.slee.facilities.Tracer;
import javax.slee.nullactivity.NullActivity;
import javax.slee.resource.ActivityHandle;
import javax.slee.resource.ConfigProperties;
import javax.slee.resource.FailureReason;
import javax.slee.resource.FireableEventType;
import javax.slee.resource.InvalidConfigurationException;
import javax.slee.resource.Marshaler;
import javax.slee.resource.ReceivableService;
import javax.slee.resource.ResourceAdaptor;
import javax.slee.resource.ResourceAdaptorContext;
import javax.slee.resource.SleeEndpoint;
import javax.slee.resource.UnrecognizedActivityHandleException;

/**
 * This class is the main Resource Adaptor class.
 * 
 * @see javax.slee.resource.ResourceAdaptor
 */

public class ConnectorResourceAdaptor implements ResourceAdaptor
{
  // ---------------------------- Fields ---------------------------------
  
  private ResourceAdaptorContext context;
  /**
   * Set in setResourceAdaptorContext and used by nearly every method, so that call must come
   * first; unlike context it is kept after unsetResourceAdaptorContext.
   */
  private Tracer tracer;
  /**
   * Read by raActive when binding; a change made later only moves the listener on the next
   * activation.
   */
  private int port;
  private String entityName;
  private EventLookupFacility eventLookupFacility;
  private SleeEndpoint endpoint;
    
  /**
   * Holds receivers while their thread runs. A copy-on-write list lets raStopping and raInactive
   * iterate while receiver threads remove themselves through deadConnection. A new list is made on
   * each raActive whose listener binds.
   */
  private CopyOnWriteArrayList<Receiver> connections;
  /**
   * Created on the first raActive and reused by later activations; raUnconfigure drops it so the
   * next activation starts a fresh group named after the entity.
   */
  private ThreadGroup threadGroup;
  /**
   * Null whenever the adaptor is not listening: never activated, failed to bind, or past
   * raInactive. raStopping and raInactive test it to skip their work.
   */
  private Listener listener;

  // ---------------------------- Resource Adaptor lifecycle ---------------------------------
  
  public void setResourceAdaptorContext(ResourceAdaptorContext raContext)
  {
    context = raContext;
    tracer = raContext.getTracer("");
  }
    
  public void unsetResourceAdaptorContext()
  {
    context = null;
  }
  
  public void raVerifyConfiguration(ConfigProperties properties) throws InvalidConfigurationException
  {
    // accept anything
  }

  public void raConfigure(ConfigProperties properties)
  {
    tracer.fine("raConfigure()");
    // The port property must exist and hold an Integer, otherwise this line throws;
    // raVerifyConfiguration accepts anything, so nothing catches a bad value earlier.
    port = ((Integer) properties.getProperty("port").getValue()).intValue();
    tracer.fine(" port=" + port);
    // Cached for sendEvents and activity handling, which run on listener and receiver threads and
    // do not go through context.
    entityName = context.getEntityName();
    eventLookupFacility = context.getEventLookupFacility();
    endpoint = context.getSleeEndpoint();
  }
  
  public void raUnconfigure()
  {
    tracer.fine("raUnconfigure()");
    // a new thread group is created in raActive
    threadGroup = null;
  }
  
  public void raConfigurationUpdate(ConfigProperties properties)
  {
    tracer.fine("raConfigurationUpdate()");
    // Only the stored port changes; a listener already bound keeps its socket until the adaptor is
    // deactivated and activated again.
    port = ((Integer) properties.getProperty("port").getValue()).intValue();
    tracer.fine(" port=" + port);
  }

  public synchronized void raActive()
  {
    tracer.fine("raActive()");
    
    /* Listen on a new port */
    if (threadGroup == null) threadGroup = new ThreadGroup("J2EEConnectorRA:" + entityName);
    try {
      // Binding happens in the Listener constructor, so a port already in use throws here and
      // leaves listener null, which makes raStopping and raInactive return early.
      listener = new Listener(port);
      // The list must exist before the listener thread starts, because each accepted socket is
      // added to it in newConnection.
      connections = new CopyOnWriteArrayList<Receiver>();
      new Thread(threadGroup, listener, "J2EE-RA Listener/" + port).start();
      tracer.info("Started connection listener on port " + port);
    }
    catch (Exception e) {
      tracer.warning("Failed to initialise listener thread", e);
      listener = null;
    }
  }

  /**
   * Only signals the threads; closing their sockets unblocks accept and reads, and waiting for the
   * threads to end is left to raInactive.
   */
  public synchronized void raStopping()
  {
    tracer.fine("raStopping()");
    if (listener == null) return; // not previously "active"
    
    /* Stop listener */
    listener.requestStop();
    
    /* Stop receivers */
    for (Receiver r : connections) {
      r.requestStop();
    }
  }

  public void raInactive()
  {
    tracer.fine("raInactive()");
    if (listener == null) return; // not previously "active"
    
    /* Ensure any listener threads have finished */
    listener.waitForStop();
    // Receivers that ended on their own have already left the list through deadConnection, so only
    // those still listed are waited on.
    for (Receiver r : connections) {
      r.waitForStop();
    }
    listener = null; // garbage collect
  }
  
  public void eventProcessingSuccessful(ActivityHandle handle,
      FireableEventType eventType, Object event, Address address,
      ReceivableService service, int flags)
  {
  }

  public void eventProcessingFailed(ActivityHandle handle,
      FireableEventType eventType, Object event, Address address,
      ReceivableService service, int flags, FailureReason reason)
  {
    // This warning is the only reaction to a failed event; the event is not fired again.
    tracer.warning("Dropped Connector-submitted event: " + event + ", reason=" + reason);
  }

  public void eventUnreferenced(ActivityHandle handle,
      FireableEventType eventType, Object event, Address address,
      ReceivableService service, int flags)
  {
  }

  public void activityEnded(ActivityHandle handle)
  {
  }

  public void administrativeRemove(ActivityHandle handle)
  {
  }
  
  public Marshaler getMarshaler()
  {
    // A fresh marshaler per call; it holds no state, so instances are interchangeable.
    return new MarshalerImpl();
  }

  public void serviceActive(ReceivableService serviceInfo)
  {
    // do nothing (this RA doesn't have any notion of services)
  }

  public void serviceStopping(ReceivableService serviceInfo)
  {
    // do nothing
  }

  public void serviceInactive(ReceivableService serviceInfo)
  {
    // do nothing
  }

  /**
   * Retrieve or construct an "activity" representing the activity handle here
   * @param handle the activity handle
   * @return the activity object represented by the given handle, in this case
   * just a representation of the handle itself
   */
  public Object getActivity(ActivityHandle handle)
  {
    // A new wrapper is made on each call, but NullActivityImpl compares by handle, so two wrappers
    // for one handle are equal. The handle must be an ExternalActivityHandleImpl or the cast
    // throws.
    return new NullActivityImpl((ExternalActivityHandleImpl) handle);
  }
  
  /**
   * Retrieve the activity handle for the activity representation
   * @param activity the activity object
   * @return the activity handle
   */
  public ActivityHandle getActivityHandle(Object activity)
  {
    try {
      return ((NullActivityImpl) activity).getHandle();
    }
    catch (ClassCastException cce) {
      // Activity objects not made by this adaptor are reported as an IllegalArgumentException
      // rather than the cast failure.
      throw new IllegalArgumentException("Not one of my activities");
    }
  }
  
  public Object getResourceAdaptorInterface(String className)
  {
    return null;
  }
  
  public void queryLiveness(ActivityHandle handle)
  {
    tracer.fine("queryLiveness(" + handle + ")");
  }
  
  /**
   * The given activity is no longer referenced by anything in the SLEE so
   * can be explicitly ended. In this case the NullActivity is ended.
   * @param handle the handle of the activity which is to be ended
   */
  public void activityUnreferenced(ActivityHandle handle)
  {
    if (tracer.isFineEnabled()) tracer.fine("activityUnreferenced(" + handle + "): ending activity");
    try {
      // A handle the endpoint no longer knows is not treated as an error, only traced at fine
      // level.
      endpoint.endActivity(handle);
    }
    catch (UnrecognizedActivityHandleException uahe) {
      if (tracer.isFineEnabled()) tracer.fine("unreferenced activity was unknown");
    }
  }

  // ---------------------------- Main connection logic ----------------------------------------
  
  private synchronized void newConnection(Socket s)
  {
    // Runs on the listener thread for each accepted socket. The Receiver is built before its
    // thread starts, so a failure to open the socket's input stream skips the connection with a
    // warning. Being synchronized, it waits while a batch is being fired in sendEvents.
    try {
      tracer.info("New connection from " + s.getRemoteSocketAddress());
      Receiver r = new Receiver(s);
      new Thread(threadGroup, r, "receiver for " + s.getRemoteSocketAddress()).start();
      // Added after the thread starts; the receiver removes itself again through deadConnection
      // when it ends.
      connections.add(r);
    }
    catch (IOException ioe) {
      tracer.warning("Exception processing new connection", ioe);
    }
  }
  
  private synchronized void deadConnection(Receiver r)
  {
    connections.remove(r);
  }
  
  /**
   * Synchronized, so batches from different connections are fired one whole batch at a time and
   * never interleave.
   */
  private synchronized void sendEvents(EventFireItem[] items)
  {
    tracer.fine("sendEvents(" + items.length + " items)");
    // Each item is handled on its own: any failure below is logged and the loop moves on, so one
    // bad item does not drop the rest of the batch.
    for (EventFireItem item : items) {
      EventTypeID eventType = item.getEventType();
      try {
        FireableEventType fireableEventType = eventLookupFacility.getFireableEventType(eventType);
        ClassLoader cl = fireableEventType.getEventClassLoader();
        // The event is deserialised with the class loader of its event type, so classes deployed
        // with that type can be resolved.
        Object event = item.getEvent(cl, fireableEventType.getEventClassName());
        
        ActivityHandle handle = item.getActivityHandle();
        try {
          tracer.fine("sendEvents(): firing " + event + " on " + item.getActivityHandle());
          endpoint.fireEvent(handle, fireableEventType, event, item.getAddress(), null, 64);
        }
        catch (UnrecognizedActivityHandleException uahe) { // start the activity then refire
          // Example: the first event for a new handle lands here, starts its activity with a
          // NullActivityImpl and is fired again; later events on that handle take the direct path
          // above.
          tracer.fine("activity was unknown, starting it and refiring");
          endpoint.startActivity(handle,getActivity(handle),4);
          endpoint.fireEvent(handle, fireableEventType, event, item.getAddress(), null, 64);
        }
      }
      catch (UnrecognizedEventException uee) {
        tracer.warning("Attempting to fire event of unknown event type: " + eventType);
      }
      catch (IOException ioe) {
        tracer.warning("Failed to deserialise event object for event type: " + eventType, ioe);
      }
      catch (Exception e) {
        tracer.warning("Failed to fire event of event type: " + eventType, e);
      }
    }
  }
  
  private final class Listener implements Runnable
  {
    private final ServerSocket listenSocket;
    Listener(int listenPort) throws IOException
    {
      listenSocket = new ServerSocket();
      // Address reuse must be set before bind to take effect; it lets a restarted adaptor rebind a
      // port whose previous socket is still closing.
      listenSocket.setReuseAddress(true);
      listenSocket.bind(new InetSocketAddress(listenPort));
    }
    public void run()
    {
      try {
        for (;;) {
          // Checked before each accept; requestStop also closes the socket, so a blocked accept
          // throws and the loop comes round to this check.
          if (stopping) break;
          try {
            Socket newSocket = listenSocket.accept();
            ConnectorResourceAdaptor.this.newConnection(newSocket); // dispatch
          }
          catch (IOException e) {
            // An accept failure caused by requestStop closing the socket is expected and not
            // reported.
            if (!stopping) tracer.warning("Error accepting new connection", e);
          }
          catch (SecurityException e) {
            // this will occur if connecting socket is outside a security domain
            tracer.warning("Error accepting new connection", e);
          }
        }
      }
      finally {
        // Runs however the loop ends, so waitForStop is always released; the flag is written and
        // read under this Listener's monitor.
        synchronized (this) {
          stopped = true;
          notify();
        }
      }
    }
    void requestStop()
    {
      stopping = true;
      try {
        listenSocket.close(); // force it to exit if blocked
      }
      catch (IOException e) { }
    }
    synchronized void waitForStop()
    {
      while (!stopped) {
        // Interrupts are swallowed and the wait resumes, so this returns only once run has
        // finished.
        try { wait(); } catch (InterruptedException e) { }
      }
    }
    /**
     * Volatile because requestStop writes it from another thread while run reads it without a
     * lock.
     */
    private volatile boolean stopping = false;
    private boolean stopped = false;
  }
  
  private final class Receiver implements Runnable
  {
    private final Socket receiveSocket;
    private final DataInputStream inStream;
    private final SocketAddress remoteAddress;
    
    Receiver(Socket receiveSocket) throws IOException
    {
      this.receiveSocket = receiveSocket;
      this.inStream = new DataInputStream(receiveSocket.getInputStream());
      this.remoteAddress = receiveSocket.getRemoteSocketAddress();
    }
    
    public void run()
    {
      // Items received but not yet committed; anything left here when the connection ends is never
      // fired.
      ArrayList<EventFireItem> queue = new ArrayList<EventFireItem>(10);
      for (;;) {
        if (stopping) break;
        try {
          // Each record starts with a boolean: false means an EventFireItem follows and is queued,
          // true commits the queue. Example: false, A, false, B, true fires A and B together as
          // one sendEvents batch.
          boolean flag = inStream.readBoolean();
          if (flag) {
            /* Commit received */
            tracer.fine("Receiver: commit");
            sendEvents(queue.toArray(new EventFireItem[queue.size()]));
            // Cleared only after sendEvents returns, and sendEvents logs per-item failures instead
            // of throwing, so the next batch starts empty.
            queue.clear();
          }
          else {
            /* Queue item */
            tracer.fine("Receiver: queue item");
            queue.add(new EventFireItem(inStream));
          }
        }
        catch (EOFException e) {
          // EOF means the peer closed the connection and is reported as info; when requestStop
          // caused it, nothing is reported and the loop exits at its next check.
          if (!stopping) {
            tracer.info("Closed connection from " + remoteAddress);
            stopping = true;
            try { receiveSocket.close(); }
            catch (IOException ioe) { }
          }
        }
        catch (IOException e) {
          // Any other read failure, including a malformed item, ends the connection the same way
          // but with a warning.
          if (!stopping) {
            tracer.warning("IOException on connection from " + remoteAddress, e);
            stopping = true;
            try { receiveSocket.close(); }
            catch (IOException ioe) { }
          }
        }
      }
      // Wakes the waitForStop call made by raInactive; removal from the list follows through
      // deadConnection.
      synchronized (this) {
        stopped = true;
        notify();
      }
      deadConnection(this);
    }
    
    void requestStop()
    {
      stopping = true;
      try {
        receiveSocket.close(); // force it to exit if blocked
      }
      catch (IOException e) { }
    }
    synchronized void waitForStop()
    {
      while (!stopped) {
        try { wait(); } catch (InterruptedException e) { }
      }
    }
    private volatile boolean stopping = false;
    private boolean stopped = false;
  }
  
  private final class MarshalerImpl implements Marshaler
  {
    public int getEstimatedEventSize(FireableEventType eventType, Object event)
    {
      // A fixed guess; the event's actual size is not measured.
      return 1024;
    }
    public int getEstimatedHandleSize(ActivityHandle handle)
    {
      return ExternalActivityHandleImpl.getEstimatedHandleSize();
    }
    public ByteBuffer getEventBuffer(FireableEventType eventType, Object event)
    {
      return null; // not supported 
    }
    public void releaseEventBuffer(FireableEventType eventType, Object event, ByteBuffer buffer)
    { }

    /**
     * Writes the handle in the layout unmarshalHandle reads back; only ExternalActivityHandleImpl
     * handles pass the cast.
     */
    public void marshalHandle(ActivityHandle handle, DataOutput out) throws IOException
    {
      ((ExternalActivityHandleImpl) handle).toStream(out);
    }

    public ActivityHandle unmarshalHandle(DataInput in) throws IOException
    {
      return new ExternalActivityHandleImpl(in);
    }

    public void marshalEvent(FireableEventType eventType, Object event, DataOutput out) throws IOException
    {
      FastSerialize.toStream(event, out);
    }

    public byte[] marshalEvent(Object event, int id) throws IOException
    {
      // The id argument is not used; the event is serialised the standard way.
      return FastSerialize.standardSerialize(event);
    }

    public Object unmarshalEvent(FireableEventType eventType, DataInput in) throws IOException
    {
      // Reads with the event type's class loader so the event's own classes can be resolved.
      return FastSerialize.fromStream(in, eventType.getEventClassLoader());
    }

  }

  /**
   * NullActivity representation of our activity objects.
   */
  private final class NullActivityImpl implements NullActivity
  {
    /**
     * Equality and hashing rest on this handle alone.
     */
    private final ExternalActivityHandleImpl handle;
    NullActivityImpl(ExternalActivityHandleImpl handle)
    {
      this.handle = handle;
    }
    ActivityHandle getHandle()
    {
      return handle;
    }
    public void endActivity()
    {
      if (tracer.isFineEnabled()) tracer.fine(this + ": endActivity()");
      try {
        // Ends the activity through the transacted endpoint call; a handle the endpoint no longer
        // knows is only traced, as it may already have ended.
        endpoint.endActivityTransacted(handle);
      }
      catch (UnrecognizedActivityHandleException uahe) {
        tracer.fine(this + ": endActivity(): unknown activity, already ended?");
      }
    }
    @Override
    public boolean equals(Object o)
    {
      if (o == this) return true;
      if (o == null) return false;
      try {
        // An object of another class fails the cast and counts as unequal.
        return handle.equals(((NullActivityImpl) o).handle);
      }
      catch (ClassCastException cce) {
        return false;
      }
    }
    @Override
    public int hashCode()
    {
      return handle.hashCode();
    }
    @Override
    public String toString()
    {
      return "NullActivity[" + handle + "]";
    }
  }
}
