/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee;

public enum AddressScreening
{
  USER_VERIFIED, NETWORK;

  /**
   * codes here are positions in this enum, not the JAIN SLEE values
   */
  public int toInt()
  {
    return ordinal();
  }

  public static AddressScreening fromInt(int value)
  {
    return values()[value];
  }
}
