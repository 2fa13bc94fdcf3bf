/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.facilities;

import javax.slee.EventTypeID;
import javax.slee.UnrecognizedEventException;
import javax.slee.resource.FireableEventType;

public interface EventLookupFacility
{
  FireableEventType getFireableEventType(EventTypeID eventType) throws UnrecognizedEventException;
}
