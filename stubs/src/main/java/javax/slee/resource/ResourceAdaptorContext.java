/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.resource;

import javax.slee.facilities.EventLookupFacility;
import javax.slee.facilities.Tracer;

public interface ResourceAdaptorContext
{
  String getEntityName();

  Tracer getTracer(String tracerName);

  EventLookupFacility getEventLookupFacility();

  SleeEndpoint getSleeEndpoint();
}
