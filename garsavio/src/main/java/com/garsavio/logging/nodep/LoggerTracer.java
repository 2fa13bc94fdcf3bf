/*
 * Adapts the SLEE Tracer interface onto the Logger.Log obtained for one name, so tracer calls end
 * up in the Logging system. Each one-argument level method passes a null cause to its two-argument
 * form, which calls trace with its level, and trace converts that level through getLogLevel before
 * handing message and cause to the log. The enabled checks use the same conversion with
 * log.isEnabledFor, so a check and a write at one trace level consult the same log level. The log
 * is fetched once in the constructor and shared by every call.
 */
package com.garsavio.logging.nodep;

import javax.slee.facilities.TraceLevel;
import javax.slee.facilities.Tracer;

/**
 *
 * This class wraps the Logger system in a provider-independent mechanism.
 * It wraps around Tracer mechanism using the Logging system. To be provider-independent
 * it does not directly depends on any other third party logging library.
 */
public class LoggerTracer implements Tracer
{
  /**
   * Returned as the tracer name and also used as the key passed to Logger.getLog.
   */
  private final String logName;
  private final Logger.Log log;

  // Constructors ------------------

  /**
   *
   * Constructs a LoggerTracer Object
   *
   * @param logName The name of the logger
   */
  public LoggerTracer(final String logName)
  {
    this.logName = logName;
    this.log     = Logger.getLog(logName);
  }

  // Public --------------------

  public String getTracerName()
  {
    return logName;
  }

  /**
   * No parent tracer is tracked, so callers get null here.
   */
  public String getParentTracerName()
  {
    return null;
  }

  /**
   * No level is stored here; the effective answer for a level comes from isTraceable or the
   * matching enabled check, which ask the log.
   */
  public TraceLevel getTraceLevel()
  {
    return null;
  }

  // SEVERE Level Methods -----------

  public void severe(final String message)
  {
    severe(message,
           null);
  }

  public void severe(final String message,
                     final Throwable cause)
  {
    trace(TraceLevel.SEVERE,
          message,
          cause);
  }

  public boolean isSevereEnabled()
  {
    // Goes through the same conversion as severe(), so the answer is about the log level that
    // severe() actually writes at; the other enabled checks follow the same pattern.
    return log.isEnabledFor(getLogLevel(TraceLevel.SEVERE));
  }

  // WARNING Level Methods-----------

  public void warning(final String message)
  {
    warning(message,
            null);
  }

  public void warning(final String message,
                      final Throwable cause)
  {
    trace(TraceLevel.WARNING,
          message,
          cause);
  }

  public boolean isWarningEnabled()
  {
    return log.isEnabledFor(getLogLevel(TraceLevel.WARNING));
  }

  // INFO Level Methods --------------------------------------------------------------

  public void info(final String message)
  {
    info(message,
         null);
  }

  public void info(final String message,
                   final Throwable cause)
  {
    trace(TraceLevel.INFO,
          message,
          cause);
  }

  public boolean isInfoEnabled()
  {
    return log.isEnabledFor(getLogLevel(TraceLevel.INFO));
  }

  // CONFIG Level Methods -----------------------------------------------------------

  public void config(final String message)
  {
    config(message,
           null);
  }

  public void config(final String message,
                     final Throwable cause)
  {
    trace(TraceLevel.CONFIG,
          message,
          cause);
  }

  public boolean isConfigEnabled()
  {
    return log.isEnabledFor(getLogLevel(TraceLevel.CONFIG));
  }

  // FINE Level Methods -----------------------------------------------------------

  public void fine(final String msg)
  {
    fine(msg,
         null);
  }

  public void fine(final String msg,
                   final Throwable t)
  {
    trace(TraceLevel.FINE,
          msg,
          t);
  }

  public boolean isFineEnabled()
  {
    return log.isEnabledFor(getLogLevel(TraceLevel.FINE));
  }

  // FINER Level Methods -----------------------------------------------------------

  public void finer(final String message)
  {
    finer(message,
          null);
  }

  public void finer(final String message,
                    final Throwable cause)
  {
    trace(TraceLevel.FINER,
          message,
          cause);
  }

  public boolean isFinerEnabled()
  {
    return log.isEnabledFor(getLogLevel(TraceLevel.FINER));
  }

  // FINEST Level Methods -----------------------------------------------------------

  public void finest(final String message)
  {
    finest(message,
           null);
  }

  public void finest(final String message,
                     final Throwable cause)
  {
    trace(TraceLevel.FINEST,
          message,
          cause);
  }

  public boolean isFinestEnabled()
  {
    return log.isEnabledFor(getLogLevel(TraceLevel.FINEST));
  }

  // Generic Methods -------------------------------------------------------------

  public boolean isTraceable(final TraceLevel traceLevel)
  {
    return log.isEnabledFor(getLogLevel(traceLevel));
  }

  /**
   * Shorthand for the three-argument form with no cause; every level method funnels into that
   * form.
   */
  public void trace(final TraceLevel traceLevel, final String message)
  {
    trace(traceLevel, message, null);
  }

  public void trace(final TraceLevel traceLevel,
                    final String message,
                    final Throwable cause)
  {
    // A null cause, as passed by every one-argument method, is handed on to the log unchanged.
    log.log(getLogLevel(traceLevel),
            message,
            cause);
  }

  // Private -------------------------------------------------------------------

  private Logger.Level getLogLevel(final TraceLevel traceLevel)
  {
    // Folds the seven trace values into four log levels: 1 gives ERROR, 2 gives WARN, 3 and 4 both
    // give INFO, and 5 through 7 all give DEBUG. Trace levels sharing a bucket cannot be told
    // apart by the log, so their enabled checks answer alike and their messages land at one level.
    switch (traceLevel.toInt())
    {
      case 1:
        return Logger.Level.ERROR;
      case 2:
        return Logger.Level.WARN;
      case 3:
      case 4:
        return Logger.Level.INFO;
      case 5:
      case 6:
      case 7:
        return Logger.Level.DEBUG;
    }

    // Any value outside 1 to 7 falls through here, and that null is then passed to the log as the
    // level.
    return null;
  }
}
