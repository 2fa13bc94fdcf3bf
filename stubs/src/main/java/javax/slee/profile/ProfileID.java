/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.profile;

import java.io.Serializable;
import java.util.Objects;

public class ProfileID implements Serializable
{
  private final String profileTableName;
  private final String profileName;

  /**
   * Unlike JAIN SLEE, which throws NullPointerException for a null argument, this stub accepts
   * nulls.
   */
  public ProfileID(String profileTableName, String profileName)
  {
    this.profileTableName = profileTableName;
    this.profileName = profileName;
  }

  public String getProfileTableName()
  {
    return profileTableName;
  }

  public String getProfileName()
  {
    return profileName;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof ProfileID)) return false;
    ProfileID other = (ProfileID) o;
    return profileTableName.equals(other.profileTableName) && profileName.equals(other.profileName);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(profileTableName, profileName);
  }
}
