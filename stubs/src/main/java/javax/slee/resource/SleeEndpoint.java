/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.resource;

import javax.slee.Address;

public interface SleeEndpoint
{
  void startActivity(ActivityHandle handle, Object activity, int flags);

  void fireEvent(ActivityHandle handle, FireableEventType eventType, Object event, Address address,
                 ReceivableService service, int flags) throws UnrecognizedActivityHandleException;

  void endActivity(ActivityHandle handle) throws UnrecognizedActivityHandleException;

  void endActivityTransacted(ActivityHandle handle) throws UnrecognizedActivityHandleException;
}
