/* Stand-in SLEE host: plays the part of a JAIN SLEE 1.1 container for the project's resource adaptor and profiles. */
package standin;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.slee.facilities.AlarmFacility;

/**
 * The alarm facility, bound where profiles look it up, in the in-memory JNDI of jndi.properties.
 */
public class AlarmFacilityImpl implements AlarmFacility
{
  public static final String JNDI_NAME = "java:comp/env/slee/facilities/alarm";

  public static AlarmFacilityImpl bind() throws NamingException
  {
    AlarmFacilityImpl alarmFacility = new AlarmFacilityImpl();
    new InitialContext().rebind(JNDI_NAME, alarmFacility);
    return alarmFacility;
  }

  public static void unbind() throws NamingException
  {
    new InitialContext().unbind(JNDI_NAME);
  }
}
