package com.priraro.config.common;

/**
 * The process wide environment: the run mode (for example "tool") and the service finder.
 */
public class Environment {
  private static final Environment INSTANCE = new Environment();

  private final ServiceFinder serviceFinder = new ServiceFinder();
  private volatile String mode;

  public static Environment getInstance() {
    return INSTANCE;
  }

  /**
   * Sets the run mode. In mode "tool" the services that need the server runtime are absent.
   */
  public void setMode(String mode) {
    this.mode = mode;
  }

  /**
   * @return the run mode, or null when none was set.
   */
  public String getMode() {
    return mode;
  }

  public ServiceFinder getServiceFinder() {
    return serviceFinder;
  }
}
