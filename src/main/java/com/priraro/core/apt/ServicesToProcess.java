package com.priraro.core.apt;

import com.priraro.config.common.ServiceFinder;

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
 * per file name (the folders are those {@link ServiceFinder} reads), one class name a line.
 */
public class ServicesToProcess {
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
    add(ServiceFinder.CONTRACTS_PREFIX + ServicesAnnotationProcessor.CONTRACT, contract);
  }

  /**
   * Lists a class (binary name) as a service of the contract.
   */
  public synchronized void addTypeForContract(String contract, String type) {
    add(ServiceFinder.SERVICES_PREFIX + contract, type);
  }

  public synchronized void addConfiguredTypeForContract(String contract, String type) {
    add(ServiceFinder.CONFIGURED_SERVICES_PREFIX + contract, type);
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
