/*
 * Checks that the proxies from PlatformLogMessages.get and PlatformResources.get turn annotated
 * interface methods into text. A log method prefixes its code, formats its message and logs at its
 * severity with the thrown argument. A resource method returns the formatted string.
 */
package com.priraro.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

public class PlatformLogMessagesTest {

  @LogBundle
  public interface Bundle {
    @Code(7) @Severity(Level.WARNING) @Message("Cannot read {0} at line {1}")
    void cannotRead(String file, int line, @Thrown Exception error);

    @Code(8) @Severity(Level.SEVERE) @Message("Failed") @Thrown
    void failed(Throwable error);

    @Resource("Usage: {0} lang=X")
    String usage(String command);
  }

  private final List<LogRecord> records = new ArrayList<LogRecord>();

  /**
   * Stops the bundle-named logger from passing records to parent handlers, so nothing reaches the
   * console. It then adds a handler that appends each published record to records, which the first
   * test reads by index.
   */
  private Logger capture() {
    Logger logger = Logger.getLogger(Bundle.class.getName());
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      @Override public void publish(LogRecord record) { records.add(record); }
      @Override public void flush() { }
      @Override public void close() { }
    });
    return logger;
  }

  @Test
  public void logMethodLogsFormattedTextAtItsLevelWithItsThrowable() {
    capture();
    Exception error = new IllegalStateException("x");
    Throwable other = new Error("y");
    PlatformLogMessages.get(Bundle.class).cannotRead("a.txt", 3, error);
    PlatformLogMessages.get(Bundle.class).failed(other);
    assertEquals(2, records.size());
    assertEquals(java.util.logging.Level.WARNING, records.get(0).getLevel());
    // Code 7 is prefixed as "7: ", then {0} takes "a.txt" and {1} takes 3.
    assertEquals("7: Cannot read a.txt at line 3", records.get(0).getMessage());
    assertSame(error, records.get(0).getThrown());
    assertEquals(java.util.logging.Level.SEVERE, records.get(1).getLevel());
    assertSame(other, records.get(1).getThrown());
  }

  @Test
  public void resourceMethodReturnsFormattedText() {
    assertEquals("Usage: gen lang=X", PlatformResources.get(Bundle.class).usage("gen"));
  }
}
