package com.priraro.core.api;

/**
 * Called once a service's injection is complete.
 */
public interface PostConstruct {
  void postConstruct();
}
