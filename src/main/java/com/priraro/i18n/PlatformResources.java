package com.priraro.i18n;

/**
 * Gives implementations of resource interfaces whose {@link Resource} methods return their
 * formatted text.
 */
public final class PlatformResources {
  private PlatformResources() {
  }

  public static <T> T get(Class<T> bundle) {
    return PlatformLogMessages.get(bundle);
  }
}
