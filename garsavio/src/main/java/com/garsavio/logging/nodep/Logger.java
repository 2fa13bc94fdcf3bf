package com.garsavio.logging.nodep;

/**
 *
 * Entry point of the logging system: hands out the logs of a LogFactory. The factory
 * used writes through java.util.logging, so no third party logging library is needed.
 */
public final class Logger
{
  /**
   * The log levels, each with the java.util.logging level it is written at.
   */
  public enum Level
  {
    /**
     * DEBUG is written at FINE; there is no level below it.
     */
    ERROR(java.util.logging.Level.SEVERE),
    WARN(java.util.logging.Level.WARNING),
    INFO(java.util.logging.Level.INFO),
    DEBUG(java.util.logging.Level.FINE);

    private final java.util.logging.Level jdkLevel;

    Level(final java.util.logging.Level jdkLevel)
    {
      this.jdkLevel = jdkLevel;
    }
  }

  /**
   * A named log.
   */
  public interface Log
  {
    boolean isEnabledFor(Level level);
    void log(Level level, String message, Throwable cause);
  }

  /**
   * Fixed for the whole JVM, so every log is backed by java.util.logging.
   */
  private static final LogFactory factory = new JdkLogFactory();

  private Logger()
  {
  }

  /**
   * java.util.logging hands out one logger per name, so logs of the same name share level and
   * handlers.
   */
  public static Log getLog(final String loggerName)
  {
    return factory.getLog(loggerName);
  }

  // Private -------------------------------------------------------------------

  private static final class JdkLogFactory implements LogFactory
  {
    public Log getLog(final String loggerName)
    {
      final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(loggerName);
      return new Log()
      {
        public boolean isEnabledFor(final Level level)
        {
          // Lets callers skip building a message that would be dropped.
          return logger.isLoggable(level.jdkLevel);
        }

        public void log(final Level level, final String message, final Throwable cause)
        {
          logger.log(level.jdkLevel, message, cause);
        }
      };
    }

    /**
     * Joins the names with a dot: ("ra", "connector") gives "connector.ra". That logger is a child
     * of "connector" and follows its level unless its own level is set.
     */
    public Log getContextLog(final String contextName, final String parentName)
    {
      return getLog(parentName + "." + contextName);
    }
  }
}
