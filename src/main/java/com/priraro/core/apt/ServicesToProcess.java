package com.priraro.core.apt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.annotation.processing.Filer;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

/**
 * Collects the service index during annotation processing and writes it at the end: one resource
 * per file name, one class name a line.
 */
public class ServicesToProcess {
  /**
   * Lists every type annotated {@code @Contract}.
   */
  public static final String CONTRACTS = "META-INF/contracts/com.priraro.inject.Contract";
  /**
   * Followed by a contract name: the services of that contract.
   */
  public static final String SERVICES = "META-INF/services/";
  /**
   * Followed by a contract name: the configured services ({@code @ConfiguredBy}) of that contract.
   */
  public static final String CONFIGURED_SERVICES = "META-INF/configured-services/";

  private static ServicesToProcess instance = new ServicesToProcess();

  /**
   * Resource name to the class names it lists.
   */
  private final Map<String, Set<String>> resources = new TreeMap<>();

  /**
   * @return the collector of the current compilation.
   */
  public static synchronized ServicesToProcess getServicesInstance() {
    return instance;
  }

  /**
   * Starts an empty collector for a new compilation.
   */
  static synchronized ServicesToProcess reset() {
    instance = new ServicesToProcess();
    return instance;
  }

  public synchronized void addContract(String contract) {
    add(CONTRACTS, contract);
  }

  /**
   * Lists a class (binary name) as a service of the contract.
   */
  public synchronized void addTypeForContract(String contract, String type) {
    add(SERVICES + contract, type);
  }

  public synchronized void addConfiguredTypeForContract(String contract, String type) {
    add(CONFIGURED_SERVICES + contract, type);
  }

  private void add(String resource, String type) {
    resources.computeIfAbsent(resource, k -> new TreeSet<>()).add(type);
  }

  /**
   * Writes every resource to the class output, keeping the entries of an earlier build that the keep
   * test accepts.
   */
  synchronized void write(Filer filer, Predicate<String> keep) throws IOException {
    for (Map.Entry<String, Set<String>> e : resources.entrySet()) {
      Set<String> names = new TreeSet<>(e.getValue());
      try {
        FileObject old = filer.getResource(StandardLocation.CLASS_OUTPUT, "", e.getKey());
        try (BufferedReader in = new BufferedReader(old.openReader(true))) {
          for (String line = in.readLine(); null != line; line = in.readLine()) {
            line = line.trim();
            if (!line.isEmpty() && keep.test(line)) {
              names.add(line);
            }
          }
        }
      } catch (IOException | IllegalArgumentException notThere) {
        // No earlier index.
      }
      FileObject file = filer.createResource(StandardLocation.CLASS_OUTPUT, "", e.getKey());
      try (Writer out = file.openWriter()) {
        for (String name : names) {
          out.write(name);
          out.write('\n');
        }
      }
    }
  }
}
