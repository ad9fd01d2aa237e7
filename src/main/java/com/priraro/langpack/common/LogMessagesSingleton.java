/*
 * Builds two LogMessages implementations once, when the class loads, and hands them out. Both come
 * from PlatformLogMessages.get, because PlatformResources delegates to it.
 */
package com.priraro.langpack.common;

import com.priraro.i18n.PlatformLogMessages;
import com.priraro.i18n.PlatformResources;

/**
 * Holds the langpack log messages and resources.
 */
public final class LogMessagesSingleton {
  private static final LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
  private static final LogMessages RESOURCES = PlatformResources.get(LogMessages.class);

  private LogMessagesSingleton() {
  }

  public static LogMessages get() {
    return LOG;
  }

  public static LogMessages getResources() {
    return RESOURCES;
  }
}
