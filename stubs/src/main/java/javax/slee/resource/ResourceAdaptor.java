/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.resource;

public interface ResourceAdaptor
{
  void setResourceAdaptorContext(ResourceAdaptorContext context);

  void raConfigure(ConfigProperties properties);

  void raConfigurationUpdate(ConfigProperties properties);

  void raActive();

  void raStopping();

  void raInactive();

  Object getActivity(ActivityHandle handle);

  ActivityHandle getActivityHandle(Object activity);

  void activityUnreferenced(ActivityHandle handle);

  Marshaler getMarshaler();
}
