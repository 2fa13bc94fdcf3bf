/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.resource;

import java.util.HashMap;
import java.util.Map;

public class ConfigProperties
{
  private final Map<String, Property> properties = new HashMap<String, Property>();

  public void addProperty(Property property)
  {
    properties.put(property.getName(), property);
  }

  public Property getProperty(String name)
  {
    return properties.get(name);
  }

  public static class Property
  {
    private final String name;
    private final Object value;

    public Property(String name, Object value)
    {
      this.name = name;
      this.value = value;
    }

    public String getName()
    {
      return name;
    }

    public Object getValue()
    {
      return value;
    }
  }
}
