/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.connection;

import javax.resource.ResourceException;
import javax.slee.Address;
import javax.slee.EventTypeID;

public interface SleeConnection
{
  ExternalActivityHandle createActivityHandle() throws ResourceException;

  EventTypeID getEventTypeID(String name, String vendor, String version) throws ResourceException;

  void fireEvent(Object event, EventTypeID eventType, ExternalActivityHandle handle, Address address)
      throws ResourceException;

  void close() throws ResourceException;
}
