package com.priraro.common;

import java.util.regex.Pattern;

/**
 * Small static string helpers.
 */
public final class PicoUtils {
  private PicoUtils() {
  }

  public static boolean isStringNotEmpty(String s) {
    return null != s && !s.isEmpty();
  }

  public static boolean eq(Object a, Object b) {
    return Utils.eq(a, b);
  }

  /**
   * Splits on each occurrence of the literal separator, keeping empty parts.
   */
  public static String[] simpleSplit(String str, String separator) {
    return str.split(Pattern.quote(separator), -1);
  }
}
