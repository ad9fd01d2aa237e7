package com.priraro.config.common;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.SimpleReferenceWriteable;
import com.priraro.common.api.Reference;
import com.priraro.config.api.ConfiguredBy;
import com.priraro.config.spi.ConfigurationInterceptor;
import com.priraro.config.spi.ConfiguredProviders;
import com.priraro.config.spi.ProviderConfiguration;
import com.priraro.core.NanoServices;
import com.priraro.io.FileSystem;
import com.priraro.io.PhysicalFileType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One instance of a configured service ({@link ConfiguredBy}): the service class with one
 * configuration {@code <name>-<instanceId>}, read from {@code <name>-<instanceId>.cproperties} in the
 * configuration directory.
 */
public class ConfiguredService {
  public static final String EXTENSION = ".cproperties";

  /**
   * Set while the interceptors are created: the configured services are absent then, because they
   * need the interceptors themselves.
   */
  private static final ThreadLocal<Boolean> CREATING_INTERCEPTORS = new ThreadLocal<>();

  private final Class<?> type;
  private final Class<?> beanType;
  private final String name;
  private final String instanceId;
  private final File file;

  ConfiguredService(Class<?> type, Class<?> beanType, String name, String instanceId, File file) {
    this.type = type;
    this.beanType = beanType;
    this.name = name;
    this.instanceId = instanceId;
    this.file = file;
  }

  /**
   * @return one entry for each configured service of the contract and each of its configurations,
   *         except the configurations that a system property {@code <name>-<instanceId>=false} leaves
   *         out.
   */
  public static List<ConfiguredService> find(NanoServices services, String contract, ClassLoader cl) {
    List<ConfiguredService> result = new ArrayList<>();
    // The configuration directory, listed and sorted on the first configured class.
    File dir = null;
    String[] files = null;
    for (String className : Environment.getInstance().getServiceFinder().resolveResources(ServiceFinder.CONFIGURED_SERVICES_PREFIX, contract)) {
      Class<?> type;
      try {
        type = Class.forName(className, false, cl);
      } catch (ClassNotFoundException | LinkageError e) {
        // An index entry whose class is not on the class path is skipped.
        continue;
      }
      ConfiguredBy cb = type.getAnnotation(ConfiguredBy.class);
      if (null == cb) {
        continue;
      }
      String name = ProviderHelper.getInstance().nameOf(cb.value());
      String prefix = name + '-';
      if (null == dir) {
        dir = services.lookupFirst(FileSystem.class).getConfigDirectory()
            .getPhysicalFile(PhysicalFileType.SYSTEM_OVERRIDE);
        files = dir.list();
        if (null != files) {
          Arrays.sort(files);
        }
      }
      if (null == files) {
        continue;
      }
      for (String fileName : files) {
        if (fileName.startsWith(prefix) && fileName.endsWith(EXTENSION)
            && fileName.length() > prefix.length() + EXTENSION.length()) {
          String instanceId = fileName.substring(prefix.length(), fileName.length() - EXTENSION.length());
          if (!"false".equals(System.getProperty(prefix + instanceId))) {
            result.add(new ConfiguredService(type, cb.value(), name, instanceId, new File(dir, fileName)));
          }
        }
      }
    }
    return result;
  }

  public Class<?> getType() {
    return type;
  }

  /**
   * @return the configuration name and instance id, {@code <name>-<instanceId>}.
   */
  public String getName() {
    return name + '-' + instanceId;
  }

  /**
   * @return false while the interceptors are created.
   */
  public boolean isAvailable() {
    return !Boolean.TRUE.equals(CREATING_INTERCEPTORS.get());
  }

