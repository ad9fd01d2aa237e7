package com.priraro.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers of the platform.
 */
public final class Utils {
  private Utils() {
  }

  /**
   * @return true when both are null or equal.
   */
  public static boolean eq(Object a, Object b) {
    return (a == b) || (null != a && a.equals(b));
  }

  /**
   * Turns a getter, "is" getter or setter name into its property name ("getFirstName" gives
   * "firstName").
   *
   * @return the property name, or null when the name has no such prefix.
   */
  public static String getPropertyFromMethodName(String methodName) {
    if (null == methodName) {
      return null;
    }
    String rest = null;
    if ((methodName.startsWith("get") || methodName.startsWith("set")) && methodName.length() > 3) {
      rest = methodName.substring(3);
    } else if (methodName.startsWith("is") && methodName.length() > 2) {
      rest = methodName.substring(2);
    }
    if (null == rest) {
      return null;
    }
    return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
  }

  /**
   * Reads the stream to its end as UTF-8 text.
   */
  public static String readCompletely(InputStream is) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = is.read(buf)) >= 0) {
      out.write(buf, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  /**
   * @return the values' texts joined by the separator; "" for null.
   */
  public static String join(Collection<?> values, String separator) {
    StringBuilder sb = new StringBuilder();
    if (null != values) {
      for (Object v : values) {
        if (sb.length() > 0) {
          sb.append(separator);
        }
        sb.append(v);
      }
    }
    return sb.toString();
  }

  /**
   * @return the values of a that b holds too, in a's order.
   */
  public static <T> Collection<T> intersection(Collection<T> a, Collection<T> b) {
    List<T> result = new ArrayList<T>();
    for (T v : a) {
      if (b.contains(v)) {
        result.add(v);
      }
    }
    return result;
  }
}
