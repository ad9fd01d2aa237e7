package com.priraro.sysprop;

/**
 * Reads system properties.
 */
public class SysProp {

  /**
   * @return the value of the system property, or the default when it is not set
   */
  public static String get(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  /**
   * @return the default when the system property is not set, else true unless its value is
   *         "false" (in any case)
   */
  public static boolean isSet(String name, boolean defaultValue) {
    String value = System.getProperty(name);
    if (null == value) {
      return defaultValue;
    }
    return !"false".equalsIgnoreCase(value.trim());
  }
}
