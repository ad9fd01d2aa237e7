/*
 * Checks that a ${name} placeholder naming a set system property is replaced while an unknown one
 * is left as written; the property is cleared in finally so other tests never see it.
 */
package com.priraro.config.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProviderHelperTest {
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
