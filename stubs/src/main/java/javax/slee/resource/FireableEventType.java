/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.resource;

import javax.slee.EventTypeID;

public interface FireableEventType
{
  EventTypeID getEventType();

  String getEventClassName();

  ClassLoader getEventClassLoader();
}
