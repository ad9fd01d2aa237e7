/*
 * Builds a controller schema from an annotated interface through an injected factory, then checks
 * the namespace, HTTP verbs, paths, media types, return type and parameter styles. Item and
 * ItemController exist only as input for the factory. The helper method() finds a schema method by
 * its Java name and returns null when it is absent, which is how the test shows the @Private
 * method is left out.
 */
package com.priraro.controller.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priraro.attributes.api.AttributeType;
import com.priraro.common.api.Private;
import com.priraro.common.api.RemoteAccessible;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.spi.Controller;
import com.priraro.core.NanoServices;
import com.priraro.inject.Optional;
import com.priraro.model.api.Resource;

import java.util.Collections;
import java.util.List;

import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.junit.Test;

public class ClientControllerSchemaFactoryTest {

  public interface Item extends Resource {
  }

  /**
   * The namespace becomes the first path segment of each method, as in
   * "/shop/owners/{ownerId}/items".
   */
  @RemoteAccessible(namespace = "shop")
  public interface ItemController extends Controller {
    /**
     * This path ends with a slash and the expected path does not, so the factory is expected to
     * drop the trailing slash.
     */
    @GET
    @Path("owners/{ownerId}/items/")
    @Produces("application/json")
    List<Item> getItems(@PathParam("ownerId") @Named("ownerId") String ownerId,
        @QueryParam("limit") @Named("limit") @Optional Integer limit);

    /**
     * The item parameter has no JAX-RS parameter annotation, so it is expected to be a PLAIN
     * parameter.
     */
    @POST
    @Path("owners/{ownerId}/items")
    @Consumes("application/json")
    Item addItem(@PathParam("ownerId") @Named("ownerId") String ownerId, @Named("item") Item item);

    /**
     * A private method is expected to be absent from the schema.
     */
    @Private
    String hidden();
  }

  @Test
  public void schemaOfAnnotatedController() {
    // The factory comes from the global "tool" injector, so its own dependencies are filled.
    ClientControllerSchemaFactory factory = NanoServices.getGlobalInstance("tool").getInjector()
        .inject(null, null, ClientControllerSchemaFactory.class);
    ControllerSchema schema = factory.getControllerSchema(ItemController.class.getName());

    assertEquals(ItemController.class.getName(), schema.getInterfaceClassName());
    assertEquals("shop", schema.getNamespace());
    // Two methods, because hidden is excluded.
    assertEquals(2, schema.getMethods().size());
    ControllerMethod get = method(schema, "getItems");
    assertEquals(ControllerMethod.METHOD.GET, get.getMethod());
    assertEquals("/shop/owners/{ownerId}/items", get.getPath());
    assertEquals(Collections.singleton("application/json"), get.getProduces());
    // A List return is reported by the LIST category's marshalled name, not by the element class.
    assertEquals(AttributeType.Type.LIST.getMarshalledName(), get.getReturnType());
    assertParam(get.getParameters().get(0), "ownerId", ControllerParam.STYLE.TEMPLATE, false);
    // limit carries @Optional, so isOptional is true; ownerId is a template parameter and
    // required.
    assertParam(get.getParameters().get(1), "limit", ControllerParam.STYLE.QUERY, true);

    ControllerMethod add = method(schema, "addItem");
    assertEquals(ControllerMethod.METHOD.POST, add.getMethod());
    assertEquals("/shop/owners/{ownerId}/items", add.getPath());
    assertEquals(Collections.singleton("application/json"), add.getConsumes());
    assertParam(add.getParameters().get(1), "item", ControllerParam.STYLE.PLAIN, false);
    // The parameter type is reported as the interface's full class name.
    assertEquals(Item.class.getName(), add.getParameters().get(1).getType());
    assertNull(method(schema, "hidden"));
  }

  private static ControllerMethod method(ControllerSchema schema, String originalName) {
    for (ControllerMethod m : schema.getMethods()) {
      // Compares against getOriginalName, so callers pass the Java method name.
      if (originalName.equals(m.getOriginalName())) {
        return m;
      }
    }
    return null;
  }

  private static void assertParam(ControllerParam p, String name, ControllerParam.STYLE style,
      boolean optional) {
    assertNotNull(p);
    assertEquals(name, p.getName());
    assertEquals(style, p.getStyle());
    assertTrue(optional == p.isOptional());
  }
}
