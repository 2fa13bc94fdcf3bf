/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee;

public enum AddressPresentation
{
  ALLOWED, RESTRICTED;

  /**
   * codes here are positions in this enum, not the JAIN SLEE values
   */
  public int toInt()
  {
    return ordinal();
  }

  public static AddressPresentation fromInt(int value)
  {
    return values()[value];
  }
}
