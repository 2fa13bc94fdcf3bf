/*
 * Checks how LoggerTracer maps SLEE trace levels onto a java.util.logging logger of the same name.
 * Records are collected through a handler attached before each test and removed after it. The
 * first test expects config to be written at INFO and finer and finest at FINE, with messages and
 * the thrown cause passed through unchanged. The second shows that the isXxxEnabled and
 * isTraceable answers, and whether anything is written at all, follow the level set on the logger.
 */
package com.garsavio.logging.nodep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.slee.facilities.TraceLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoggerTracerTest
{
  private final List<LogRecord> records = new ArrayList<LogRecord>();
  private final java.util.logging.Logger jdkLogger = java.util.logging.Logger.getLogger("test.tracer");
  private final Handler handler = new Handler()
  {
    public void publish(LogRecord record)
    {
      records.add(record);
    }
    public void flush()
    {
    }
    public void close()
    {
    }
  };
  private final LoggerTracer tracer = new LoggerTracer("test.tracer");

  @BeforeEach
  void capture()
  {
    jdkLogger.addHandler(handler);
    // Records go only to the capturing handler, not to the console through the parent loggers.
    jdkLogger.setUseParentHandlers(false);
  }

  @AfterEach
  void release()
  {
    jdkLogger.removeHandler(handler);
  }

  @Test
  void eachTraceLevelIsWrittenAtItsMappedLevel()
  {
    // ALL so even the traces mapped to FINE pass the logger's level and are recorded.
    jdkLogger.setLevel(Level.ALL);
    Throwable cause = new Exception("cause");
    tracer.severe("severe");
    tracer.warning("warning");
    tracer.info("info");
    tracer.config("config");
    tracer.fine("fine");
    tracer.finer("finer");
    tracer.finest("finest", cause);

    List<Level> levels = new ArrayList<Level>();
    List<String> messages = new ArrayList<String>();
    for (LogRecord record : records) {
      levels.add(record.getLevel());
      messages.add(record.getMessage());
    }
    // Seven calls give seven records, in call order: config lands on INFO beside info, and fine,
    // finer and finest all land on FINE.
    assertEquals(Arrays.asList(Level.SEVERE, Level.WARNING, Level.INFO, Level.INFO, Level.FINE, Level.FINE, Level.FINE), levels);
    assertEquals(Arrays.asList("severe", "warning", "info", "config", "fine", "finer", "finest"), messages);
    // Record 6 is the finest call, the only one given a cause, and the cause must be the same
    // object.
    assertSame(cause, records.get(6).getThrown());
  }

  @Test
  void enabledAnswersFollowTheLoggersLevel()
  {
    // At INFO, config counts as enabled because it maps to INFO, while fine, finer and finest map
    // to FINE and are not.
    jdkLogger.setLevel(Level.INFO);
    assertTrue(tracer.isSevereEnabled() && tracer.isWarningEnabled() && tracer.isInfoEnabled() && tracer.isConfigEnabled());
    assertFalse(tracer.isFineEnabled() || tracer.isFinerEnabled() || tracer.isFinestEnabled());

    jdkLogger.setLevel(Level.WARNING);
    assertTrue(tracer.isTraceable(TraceLevel.WARNING));
    assertFalse(tracer.isTraceable(TraceLevel.INFO));
    // A trace below the logger's level publishes nothing, so no record reaches the handler.
    tracer.info("dropped");
    assertTrue(records.isEmpty());
  }
}
