/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.profile;

import javax.slee.CreateException;

public interface Profile
{
  void setProfileContext(ProfileContext context);

  void unsetProfileContext();

  void profileInitialize();

  void profilePostCreate() throws CreateException;

  void profileActivate();

  void profilePassivate();

  void profileLoad();

  void profileStore();

  void profileRemove();

  void profileVerify() throws ProfileVerificationException;
}
