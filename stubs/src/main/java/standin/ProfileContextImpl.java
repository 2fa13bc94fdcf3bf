/* Stand-in SLEE host: plays the part of a JAIN SLEE 1.1 container for the project's resource adaptor and profiles. */
package standin;

import java.util.function.Function;

import javax.slee.facilities.Tracer;
import javax.slee.profile.ProfileContext;
import javax.slee.profile.ProfileLocalObject;

/**
 * The context of one profile object. Tracers come from the tracer source handed in.
 */
public class ProfileContextImpl implements ProfileContext
{
  private final Function<String, Tracer> tracers;
  private final ProfileLocalObject profileLocalObject = new ProfileLocalObject()
  {
  };

  public ProfileContextImpl(Function<String, Tracer> tracers)
  {
    this.tracers = tracers;
  }

  public Tracer getTracer(String tracerName)
  {
    return tracers.apply(tracerName);
  }

  public ProfileLocalObject getProfileLocalObject()
  {
    return profileLocalObject;
  }
}
