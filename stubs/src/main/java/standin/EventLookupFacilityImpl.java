/* Stand-in SLEE host: plays the part of a JAIN SLEE 1.1 container for the project's resource adaptor and profiles. */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.slee.EventTypeID;
import javax.slee.UnrecognizedEventException;
import javax.slee.facilities.EventLookupFacility;
import javax.slee.resource.FireableEventType;

/**
 * Knows the event types registered with it, each with its event class and class loader, and refuses any other.
 */
public class EventLookupFacilityImpl implements EventLookupFacility
{
  private final Map<EventTypeID, FireableEventType> eventTypes = new ConcurrentHashMap<EventTypeID, FireableEventType>();
  private final AtomicInteger refused = new AtomicInteger();

  public FireableEventType register(final EventTypeID eventType, final String eventClassName, final ClassLoader eventClassLoader)
  {
    FireableEventType fireable = new FireableEventType()
    {
      public EventTypeID getEventType()
      {
        return eventType;
      }

      public String getEventClassName()
      {
        return eventClassName;
      }

      public ClassLoader getEventClassLoader()
      {
        return eventClassLoader;
      }
    };
    eventTypes.put(eventType, fireable);
    return fireable;
  }

  public FireableEventType getFireableEventType(EventTypeID eventType) throws UnrecognizedEventException
  {
    FireableEventType fireable = eventTypes.get(eventType);
    if (fireable == null) {
      refused.incrementAndGet();
      throw new UnrecognizedEventException("Unknown event type: " + eventType);
    }
    return fireable;
  }

  /** How many look-ups were refused so far. */
  public int getRefusedCount()
  {
    return refused.get();
  }
}
