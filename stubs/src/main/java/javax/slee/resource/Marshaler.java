/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.resource;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Marshaler
{
  void marshalHandle(ActivityHandle handle, DataOutput out) throws IOException;

  ActivityHandle unmarshalHandle(DataInput in) throws IOException;

  void marshalEvent(FireableEventType eventType, Object event, DataOutput out) throws IOException;

  Object unmarshalEvent(FireableEventType eventType, DataInput in) throws IOException;
}
