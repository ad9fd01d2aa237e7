/*
 * Tests the rules run over controller schemas: per-method checks on bodies, paths and optional
 * parameters, and cross-controller rules on duplicate verb and path and on duplicate names. Class
 * setup scans BadController and OtherController once, expects the scan to fail, and keeps the
 * failure message in a static field that several tests search. Other tests build their own
 * factories or run single rules through a separate injector. The IGNORE_CONTROLLER_ERRORS flag is
 * static and global, so the test that sets it restores it in finally.
 */
package com.priraro.controller.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.RemoteAccessible;
import com.priraro.common.api.SupportedTargets;
import com.priraro.config.common.ServiceFinder;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.ControllerSchemaFactory;
import com.priraro.controller.spi.Controller;
import com.priraro.controller.validation.ControllerSchemaValidator;
import com.priraro.controller.validation.ControllerValidator;
import com.priraro.controller.validation.rules.NotSameMethodAndPathRule;
import com.priraro.controller.validation.rules.SameMethodNameNeedsPathRule;
import com.priraro.core.NanoServices;
import com.priraro.core.api.ServicesWriteable;
import com.priraro.inject.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Named;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import org.junit.BeforeClass;
import org.junit.Test;

public class ControllerValidationTest {

  @RemoteAccessible(namespace = "bad")
  public interface BadController extends Controller {
    /**
     * A GET with a form parameter is the body case the rule rejects.
     */
    @GET
    @Path("search")
    String search(@FormParam("q") @Named("q") String q);

    /**
     * A path parameter marked optional is rejected.
     */
    @GET
    @Path("items/{id}")
    String item(@PathParam("id") @Named("id") @Optional String id);

    /**
     * {ownerId} appears in the path, but no parameter declares it.
     */
    @GET
    @Path("owners/{ownerId}")
    String owner();

    /**
     * first and second share PUT and the path "same", which the duplicate rule flags.
     */
    @PUT
    @Path("same")
    void first(@Named("a") String a);

    @PUT
    @Path("same")
    void second(@Named("b") String b);

    /**
     * Named "lookup", like OtherController.find, so the two collide on name.
     */
    @GET
    @Path("lookup")
    @Named("lookup")
    String lookupItem();
  }

  @RemoteAccessible(namespace = "other")
  public interface OtherController extends Controller {
    @GET
    @Path("find")
    @Named("lookup")
    String find();
  }

  @RemoteAccessible(namespace = "paged")
  public interface PagedController extends Controller {
    @GET
    @Path("page")
    String page(@QueryParam("size") @Named("size") @Optional int size);
  }

  /** Its target is no resource, so no schema can be built for it. */
  @RemoteAccessible(namespace = "broken")
  @SupportedTargets(String.class)
  public interface BrokenController extends Controller {
    String getName();
  }

  /**
   * Set by scan() before any test runs; it holds schemas for both BadController and
   * OtherController.
   */
  private static ClientControllerSchemaFactory factory;
  /**
   * Message of the scan failure; each assertError call searches it.
   */
  private static String scanMessage;

  /**
   * A factory that scans only the given controllers.
   */
  static ClientControllerSchemaFactory factoryOf(final Class<?>... controllers) {
    // Overrides the package-level getServiceFinder so the scan sees only the classes passed in.
    ClientControllerSchemaFactory result = new ClientControllerSchemaFactory() {
      @Override
      ServiceFinder getServiceFinder() {
        return new ServiceFinder() {
          @Override
          public Collection<String> resolveResources(String prefix, String name) {
            List<String> names = new ArrayList<>();
            // Only a lookup with a null prefix returns the controller names; any other lookup gets
            // an empty list.
            if (null == prefix) {
              for (Class<?> c : controllers) {
                names.add(c.getName());
              }
            }
            return names;
          }
        };
      }
    };
    // Injection fills the factory's own dependencies before it is used.
    NanoServices.getGlobalInstance("tool").getInjector().inject(result);
    return result;
  }

  @BeforeClass
  public static void scan() {
    factory = factoryOf(BadController.class, OtherController.class);
    try {
      // Scanning all controllers is expected to throw because of BadController's errors; reaching
      // fail means the rules let them through.
      factory.getAllControllerSchemas();
      fail("the controller rules let a bad controller pass");
    } catch (PlatformRuntimeException e) {
      scanMessage = e.getMessage();
    }
  }

