package com.priraro.config.common;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Named;

/**
 * Names of methods and bean attributes.
 */
public class NamedHandler {
  private NamedHandler() {
  }

  /**
   * @return the method's {@link Named} value, else the method name.
   */
  public static String nameOf(Method m) {
    Named named = m.getAnnotation(Named.class);
    return null != named && !named.value().isEmpty() ? named.value() : m.getName();
  }

  /**
   * @param name a method name such as "getItems", "isActive" or "setItems".
   * @param decapitalize whether the attribute name starts lower case ("items") or not ("Items").
   * @return the bean attribute name, or null when the name is not bean style.
   */
  public static String getBeanAttributeName(String name, boolean decapitalize) {
    for (String prefix : new String[] { "get", "set", "is" }) {
      if (name.length() > prefix.length() && name.startsWith(prefix)
          && Character.isUpperCase(name.charAt(prefix.length()))) {
        String attr = name.substring(prefix.length());
        return decapitalize ? Character.toLowerCase(attr.charAt(0)) + attr.substring(1) : attr;
      }
    }
    return null;
  }

  /**
   * @return the spellings an attribute name may take: as given, with a lower and an upper case
   * first letter, and the attribute name of a bean-style method name.
   */
  public static Set<String> extractPossibleNames(String name) {
    Set<String> result = new LinkedHashSet<>();
    result.add(name);
    if (!name.isEmpty()) {
      result.add(Character.toLowerCase(name.charAt(0)) + name.substring(1));
      result.add(Character.toUpperCase(name.charAt(0)) + name.substring(1));
      String attr = getBeanAttributeName(name, true);
      if (null != attr) {
        result.add(attr);
      }
    }
    return result;
  }
}
