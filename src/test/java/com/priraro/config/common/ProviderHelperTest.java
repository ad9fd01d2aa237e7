package com.priraro.config.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProviderHelperTest {
  @Test
  public void noSupportedTargetsIsAnyForTheRuntimeAndEmptyForSchemas() {
    assertNull(NanoProviderHelper.getInstance().supportedTargetsOf("a service"));
    assertTrue(ProviderHelper.getInstance().supportedTargetsOf("a service").isEmpty());
  }

  @Test
  public void replacesKnownSystemPropertiesOnly() {
    System.setProperty("provider.helper.test", "v");
    try {
      assertEquals("a-v-${no.such.name}",
          ProviderHelper.getInstance().performSysEnvPropReplacements("a-${provider.helper.test}-${no.such.name}"));
    } finally {
      System.clearProperty("provider.helper.test");
    }
  }
}
