/* Stand-in SLEE host: plays the part of a JAIN SLEE 1.1 container for the project's resource adaptor and profiles. */
package standin;

import java.util.function.Function;

import javax.slee.facilities.EventLookupFacility;
import javax.slee.facilities.Tracer;
import javax.slee.resource.ResourceAdaptorContext;
import javax.slee.resource.SleeEndpoint;

/**
 * The context of one resource adaptor entity. Tracers come from the tracer source handed in.
 */
public class ResourceAdaptorContextImpl implements ResourceAdaptorContext
{
  private final String entityName;
  private final Function<String, Tracer> tracers;
  private final EventLookupFacility eventLookupFacility;
  private final SleeEndpoint endpoint;

  public ResourceAdaptorContextImpl(String entityName, Function<String, Tracer> tracers,
                                    EventLookupFacility eventLookupFacility, SleeEndpoint endpoint)
  {
    this.entityName = entityName;
    this.tracers = tracers;
    this.eventLookupFacility = eventLookupFacility;
    this.endpoint = endpoint;
  }

  public String getEntityName()
  {
    return entityName;
  }

  public Tracer getTracer(String tracerName)
  {
    return tracers.apply(tracerName);
  }

  public EventLookupFacility getEventLookupFacility()
  {
    return eventLookupFacility;
  }

  public SleeEndpoint getSleeEndpoint()
  {
    return endpoint;
  }
}
