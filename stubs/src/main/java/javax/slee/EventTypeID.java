/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee;

import java.io.Serializable;
import java.util.Objects;

public final class EventTypeID implements Serializable
{
  private final String name;
  private final String vendor;
  private final String version;

  /**
   * Unlike JAIN SLEE, which throws NullPointerException for any null argument, this stub accepts
   * nulls.
   */
  public EventTypeID(String name, String vendor, String version)
  {
    this.name = name;
    this.vendor = vendor;
    this.version = version;
  }

  public String getName()
  {
    return name;
  }

  public String getVendor()
  {
    return vendor;
  }

  public String getVersion()
  {
    return version;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof EventTypeID)) return false;
    EventTypeID other = (EventTypeID) o;
    return name.equals(other.name) && vendor.equals(other.vendor) && version.equals(other.version);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, vendor, version);
  }

  @Override
  public String toString()
  {
    return "EventTypeID[name=" + name + ",vendor=" + vendor + ",version=" + version + "]";
  }
}
