/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.facilities;

public enum TraceLevel
{
  SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST;

  public int toInt()
  {
    return ordinal() + 1;
  }
}
