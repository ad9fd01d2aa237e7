package com.priraro.config.common;

import com.priraro.common.PlatformRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the service index: class-name lists stored as class path resources, one name a line.
 */
public class ServiceFinder {
  /**
   * The prefix used when none is given. Followed by a contract name: the services of that contract.
   */
  public static final String SERVICES_PREFIX = "META-INF/services/";
  /**
   * Followed by the name of the {@code @Contract} annotation: every type annotated with it.
   */
  public static final String CONTRACTS_PREFIX = "META-INF/contracts/";
  /**
   * Followed by a contract name: the configured services ({@code @ConfiguredBy}) of that contract.
   */
  public static final String CONFIGURED_SERVICES_PREFIX = "META-INF/configured-services/";

  /**
   * @param prefix the resource folder (ending with '/'), or null for {@link #SERVICES_PREFIX}.
   * @param name the resource name, usually a contract class name.
   * @return the class names listed by every such resource on the class path, without repeats.
   */
  public Collection<String> resolveResources(String prefix, String name) {
    Set<String> result = new LinkedHashSet<>();
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (null == cl) {
      cl = ServiceFinder.class.getClassLoader();
    }
    try {
      Enumeration<URL> urls = cl.getResources((null == prefix ? SERVICES_PREFIX : prefix) + name);
      while (urls.hasMoreElements()) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(urls.nextElement().openStream(),
            StandardCharsets.UTF_8))) {
          for (String line = in.readLine(); null != line; line = in.readLine()) {
            int hash = line.indexOf('#');
            line = (hash < 0 ? line : line.substring(0, hash)).trim();
            if (!line.isEmpty()) {
              result.add(line);
            }
          }
        }
      }
    } catch (IOException e) {
      throw new PlatformRuntimeException(e);
    }
    return result;
  }
}
