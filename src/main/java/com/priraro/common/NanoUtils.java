package com.priraro.common;

import java.io.File;

/**
 * Small static helpers.
 */
public final class NanoUtils {
  private NanoUtils() {
  }

  public static boolean isStringNotEmpty(String s) {
    return PicoUtils.isStringNotEmpty(s);
  }

  /**
   * Joins path parts with the file separator.
   */
  public static String combinePaths(String... parts) {
    File f = null;
    for (String part : parts) {
      f = (null == f) ? new File(part) : new File(f, part);
    }
    return (null == f) ? "" : f.getPath();
  }
}
