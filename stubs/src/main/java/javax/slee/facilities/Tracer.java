/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee.facilities;

public interface Tracer
{
  void warning(String message);

  void warning(String message, Throwable cause);

  void info(String message);

  void fine(String message);

  boolean isFineEnabled();

  void finest(String message);
}
