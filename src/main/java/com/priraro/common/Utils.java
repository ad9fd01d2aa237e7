package com.priraro.common;

import com.priraro.config.common.NamedHandler;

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
   * "firstName"), as {@link NamedHandler#getBeanAttributeName(String, boolean)} does.
   *
   * @return the property name, or null when the name is null or not bean style.
   */
  public static String getPropertyFromMethodName(String methodName) {
    return null == methodName ? null : NamedHandler.getBeanAttributeName(methodName, true);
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