  /**
   * Reads the configuration, runs the {@link ConfigurationInterceptor}s in rank order, stores the
   * configuration when an interceptor asks for it and creates the service with the intercepted
   * configuration (constructor injection).
   */
  public Object create(NanoServices services) {
    List<ConfigurationInterceptor> interceptors = new ArrayList<>();
    Boolean creating = CREATING_INTERCEPTORS.get();
    CREATING_INTERCEPTORS.set(true);
    try {
      for (Reference<ConfigurationInterceptor> ref : services.lookup(ConfigurationInterceptor.class)) {
        interceptors.add(ref.get());
      }
    } finally {
      CREATING_INTERCEPTORS.set(creating);
    }

    ConfiguredProviders providers = services.lookupFirst(ConfiguredProviders.class);
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      props.load(in);
    } catch (IOException e) {
      throw new PlatformRuntimeException("Cannot read " + file, e);
    }
    Properties persisted = new Properties();
    persisted.putAll(props);
    SimpleReferenceWriteable<ProviderConfiguration<?>> runtimePcRef = new SimpleReferenceWriteable<>(
        createProviderConfiguration(providers, props));
    SimpleReferenceWriteable<ProviderConfiguration<?>> persistPcRef = new SimpleReferenceWriteable<>(
        createProviderConfiguration(providers, persisted));
    SimpleReferenceWriteable<Boolean> persistCfgRef = new SimpleReferenceWriteable<>(false);
    ConfigurationInterceptor.Chain chain = new Chain(interceptors.iterator());
    chain.proceed(runtimePcRef, persistPcRef, persistCfgRef, chain);

    if (Boolean.TRUE.equals(persistCfgRef.get())) {
      store(persistPcRef.get());
    }
    return construct(services, runtimePcRef.get());
  }

  private ProviderConfiguration<?> createProviderConfiguration(ConfiguredProviders providers, Properties props) {
    ProviderConfiguration<?> pc = providers.createProviderConfiguration(name, instanceId, props, beanType);
    pc.setFileNamePath(file.getPath());
    return pc;
  }

  /**
   * Writes the configuration's attributes over the entries of its file. The file's other entries
   * and its leading comment stay, since an interceptor may have written them meanwhile (the
   * Security settings with their hash and comment).
   */
  private static void store(ProviderConfiguration<?> pc) {
    if (pc.isDefaultConfig()) {
      return;
    }
    Path path = Paths.get(pc.getFileNamePath());
    try {
      List<String> lines = Files.readAllLines(path, StandardCharsets.ISO_8859_1);
      StringBuilder header = new StringBuilder();
      for (int i = 0; i < lines.size() && lines.get(i).startsWith("#"); i++) {
        header.append(lines.get(i)).append(System.lineSeparator());
      }
      Properties props = new Properties();
      props.load(new StringReader(String.join("\n", lines)));
      for (Map.Entry<String, Object> e : pc.getConfiguration().getAttributes().entrySet()) {
        if (null != e.getValue()) {
          props.setProperty(e.getKey(), e.getValue().toString());
        }
      }
      // Properties.store begins with a date line, which the kept header replaces.
      ByteArrayOutputStream entries = new ByteArrayOutputStream();
      props.store(entries, null);
      String text = new String(entries.toByteArray(), StandardCharsets.ISO_8859_1);
      Files.write(path, (header + text.substring(text.indexOf('\n') + 1)).getBytes(StandardCharsets.ISO_8859_1));
    } catch (IOException e) {
      throw new PlatformRuntimeException("Cannot store " + pc.getFileNamePath(), e);
    }
  }

  /**
   * Creates the service with {@link NanoServices#construct(Class, java.util.function.Function)}: a
   * constructor parameter of the config bean type gets the config bean, a {@link ProviderConfiguration}
   * the configuration.
   */
  private Object construct(NanoServices services, ProviderConfiguration<?> pc) {
    return services.construct(type, t -> t.isAssignableFrom(beanType) ? pc.getConfigBean()
        : ProviderConfiguration.class == t ? pc : null);
  }

  /**
   * Runs the interceptors one after the other; each one proceeds with this chain.
   */
  private static class Chain implements ConfigurationInterceptor.Chain {
    private final Iterator<ConfigurationInterceptor> interceptors;

    Chain(Iterator<ConfigurationInterceptor> interceptors) {
      this.interceptors = interceptors;
    }

    @Override
    public void proceed(SimpleReferenceWriteable<ProviderConfiguration<?>> runtimePcRef,
        SimpleReferenceWriteable<ProviderConfiguration<?>> persistPcRef,
        SimpleReferenceWriteable<Boolean> persistCfgRef, ConfigurationInterceptor.Chain chain) {
      if (interceptors.hasNext()) {
        interceptors.next().intercept(runtimePcRef, persistPcRef, persistCfgRef, chain);
      }
    }
  }
}
