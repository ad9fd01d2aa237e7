/*
 * Tests the service runtime's injection rules over small services defined here: lookup by name and
 * alias, ranking, exact-class injection, lazy references, optional and missing dependencies,
 * cycles, removal by system property and register. A last test checks the usage output of a
 * command runner. Most tests start a fresh NanoServices, but the Lazy counter is static, so it is
 * compared with its value before the test.
 */
package com.priraro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.Reference;
import com.priraro.core.api.PostConstruct;
import com.priraro.core.api.Services;
import com.priraro.inject.Contract;
import com.priraro.inject.NamedAlias;
import com.priraro.inject.Optional;
import com.priraro.inject.ServiceRank;
import com.priraro.langpack.common.LangPackGeneratorRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.junit.Test;

/**
 * The runtime's rules, over the services below (indexed by the build's processing step).
 */
public class NanoServicesTest {
  @Contract
  public interface Greeter {
  }

  /**
   * Named "en" with rank 9, the highest rank among the greeters.
   */
  @Singleton @Named("en") @ServiceRank(9)
  public static class English implements Greeter {
  }

  /**
   * "" is among its aliases, so it serves unqualified lookups.
   */
  @Singleton @NamedAlias({"fr", ""})
  public static class French implements Greeter {
  }

  /**
   * Rank 0, so it comes last.
   */
  @Singleton @NamedAlias("quiet") @ServiceRank(0)
  public static class Quiet implements Greeter {
  }

  @Contract
  public interface Checker {
  }

  @Singleton
  public static class Validator implements Checker {
  }

  /**
   * Ranks above Validator, so a lookup by the Checker contract returns it, while a field typed
   * Validator gets Validator itself.
   */
  @Singleton @ServiceRank(5)
  public static class StrictValidator extends Validator {
  }

  /**
   * Nothing implements it, so injecting it fails unless the field is optional.
   */
  @Contract
  public interface Missing {
  }

  @Singleton
  public static class Lazy {
    /**
     * Static count of instances, read by referenceIsLazy.
     */
    static int created;

    public Lazy() {
      created++;
    }
  }

  @Singleton
  public static class Left implements PostConstruct {
    @Inject Right right;
    boolean injectedBeforePostConstruct;

    @Override
    public void postConstruct() {
      // True only if the cyclic field was set before postConstruct ran.
      injectedBeforePostConstruct = null != right;
    }
  }

  @Singleton
  public static class Right {
    @Inject Left left;
  }

  static class Client {
    /**
     * The first alias "xx" matches nothing, yet the field still resolves to French through "fr".
     */
    @Inject @NamedAlias({"xx", "fr"}) Greeter fr;
    @Inject @Named("en") Greeter en;
    @Inject Greeter unqualified;
    /**
     * Expected in the order English, French, Quiet.
     */
    @Inject List<Reference<Greeter>> all;
    @Inject Validator validator;
    @Inject Reference<Lazy> lazy;
    @Inject @Optional Missing missing;
    /**
     * A Provider of Services resolves to the runtime itself.
     */
    @Inject Provider<Services> services;
  }

  static class Strict {
    /**
     * Not optional, so injecting Strict must fail.
     */
    @Inject Missing missing;
  }

  private static List<Class<?>> typesOf(List<? extends Reference<?>> refs) {
    List<Class<?>> result = new ArrayList<>();
    for (Reference<?> ref : refs) {
      result.add(ref.getType());
    }
    return result;
  }

  @Test
  public void injectsByNamesRankAndExactClass() {
    NanoServices services = new NanoServices(null);
    Client c = services.inject(null, null, Client.class);
    assertTrue(c.fr instanceof French);
    assertTrue(c.en instanceof English);
    // "" prefers a service with no name or "" among its names over a better-ranked named one.
    assertTrue(c.unqualified instanceof French);
    // English (rank 9) comes first and Quiet (rank 0) last.
    assertEquals(Arrays.asList(English.class, French.class, Quiet.class), typesOf(c.all));
    assertSame(Validator.class, c.validator.getClass());
    // A contract lookup picks StrictValidator (rank 5) over Validator.
    assertSame(StrictValidator.class, services.lookupFirst(Checker.class).getClass());
    assertNull(c.missing);
    assertSame(services, c.services.get());
    // lookupFirst by name returns the same singleton that was injected into the field.
    assertSame(c.en, services.lookupFirst(Greeter.class, null, "en"));
  }

  @Test
  public void referenceIsLazy() {
    NanoServices services = new NanoServices(null);
    int before = Lazy.created;
    Client c = services.inject(null, null, Client.class);
    // Injecting a Reference does not create a Lazy, and getType does not either.
    assertEquals(before, Lazy.created);
    assertSame(Lazy.class, c.lazy.getType());
    assertEquals(before, Lazy.created);
    // Two get calls return one instance and create it once.
    assertSame(c.lazy.get(), c.lazy.get());
    assertEquals(before + 1, Lazy.created);
  }

  @Test
  public void missingServiceFailsUnlessOptional() {
    try {
      new NanoServices(null).inject(null, null, Strict.class);
      fail();
    } catch (PlatformRuntimeException expected) {
      // Expected: Missing has no service.
    }
  }

  @Test
  public void cycleResolvesAndPostConstructRunsAfterInjection() {
    // Left and Right inject each other; the lookup still completes, and the same Left closes the
    // loop.
    Left left = new NanoServices(null).lookupFirst(Left.class);
    assertSame(left, left.right.left);
    assertTrue(left.injectedBeforePostConstruct);
  }

  @Test
  public void systemPropertyRemovesService() {
    // The key is the class's simple name; "false" removes French from the services.
    System.setProperty(French.class.getSimpleName(), "false");
    try {
      NanoServices services = new NanoServices(null);
      assertNull(services.lookup(Greeter.class, "fr"));
      // French is also gone from the full list, leaving English and Quiet in rank order.
      assertEquals(Arrays.asList(English.class, Quiet.class), typesOf(services.lookup(Greeter.class)));
    } finally {
      System.clearProperty(French.class.getSimpleName());
    }
  }

  @Test
  public void registerKeepsOneEntryPerObject() {
    NanoServices services = new NanoServices(null);
    Greeter mine = new Greeter() {
    };
    services.register(mine);
    // Registering the same object twice adds one entry: three greeters plus mine gives 4.
    services.register(mine);
    // The registered object comes first in a Greeter lookup.
    assertSame(mine, services.lookupFirst(Greeter.class));
    assertEquals(4, services.lookup(Greeter.class).size());
  }

  @Test
  public void commandsAndUnknownSwitchPrintTheUsage() {
    for (String sw : new String[] {"-commands", "-nosuch"}) {
      // Output is captured by swapping System.out and restored in finally, both for the known
      // "-commands" switch and for an unknown one.
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf, true));
      try {
        LangPackGeneratorRunner.main(new String[] {sw, "x"});
      } finally {
        System.setOut(out);
      }
      // Both switches are expected to print the usage table header.
      assertTrue(buf.toString(), buf.toString().contains(" commands | usage "));
    }
  }
}