  private static void assertError(String message, Class<?> controller, String method, String error) {
    // Errors are expected in the form "<class>#<method> : <text>".
    assertTrue(message, message.contains(controller.getName() + "#" + method + " : " + error));
  }

  @Test
  public void getWithBodyParam() {
    assertError(scanMessage, BadController.class, "search",
        "A GET controller is not expected to have a body of any kind");
  }

  @Test
  public void optionalPathParam() {
    assertError(scanMessage, BadController.class, "item",
        "PathParam cannot be declared optional for param: id");
  }

  /**
   * No classes need scanning because the schema is requested by name; page is the only method, so
   * an empty method list shows it was left out.
   */
  @Test
  public void optionalPrimitiveParam() {
    // the method is refused, logged and left out
    assertTrue(factoryOf().getControllerSchema(PagedController.class.getName()).getMethods().isEmpty());
  }

  @Test
  public void pathTokenWithoutParam() {
    assertError(scanMessage, BadController.class, "owner",
        "PathParam ownerId was referenced in the Path and therefore needs to be defined once in the arg list");
  }

  /**
   * Runs a rule that reads all schemas from the factory, with a factory that holds the two
   * controllers.
   */
  private static List<String> runWithAllSchemas(Class<? extends ControllerSchemaValidator> ruleClass) {
    // The set of both schemas, which the fake factory below hands to the rule.
    final Set<ControllerSchema> all = new HashSet<>(Arrays.asList(
        factory.getControllerSchema(BadController.class.getName()),
        factory.getControllerSchema(OtherController.class.getName())));
    // A services instance under its own name; the fake factory is registered into it so the rule's
    // injected factory returns both schemas.
    ServicesWriteable services = NanoServices.getGlobalInstance("controller-rules-test");
    services.register(new ControllerSchemaFactory() {
      @Override
      public ControllerSchema getControllerSchema(String name) {
        // A lookup by name answers null; only the full set is served.
        return null;
      }

      @Override
      public Set<ControllerSchema> getAllControllerSchemas() {
        return all;
      }
    });
    // The rule is injected from that instance so it receives the fake factory.
    ControllerSchemaValidator rule = services.getInjector().inject(null, null, ruleClass);
    List<String> errors = new ArrayList<>();
    // Validates BadController alone; the second list is passed empty and not read here.
    rule.validate(factory.getControllerSchema(BadController.class.getName()), errors,
        new ArrayList<String>());
    return errors;
  }

  @Test
  public void samePathAndVerb() {
    List<String> errors = runWithAllSchemas(NotSameMethodAndPathRule.class);
    // Exactly one error is expected, for first and second in BadController; the message shows the
    // path as bad/same, with the namespace and no leading slash.
    assertEquals(errors.toString(), 1, errors.size());
    assertTrue(errors.get(0), errors.get(0).contains(" : Two methods share the same path bad/same and HTTP method"));
  }

  @Test
  public void sameNameInAnotherController() {
    List<String> errors = runWithAllSchemas(SameMethodNameNeedsPathRule.class);
    // The expected message names the checked method and the clashing one, and advises @Named.
    assertEquals(Collections.singletonList(BadController.class.getName() + "#lookupItem : "
        + "Two methods share the same path and method name; other is " + OtherController.class.getName()
        + "#find; Use @Named(<name>) applying a different name on at least one of these two methods to avoid ambiguities"),
        errors);
  }

  @Test
  public void ignoredErrorsSkipBrokenController() {
    // @SupportedTargets gives BrokenController String as its target.
    ClientControllerSchemaFactory broken = factoryOf(BrokenController.class);
    try {
      broken.getAllControllerSchemas();
      fail("a controller that cannot be built passed");
    } catch (PlatformRuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(BrokenController.class.getName()));
    }
    // With errors ignored, the broken controller is skipped and the result is empty instead of an
    // exception.
    ControllerValidator.IGNORE_CONTROLLER_ERRORS = true;
    try {
      assertTrue(broken.getAllControllerSchemas().isEmpty());
    } finally {
      ControllerValidator.IGNORE_CONTROLLER_ERRORS = false;
    }
  }
}
