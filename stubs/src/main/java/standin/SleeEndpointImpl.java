/* Stand-in SLEE host: plays the part of a JAIN SLEE 1.1 container for the project's resource adaptor and profiles. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.slee.Address;
import javax.slee.EventTypeID;
import javax.slee.resource.ActivityHandle;
import javax.slee.resource.FireableEventType;
import javax.slee.resource.ReceivableService;
import javax.slee.resource.SleeEndpoint;
import javax.slee.resource.UnrecognizedActivityHandleException;

/**
 * Keeps the started activities, records and prints each event fired on one of them,
 * and refuses handles that it does not know.
 */
public class SleeEndpointImpl implements SleeEndpoint
{
  public record FiredEvent(ActivityHandle handle, Object activity, EventTypeID eventType, Object event, Address address)
  {
  }

  private final Map<ActivityHandle, Object> activities = new HashMap<ActivityHandle, Object>();
  private final List<FiredEvent> fired = new ArrayList<FiredEvent>();

  /**
   * Ignores the flags; a repeated handle throws IllegalStateException here, where JAIN SLEE throws
   * ActivityAlreadyExistsException.
   */
  public synchronized void startActivity(ActivityHandle handle, Object activity, int flags)
  {
    if (activities.containsKey(handle)) throw new IllegalStateException("Activity already started: " + handle);
    activities.put(handle, activity);
    System.out.println("SLEE: started " + activity);
  }

  /**
   * The service and flags arguments are ignored here, while a JAIN SLEE container acts on both.
   */
  public synchronized void fireEvent(ActivityHandle handle, FireableEventType eventType, Object event, Address address,
                                     ReceivableService service, int flags) throws UnrecognizedActivityHandleException
  {
    Object activity = activities.get(handle);
    if (activity == null) throw new UnrecognizedActivityHandleException("Unknown activity handle: " + handle);
    fired.add(new FiredEvent(handle, activity, eventType.getEventType(), event, address));
    System.out.println("SLEE: fired '" + event + "' of " + eventType.getEventType() + " on " + activity + ", address " + address);
  }

  public void endActivity(ActivityHandle handle) throws UnrecognizedActivityHandleException
  {
    end(handle, "ended");
  }

  /**
   * Ends at once, not on transaction commit as in JAIN SLEE.
   */
  public void endActivityTransacted(ActivityHandle handle) throws UnrecognizedActivityHandleException
  {
    end(handle, "ended (transacted)");
  }

  private synchronized void end(ActivityHandle handle, String how) throws UnrecognizedActivityHandleException
  {
    Object activity = activities.remove(handle);
    if (activity == null) throw new UnrecognizedActivityHandleException("Unknown activity handle: " + handle);
    System.out.println("SLEE: " + how + " " + activity);
  }

  public synchronized List<FiredEvent> getFired()
  {
    return new ArrayList<FiredEvent>(fired);
  }

  public synchronized Set<ActivityHandle> getActivityHandles()
  {
    return new HashSet<ActivityHandle>(activities.keySet());
  }
}
