/*
 * Runs the REST example path end to end. One test feeds pets.txt through
 * GeneratorTestSupport.generate and reads the Java written for the controller and its beans. The
 * other builds a container from a live URL served by a local HTTP server and checks the names and
 * types taken from that response.
 */
package com.priraro.langpack.builder.rest;

import static com.priraro.langpack.GeneratorTestSupport.generate;
import static com.priraro.langpack.GeneratorTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.langpack.GeneratorTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestExampleToolTest {

  /**
   * As a class rule, the mode is saved once before the first test and put back after the last.
   */
  @ClassRule
  public static final GeneratorTestSupport support = new GeneratorTestSupport();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void exampleFileGeneratesJavaThroughTheTool() throws Exception {
    // A null SDK leaves the generator's target SDK unset.
    File out = generate(tmp.newFolder("java"), "PetController", getClass().getResource("pets.txt"), "java", null);

    String controller = read(out, "com/priraro/controller/api/PetController.java");
    assertTrue(controller, controller.contains("List<ListPetsResult> listPets("));
    assertTrue(controller, controller.contains("\"petstore/pets\""));
    assertTrue(controller, controller.contains("\"species\""));
    assertTrue(controller, controller.contains("\"X-Api-Key\""));
    assertTrue(controller, controller.contains("AddPetResult addPet("));
    assertTrue(controller, controller.contains("POST"));
    // The second example's path keeps its {storeId} template in the generated controller.
    assertTrue(controller, controller.contains("\"petstore/stores/{storeId}/pets\""));
    assertTrue(controller, controller.contains("AddPetRequest body"));
    // the two list elements merge into one bean; the nested object becomes its own bean
    String pet = read(out, "com/priraro/model/beans/ListPetsResult.java");
    assertTrue(pet, pet.contains("private Owner owner;"));
    assertTrue(pet, pet.contains("private Double weight;"));
    assertTrue(pet, pet.contains("List<String> tags;"));
    assertTrue(read(out, "com/priraro/model/beans/Owner.java").contains("private Integer ownerId;"));
    assertTrue(read(out, "com/priraro/model/beans/AddPetRequest.java").contains("private String birthDate;"));
    assertTrue(read(out, "com/priraro/model/beans/AddPetResult.java").contains("private Boolean created;"));
  }

  @Test
  public void liveUrlGivesTheResponseExample() throws Exception {
    // Port 0 lets the system pick a free port, which is read back through getAddress when the URL
    // is built.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Every path gets the same JSON body, sent with its exact length before it is written, and
    // close ends the exchange.
    server.createContext("/", exchange -> {
      byte[] body = "{\"id\": 7, \"total\": 9.5}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    RestExampleContainer container;
    try {
      // With only a URL given, the response comes from the server, so it must stay up until build
      // returns; finally stops it even if the request fails.
      container = RestExampleContainerBuilder.getBuilder("OrderController")
          .addExample("http://127.0.0.1:" + server.getAddress().getPort() + "/shop/orders/42?verbose=true").build();
    } finally {
      server.stop(0);
    }
    ControllerMethod method = container.getControllerSchema("OrderController").getMethods().get(0);
    // With no example name, the method name comes from the whole path: /shop/orders/42 gives
    // getShopOrders42, and verbose=true becomes its first, query-style parameter.
    assertEquals("getShopOrders42", method.getName());
    assertEquals("ShopOrders42Result", method.getReturnType());
    ControllerParam param = method.getParameters().get(0);
    assertEquals("verbose", param.getName());
    assertEquals(ControllerParam.STYLE.QUERY, param.getStyle());
    AttributeSchema result = container.getAttributeSchema("ShopOrders42Result");
    // total is 9.5 in the response, so it is typed Double.
    assertEquals("java.lang.Double", result.getTypeForAttributeName("total").getClassName());
  }
}
