/*
 * Checks how RestExampleContainerBuilder turns example requests and JSON responses into bean
 * schemas and controller methods. The rules covered are value types, merging of list elements and
 * same-named beans, the empty-value policies, request parts as parameters and ExampleParser's file
 * syntax. Each test builds a container for controller "C" and reads it back through helpers. types
 * renders a schema as a sorted name-to-type map, params lists parameters, method picks a method by
 * index, and expect asserts an exception class and a message fragment.
 */
package com.priraro.langpack.builder.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeType;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.langpack.builder.rest.parser.ExampleParser;
import com.priraro.langpack.builder.rest.parser.RestExampleModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestExampleRulesTest {

  /**
   * Keys a, b and c hold the three empty values (null, empty object, empty array), and d holds a
   * plain number, so every policy leaves at least d.
   */
  private static final String EMPTY_VALUES = "{\"a\": null, \"b\": {}, \"c\": [], \"d\": 1}";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void jsonValuesGiveTypesListsAndNestedBeans() {
    RestExampleContainer c = RestExampleContainerBuilder.getBuilder("C").addExample("http://h/api/users?limit=1",
        "{\"id\": 1, \"big\": 12345678901, \"name\": \"Ann\", \"active\": true, \"score\": 2.5,"
            + " \"address\": {\"city\": \"Oslo\"}, \"tags\": [\"a\"], \"items\": [{\"n\": 1}]}").build();
    // A number past int range, such as 12345678901, becomes Long. A nested object becomes a bean
    // named after its capitalized key (address to Address). A list of objects gets a singular bean
    // name (items to Item).
    assertEquals("{active=java.lang.Boolean, address=java.lang.Object<Address>, big=java.lang.Long,"
        + " id=java.lang.Integer, items=java.util.List<Item>, name=java.lang.String, score=java.lang.Double,"
        + " tags=java.util.List<java.lang.String>}", types(c.getAttributeSchema("ApiUsersResult")));
    assertEquals("{city=java.lang.String}", types(c.getAttributeSchema("Address")));
    assertEquals("{n=java.lang.Integer}", types(c.getAttributeSchema("Item")));
    ControllerMethod m = method(c, 0);
    assertEquals("getApiUsers", m.getName());
    assertEquals("api/users", m.getPath());
    assertEquals("ApiUsersResult", m.getReturnType());
    // A single-object response has no generic return type, while the root-list cases in the next
    // test do.
    assertNull(m.getGenericReturnType());
  }

  @Test
  public void rootListsMergeTheirElementsAndWidenNumbers() {
    RestExampleContainer c = RestExampleContainerBuilder.getBuilder("C")
        .addExample("http://h/things", "[{\"x\": 1, \"y\": 2}, {\"x\": 2.5, \"z\": \"s\"}]")
        .addExample("http://h/numbers", "[1, 2]")
        .addExample("http://h/feed", "[{\"id\": 1, \"title\": \"a\", \"body\": \"b\", \"by\": \"x\"},"
            + " {\"id\": 2, \"url\": \"u\", \"width\": 3, \"height\": 4}]").build();
    // x is 1 in one element and 2.5 in the other, so it widens to Double; y and z each appear in
    // only one element and still join the merged bean.
    assertEquals("{x=java.lang.Double, y=java.lang.Integer, z=java.lang.String}",
        types(c.getAttributeSchema("ThingsResult")));
    // A root list keeps the element type as the return type and marks the list through the generic
    // return type; the list of plain numbers returns Integer the same way.
    assertEquals("ThingsResult", method(c, 0).getReturnType());
    assertTrue(method(c, 0).getGenericReturnType() != null);
    assertEquals("java.lang.Integer", method(c, 1).getReturnType());
    assertTrue(method(c, 1).getGenericReturnType() != null);
    // unlike elements merge too, leaving no unused second bean
    assertEquals("{body=java.lang.String, by=java.lang.String, height=java.lang.Integer, id=java.lang.Integer,"
        + " title=java.lang.String, url=java.lang.String, width=java.lang.Integer}",
        types(c.getAttributeSchema("FeedResult")));
    assertNull(c.getAttributeSchema("FeedResult2"));
  }

  @Test
  public void sameBeanNameMergesOrConflicts() {
    // The examples are named "a" and "getA", and both lead to bean AResult. Their fields merge,
    // with x widening from 3 to 3.5 into Double.
    RestExampleContainer c = RestExampleContainerBuilder.getBuilder("C")
        .addExample("a", "http://h/a", "{\"x\": 3, \"y\": 1}")
        .addExample("getA", "http://h/b", "{\"x\": 3.5, \"z\": 1}").build();
    assertEquals("{x=java.lang.Double, y=java.lang.Integer, z=java.lang.Integer}", types(c.getAttributeSchema("AResult")));
    // a nested bean met again under the same parent merges into its parent-named bean
    RestExampleContainer nested = RestExampleContainerBuilder.getBuilder("C").addExample("http://h/n", "{\"a\":"
        + " {\"item\": {\"x\": 1}}, \"b\": {\"item\": {\"y\": \"s\"}}, \"list\": [{\"b\": {\"item\": {\"w\": 2.5}}}]}").build();
    // The objects under item inside b, both direct and inside a list element, merge into BItem,
    // while the x under a stays out of it.
    assertEquals("{w=java.lang.Double, y=java.lang.String}", types(nested.getAttributeSchema("BItem")));
    // A String meeting an Integer in the same field cannot be widened, so adding the example
    // throws before build is reached.
    expect(IllegalStateException.class, "Type merging conflict for ThingsResult.x",
        () -> RestExampleContainerBuilder.getBuilder("C").addExample("http://h/things", "[{\"x\": 3}, {\"x\": \"s\"}]"));
    // The same two names with fields x and y alone are expected to raise a bean name conflict
    // instead of merging.
    expect(IllegalArgumentException.class, "Bean name conflict", () -> RestExampleContainerBuilder.getBuilder("C")
        .addExample("a", "http://h/a", "{\"x\": 3}").addExample("getA", "http://h/b", "{\"y\": 3}"));
  }

  @Test
  public void emptyValuesFollowThePolicy() {
    // With the default policy every empty value is an error. The message has one line per
    // property, giving the kind of value and its line and column in EMPTY_VALUES.
    expect(IllegalArgumentException.class, "[ERROR]Null property(null):a(line 1, column 7)\n"
        + "[ERROR]Empty object({}):b(line 1, column 19)\n[ERROR]Empty array([]):c(line 1, column 28)",
        () -> RestExampleContainerBuilder.getBuilder("C").addExample("http://h/things", EMPTY_VALUES));

    // IGNORE drops a, b and c from the bean and notes each skipped property in the schema
    // description.
    AttributeSchema ignored = RestExampleContainerBuilder.getBuilder("C", EmptyPropertyPolicy.IGNORE)
        .addExample("http://h/things", EMPTY_VALUES).build().getAttributeSchema("ThingsResult");
    assertEquals("{d=java.lang.Integer}", types(ignored));
    assertTrue(ignored.getDescription(), ignored.getDescription().contains("Property b is ignored because the value is empty object({})"));

    // DEFAULT_TYPE keeps all three: null and {} fall back to String, and [] becomes a list with no
    // component. Each attribute description names the value it came from.
    AttributeSchema defaulted = RestExampleContainerBuilder.getBuilder("C", EmptyPropertyPolicy.DEFAULT_TYPE)
        .addExample("http://h/things", EMPTY_VALUES).build().getAttributeSchema("ThingsResult");
    assertEquals("{a=java.lang.String, b=java.lang.String, c=java.util.List<null>, d=java.lang.Integer}", types(defaulted));
    assertTrue(defaulted.getTypeForAttributeName("b").getDescription().contains("from value {} for property b"));
    assertTrue(defaulted.getTypeForAttributeName("c").getDescription().contains("from value [] for property c"));
    // fromString accepts the mixed-case, hyphenated spelling of the constant's name.
    assertEquals(EmptyPropertyPolicy.DEFAULT_TYPE, EmptyPropertyPolicy.fromString("Default-Type"));
  }

  @Test
  public void requestPartsBecomeParameters() {
    // There are three examples through the long addExample form. The first is a named PUT with a
    // typed path template, a query, a form body and a header. The second is an unnamed POST with a
    // JSON body, and the third an unnamed GET whose URL has no host.
    RestExampleContainer c = RestExampleContainerBuilder.getBuilder("C")
        .addExample("updateOrder", null, null, "PUT http://h/shop/orders/{orderId:int}?notify=1", RestContentType.FORM,
            "status=closed&reason=done", Map.of("X-Token", "t"), 200, null, "OK")
        .addExample(null, null, null, "POST http://h/shop/orders", null, "{\"sku\": \"a\"}", null, 201,
            RestContentType.JSON, "{\"id\": 2}")
        .addExample(null, null, null, "GET /shop/orders/{orderId}", null, null, null, 200, RestContentType.JSON,
            "{\"id\": 2}").build();
    ControllerMethod put = method(c, 0);
    assertEquals(ControllerMethod.METHOD.PUT, put.getMethod());
    // The :int hint is removed from both the path and the request template.
    assertEquals("shop/orders/{orderId}", put.getPath());
    assertEquals("http://h/shop/orders/{orderId}", put.getHttpRequestTemplate());
    // Parameters come in the order template, query, form fields, headers, and the template
    // parameter is the only one not optional.
    assertEquals("[orderId TEMPLATE false, notify QUERY true, status FORM true, reason FORM true, X-Token HEADER true]",
        params(put));
    // With no response content type and the plain body OK, the return type is String.
    assertEquals("java.lang.String", put.getReturnType());
    assertEquals("[application/x-www-form-urlencoded]", put.getConsumes().toString());
    ControllerMethod post = method(c, 1);
    assertEquals("[body PLAIN true]", params(post));
    // without a method name, the request bean is named from the inferred one
    assertEquals("PostShopOrdersRequest", post.getParameters().get(0).getType());
    // The result bean name drops the HTTP verb (ShopOrdersResult), while the request bean name
    // keeps it.
    assertEquals("ShopOrdersResult", post.getReturnType());
    assertEquals("{sku=java.lang.String}", types(c.getAttributeSchema("PostShopOrdersRequest")));
    // a URL without a host keeps its path and template
    assertEquals("shop/orders/{orderId} [orderId TEMPLATE false]", method(c, 2).getPath() + " " + params(method(c, 2)));
  }

  @Test
  public void parserReadsExamplesAndRejectsMistakes() throws Exception {
    // pets.txt is loaded from the class path beside this class and holds two examples.
    List<RestExampleModel> models = new ExampleParser().parseExample(getClass().getResource("pets.txt"));
    assertEquals(2, models.size());
    RestExampleModel list = models.get(0);
    assertEquals("listPets", list.getName());
    assertEquals("GET http://localhost:8080/petstore/pets?species=cat&limit=20", list.getRequestUrl());
    assertEquals("{X-Api-Key=secret}", list.getRequestHeaders().toString());
    assertNull(list.getRequestBody());
    assertEquals("application/json", list.getResponseContentType());
    // A multi-line body is kept with ExampleParser.LINE_SEP between its lines.
    assertTrue(list.getResponseBody().startsWith("[" + ExampleParser.LINE_SEP + "{\"id\": 1"));
    assertEquals("application/json", models.get(1).getRequestContentType());

    // Each case writes a small example file and expects the parser to reject it. The inputs are a
    // response with no request line, a name containing spaces, a repeated +request, a request
    // after a response, a content type before the request line, and a file of blank lines.
    expectParse(IllegalArgumentException.class, "Found response but request not specified",
        "+name x\n+request\n+headers\nA: b\n+response\n");
    expectParse(IllegalStateException.class, "name is not set", "+name get users\n+request\nGET http://h/u\n");
    expectParse(IllegalArgumentException.class, "Duplicated token : request",
        "+name x\n+request\nGET http://h/u\n+request\n");
    expectParse(IllegalArgumentException.class, "request can't come after response",
        "+name x\n+request\nGET http://h/u\n+response\n+request\n");
    expectParse(IllegalStateException.class, "requestUrl is not set",
        "+name x\n+request\n+content-type text/plain\nGET http://h/u\n");
    expectParse(IllegalArgumentException.class, "is empty", "\n\n");
    // JSON mistakes pass the parser and stop when the example is added
    File bad = file("+name x\n+request\nGET http://h/u\n+response\n+body\n{\"a\":1,}\n");
    // The trailing comma in {"a":1,} passes the parser and is reported only when the example is
    // added, under an [ERROR]Invalid format prefix.
    expect(IllegalArgumentException.class, "[ERROR]Invalid format:Unexpected character ('}' (code 125))",
        () -> RestExampleContainerBuilder.getBuilder("C").addExample(bad.toURI().toURL()));
  }

  /**
   * Methods are read by index in the order their examples were added.
   */
  private static ControllerMethod method(RestExampleContainer c, int i) {
    return c.getControllerSchema("C").getMethods().get(i);
  }

  /**
   * The TreeMap sorts names so the rendered string is stable. A list, or any type with a component
   * name, shows that component in angle brackets: tags gives java.util.List<java.lang.String> and
   * address gives java.lang.Object<Address>.
   */
  private static String types(AttributeSchema schema) {
    Map<String, String> types = new TreeMap<String, String>();
    for (AttributeType<?> t : schema.getAttributes()) {
      types.put(t.getName(), t.getClassName()
          + (t.getActualType() == AttributeType.Type.LIST || null != t.getComponentName() ? "<" + t.getComponentName() + ">" : ""));
    }
    return types.toString();
  }

  /**
   * Each parameter is written as name, style and optional flag, comma separated, for example
   * "orderId TEMPLATE false".
   */
  private static String params(ControllerMethod m) {
    StringBuilder sb = new StringBuilder();
    for (ControllerParam p : m.getParameters()) {
      sb.append(sb.length() == 0 ? "" : ", ").append(p.getName()).append(' ').append(p.getStyle()).append(' ').append(p.isOptional());
    }
    return "[" + sb + "]";
  }

  private void expectParse(Class<? extends Exception> type, String message, String content) throws Exception {
    File f = file(content);
    expect(type, message, () -> new ExampleParser().parseExample(f.toURI().toURL()));
  }

  /**
   * Each call makes a new file under the per-test temporary folder, which the rule deletes after
   * the test.
   */
  private File file(String content) throws Exception {
    File f = tmp.newFile();
    Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /**
   * Unlike Runnable, this lets the lambdas throw checked exceptions.
   */
  private interface Call {
    void run() throws Exception;
  }

  /**
   * fail sits inside the try, and its AssertionError is an Error, not an Exception, so it escapes
   * the catch and fails the test. An exception of another class, or one whose message lacks the
   * fragment, fails the assertions in the catch.
   */
  private static void expect(Class<? extends Exception> type, String message, Call call) {
    try {
      call.run();
      fail("expected " + type.getSimpleName() + ": " + message);
    } catch (Exception e) {
      assertEquals(e.toString(), type, e.getClass());
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }
}
