/*
 * Replaces every handler of the root logger with one that writes to System.out and flushes after
 * each record, so log lines interleave in order with println output. The level is set on both the
 * handler and the named logger. With the format below, a FINE record "profileStore" from logger
 * profile prints as "FINE profile: profileStore".
 */
package com.garsavio.example;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Sends the log records of the examples to standard output, one line each, in order with what they print.
 */
final class ExampleLogging {
    private ExampleLogging() {
    }

    static void toStandardOutput(String loggerName, Level level) {
        // Set before the SimpleFormatter below is created, since the formatter takes its format
        // from this property.
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%6$s%n");
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        Handler handler = new StreamHandler(System.out, new SimpleFormatter()) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        handler.setLevel(level);
        root.addHandler(handler);
        Logger.getLogger(loggerName).setLevel(level);
    }
}
