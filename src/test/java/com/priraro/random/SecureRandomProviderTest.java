/*
 * Checks that a new service registry injects a singleton's SecureRandom and Random fields with the
 * very generator SecureRandomProvider returns from get.
 */
package com.priraro.random;

import static org.junit.Assert.assertSame;

import com.priraro.core.NanoServices;

import java.security.SecureRandom;
import java.util.Random;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.junit.Test;

/**
 * The provider serves its generator for its external contracts.
 */
public class SecureRandomProviderTest {
  /**
   * A singleton whose two fields are filled by field injection when the registry creates it.
   */
  @Singleton
  public static class Dice {
    @Inject SecureRandom secure;
    @Inject Random plain;
  }

  @Test
  public void injectsTheProvidersGenerator() {
    // An anonymous subclass, built as a separate registry instead of using getGlobalInstance().
    NanoServices services = new NanoServices(null) {
    };
    Dice dice = services.lookupFirst(Dice.class);
    // get is cast to SecureRandom; assertSame then requires the same object in both fields.
    SecureRandom generator = (SecureRandom) services.lookupFirst(SecureRandomProvider.class).get();
    assertSame(generator, dice.secure);
    assertSame(generator, dice.plain);
  }
}
