/*
 * Tests that the marshaller manager from the global service registry picks a marshaller for each
 * Java type and media type, and that writing a value and reading it back keeps its data. The write
 * and roundTrip helpers share the static manager, so lookUpManager must fill it before any test
 * runs. The round trips cover controller schemas, schema sets, dynamic controller definitions,
 * entity schemas, the schema manager, queries, attribute matches, entities, entity pages, iterable
 * collections, and plain lists and sets. Other tests read hand-written JSON, write a magnet URI as
 * plain text, publish a file, and check which marshaller class the manager picks.
 */
package com.priraro.model.marshall.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeExpression;
import com.priraro.attributes.api.AttributeMatch;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.ComparisonOperator;
import com.priraro.attributes.api.OrderingOperator;
import com.priraro.common.SimpleReferenceWriteable;
import com.priraro.controller.api.ControllerSchemaSet;
import com.priraro.controller.api.DynamicControllerDefinition;
import com.priraro.controller.core.impl.ControllerSchemaJsonMarshaller;
import com.priraro.controller.core.impl.ControllerSchemaSetJsonMarshaller;
import com.priraro.controller.core.impl.DynamicControllerDefinitionImpl;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.common.ControllerSchemaImpl;
import com.priraro.core.NanoServices;
import com.priraro.model.api.ResourceQuery;
import com.priraro.model.api.ResourceSchemaManager;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.SchemaManager;
import com.priraro.model.api.relations.RelationshipDefinition;
import com.priraro.model.impl.RestGenericCollection;
import com.priraro.model.impl.attributes.AttributeMatchBuilder;
import com.priraro.model.impl.attributes.ResourceQueryBuilderImpl;
import com.priraro.model.impl.marshallers.support.MagnetUriMarshaller;
import com.priraro.model.spi.marshallers.Marshaller;
import com.priraro.model.spi.marshallers.MarshallerManager;
import com.priraro.model.spi.publishers.Publisher;
import com.priraro.model.spi.publishers.PublisherManager;
import com.priraro.model.spi.publishers.common.FilePublisher;
import com.priraro.spi.impl.IterableCollection;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * JSON marshalling through the marshaller manager, one round trip per marshaller family.
 */
public class JsonMarshallingTest {

  /**
   * Media type for every JSON write and read below; managerChoosesByTypeAndMediaType also passes
   * the bare "json" and expects a JSON marshaller back.
   */
  private static final String JSON = "application/json";

  private static MarshallerManager manager;

  @BeforeClass
  public static void lookUpManager() {
    // The same instance is later cast to PublisherManager, so the first registered
    // MarshallerManager must implement both.
    manager = NanoServices.getGlobalInstance().lookupFirst(MarshallerManager.class);
  }

  /**
   * Looks up the marshaller for this type and media type, writes the value into memory and returns
   * the bytes. getMarshaller returns null when nothing matches, as
   * managerChoosesByTypeAndMediaType asserts, so an unsupported pair fails here with a
   * NullPointerException.
   */
  private static <T> byte[] write(Class<T> type, T value, String mediaType) throws IOException {
    Marshaller<T> marshaller = manager.getMarshaller(type, mediaType);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    marshaller.write(value, out, mediaType);
    return out.toByteArray();
  }

  /**
   * Writes the value as JSON, then reads the bytes back with a marshaller looked up again for the
   * same type. The result is a new object, so callers compare it getter by getter rather than by
   * identity.
   */
  private static <T> T roundTrip(Class<T> type, T value) throws IOException {
    byte[] json = write(type, value, JSON);
    return manager.getMarshaller(type, JSON).read(type, new ByteArrayInputStream(json), JSON);
  }

  /**
   * Builds a schema with one method. Its name is name + "#find" and its original name is "find".
   * It has two parameters: a required template parameter "id", and an optional query parameter
   * "max" with the supported type name "trip". Both the interface class name and the description
   * include the name, so "Trips" and "Places" give schemas that can be told apart after a read.
   */
  private static ControllerSchema controllerSchema(String name) {
    ControllerSchemaImpl.Builder builder = ControllerSchemaImpl.getBuilder()
        .interfaceClassName("com.example." + name).description("Trips of " + name)
        .namespace("travel").feature("booking").roleAllowed("admin");
    builder.supportedType(Trip.class.getName());
    return builder.method().name(name + "#find").originalName("find").description("Finds trips")
        .path("trips/{id}").method(ControllerMethod.METHOD.GET).returnType("Trip")
        .produces(JSON).consumes("text/plain").roleAllowed("user")
        .param().name("id").style(ControllerParam.STYLE.TEMPLATE).type("String").optional(false).build()
        .param().name("max").style(ControllerParam.STYLE.QUERY).type("int").optional(true)
        .supportedTypeName("trip").build()
        .build().build();
  }

  /**
   * Compares getters, not the schema objects themselves. It checks only the first method, which
   * covers every method here because the sizes are asserted equal and controllerSchema builds
   * exactly one. Parameters are matched by index, so a marshaller that reorders them fails.
   */
  private static void assertSameSchema(ControllerSchema expected, ControllerSchema actual) {
    assertEquals(expected.getInterfaceClassName(), actual.getInterfaceClassName());
    assertEquals(expected.getDescription(), actual.getDescription());
    assertEquals(expected.getNamespace(), actual.getNamespace());
    assertEquals(expected.getFeature(), actual.getFeature());
    assertEquals(expected.getSupportedTypes(), actual.getSupportedTypes());
    assertEquals(expected.getRolesAllowed(), actual.getRolesAllowed());
    assertEquals(expected.getMethods().size(), actual.getMethods().size());
    ControllerMethod em = expected.getMethods().get(0);
    ControllerMethod am = actual.getMethods().get(0);
    // Packs nine method getters into one list each, so a single failing assertion shows every
    // field that differs.
    assertEquals(Arrays.asList(em.getName(), em.getOriginalName(), em.getDescription(), em.getPath(),
            em.getMethod(), em.getReturnType(), em.getProduces(), em.getConsumes(), em.getRolesAllowed()),
        Arrays.asList(am.getName(), am.getOriginalName(), am.getDescription(), am.getPath(),
            am.getMethod(), am.getReturnType(), am.getProduces(), am.getConsumes(), am.getRolesAllowed()));
    assertEquals(em.getParameters().size(), am.getParameters().size());
    for (int i = 0; i < em.getParameters().size(); i++) {
      ControllerParam ep = em.getParameters().get(i);
      ControllerParam ap = am.getParameters().get(i);
      // isOptional is autoboxed into the list, so true and false compare by value like the other
      // fields.
      assertEquals(Arrays.asList(ep.getName(), ep.getStyle(), ep.getType(), ep.isOptional(), ep.getSupportedTypeNames()),
          Arrays.asList(ap.getName(), ap.getStyle(), ap.getType(), ap.isOptional(), ap.getSupportedTypeNames()));
    }
  }

  @Test
  public void controllerSchemasRoundTrip() throws IOException {
    // First round trip: one schema read by the ControllerSchema marshaller.
    ControllerSchema schema = controllerSchema("Trips");
    assertSameSchema(schema, roundTrip(ControllerSchema.class, schema));

    ControllerSchemaSet set = new ControllerSchemaSet();
    set.add(schema);
    set.add(controllerSchema("Places"));
    // Second round trip: a set of two schemas, read through the ControllerSchemaSet marshaller.
    ControllerSchemaSet readSet = roundTrip(ControllerSchemaSet.class, set);
    assertEquals(2, readSet.size());
    for (ControllerSchema read : readSet) {
      // The set may come back in another order, so the expected schema is picked by the interface
      // class name: "com.example.Trips" ends with "Trips" and "com.example.Places" does not.
      // controllerSchema("Places") builds the same values each time, so rebuilding it gives a
      // valid expected value.
      assertSameSchema(read.getInterfaceClassName().endsWith("Trips") ? schema : controllerSchema("Places"), read);
    }

    // Combines the schema, a router name, one configuration entry and Trip's attribute schema as a
    // bean, so one round trip exercises nested schema, map and bean marshalling.
    DynamicControllerDefinition definition = DynamicControllerDefinitionImpl.getBuilder()
        .setControllerSchema(schema).setRouter("router").addConfiguration("timeout", "5")
        .addBean(new TripSchemaProvider().getAttributeSchema()).build();
    DynamicControllerDefinition readDefinition = roundTrip(DynamicControllerDefinition.class, definition);
    assertSameSchema(schema, readDefinition.getSchema());
    assertEquals("router", readDefinition.getRouter());
    assertEquals(Collections.singletonMap("timeout", "5"), readDefinition.getConfiguration());
    // The one bean read back must still be the trip attribute schema.
    assertEquals("trip", readDefinition.getBeans().iterator().next().getType());
  }

  @Test
  public void unknownFieldsOfAControllerSchemaAreSkipped() throws IOException {
    // The unknown fields "since" and "hint" hold nested objects and arrays, and they sit before
    // and between known fields. The reader must skip each whole nested value and go on, or "path"
    // (after "hint") and "feature" (after the methods array) would be lost.
    String json = "{\"interfaceClassName\":\"com.example.Trips\",\"since\":{\"v\":[1,{}]},\"methods\":["
        + "{\"name\":\"find\",\"originalName\":\"find\",\"hint\":[[\"x\"]],\"path\":\"trips\",\"method\":\"GET\","
        + "\"parameters\":[],\"returnType\":\"Trip\"}],\"feature\":\"booking\"}";
    ControllerSchema schema = manager.getMarshaller(ControllerSchema.class, JSON)
        .read(ControllerSchema.class, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), JSON);
    assertEquals("booking", schema.getFeature());
    assertEquals("trips", schema.getMethods().get(0).getPath());
  }

  /**
   * Looks up each attribute by name, so the order of attributes after a read does not matter. Only
   * the count and five properties per attribute are compared.
   */
  private static void assertSameAttributes(AttributeSchema expected, AttributeSchema actual) {
    assertEquals(expected.getEntityClass(), actual.getEntityClass());
    assertEquals(expected.getType(), actual.getType());
    assertEquals(expected.getCollection(), actual.getCollection());
    assertEquals(expected.getAttributes().size(), actual.getAttributes().size());
    for (AttributeType<?> type : expected.getAttributes()) {
      AttributeType<?> read = actual.getTypeForAttributeName(type.getName());
      assertEquals(type.getName(), read.getName());
      assertEquals(type.getActualClass(), read.getActualClass());
      assertEquals(type.getComponentClass(), read.getComponentClass());
      assertEquals(type.isVisible(), read.isVisible());
      assertEquals(type.isIndexed(), read.isIndexed());
    }
  }

  @Test
  public void entitySchemasRoundTrip() throws IOException {
    ResourceSchemaProvider provider = new TripSchemaProvider();
    // The provider is written and read as ResourceSchemaProvider, so the marshaller for that
    // interface handles it.
    ResourceSchemaProvider read = roundTrip(ResourceSchemaProvider.class, provider);
    assertSameAttributes(provider.getAttributeSchema(), read.getAttributeSchema());
    // Trip's getReturnTrip defines this relationship: Trip to Trip, single-valued.
    RelationshipDefinition returnTrip = read.getRelationshipSchema().getRelationshipDefinition("returnTrip");
    assertEquals(Arrays.asList(Trip.class, Trip.class, false), Arrays.asList(returnTrip.getFromEntityClass(),
        returnTrip.getToEntityClass(), returnTrip.isMultiValued()));

    // a size constraint read from JSON is kept and written again
    String json = new String(write(ResourceSchemaProvider.class, provider, JSON), StandardCharsets.UTF_8)
        .replace("\"className\":\"java.lang.String\"}]", "\"className\":\"java.lang.String\",\"constraints\":{\"maxSize\":40}}]");
    // The test relies on "title" being the String attribute whose entry closes its array. If the
    // written layout changes, the replace does nothing, no constraint is read, and the next
    // assertion fails.
    ResourceSchemaProvider constrained = manager.getMarshaller(ResourceSchemaProvider.class, JSON).read(
        ResourceSchemaProvider.class, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), JSON);
    assertEquals(Integer.valueOf(40),
        constrained.getAttributeSchema().getTypeForAttributeName("title").getConstraints().getMaxSize());
    // Writing the constrained schema again must emit the constraint, which shows it is not dropped
    // between read and write.
    assertTrue(new String(write(ResourceSchemaProvider.class, constrained, JSON), StandardCharsets.UTF_8)
        .contains("\"maxSize\":40"));

    // Typed as SchemaManager, so roundTrip picks the marshaller for SchemaManager rather than one
    // for the concrete manager class.
    SchemaManager schemas = NanoServices.getGlobalInstance().lookupFirst(ResourceSchemaManager.class);
    SchemaManager readSchemas = roundTrip(SchemaManager.class, schemas);
    assertEquals(schemas.getSupportedTypes(), readSchemas.getSupportedTypes());
    for (String type : schemas.getSupportedTypes()) {
      ResourceSchemaProvider expected = schemas.getResourceSchemaProvider(type);
      ResourceSchemaProvider actual = readSchemas.getResourceSchemaProvider(type);
      assertSameAttributes(expected.getAttributeSchema(), actual.getAttributeSchema());
      // A provider may have no relationship schema; only those that have one get their service and
      // relationships compared, each relationship looked up by name.
      if (expected.getRelationshipSchema() != null) {
        assertEquals(expected.getRelationshipSchema().getService(), actual.getRelationshipSchema().getService());
        for (RelationshipDefinition rd : expected.getRelationshipSchema().getRelationMap().values()) {
          RelationshipDefinition readRd = actual.getRelationshipSchema().getRelationshipDefinition(rd.getName());
          assertEquals(rd.getToEntityClass(), readRd.getToEntityClass());
          assertEquals(rd.isMultiValued(), readRd.isMultiValued());
        }
      }
    }
  }

  @Test
  public void queriesRoundTrip() throws IOException {
    ResourceSchemaManager schemas = NanoServices.getGlobalInstance().lookupFirst(ResourceSchemaManager.class);
    // Builds a query on Trip's schema with two attributes, one equality expression, a descending
    // ordering, start position 20, page size 5, and two projected relations, "returnTrip" and the
    // wildcard "*". Each addProjectedRelation(...).build() returns to the query builder, so the
    // last build() makes the query.
    ResourceQuery query = new ResourceQueryBuilderImpl(schemas, schemas.getSchema(Trip.class))
        .addAttributeList("title,tags").addExpression("title", ComparisonOperator.EQUAL, "Rome")
        .addOrdering("title", OrderingOperator.DESCENDING).startPos(20).pageSize(5)
        .addProjectedRelation("returnTrip").build().addProjectedRelation("*").build().build();
    ResourceQuery read = roundTrip(ResourceQuery.class, query);
    assertEquals(Trip.class.getName(), read.getEntityClass());
    // Start and page size are compared as one list, so one failure shows both values.
    assertEquals(Arrays.asList(20, 5), Arrays.asList(read.getStartPos(), read.getPageSize()));
    assertEquals(query.getAttributes(), read.getAttributes());
    AttributeExpression expression = read.getExpressions().get(0);
    assertEquals(Arrays.asList("title", ComparisonOperator.EQUAL, "Rome"),
        Arrays.asList(expression.getKey(), expression.getOperator(), expression.getValue()));
    assertEquals(OrderingOperator.DESCENDING, read.getOrderings().get(0).getOperator());
    assertEquals("returnTrip", read.getRelations().get(0).getName());
    assertEquals("*", read.getRelations().get(1).getName());
    // The nested query of the returnTrip relation targets Trip, the relationship's target class.
    assertEquals(Trip.class.getName(), read.getRelations().get(0).getQuery().getEntityClass());

    // A LIKE expression whose value is a list of two patterns; it must come back as the same list
    // in the same order.
    AttributeMatch match = AttributeMatchBuilder.getBuilder(Trip.class)
        .addExpression("title", ComparisonOperator.LIKE, Arrays.asList("R%", "P%")).build();
    AttributeMatch readMatch = roundTrip(AttributeMatch.class, match);
    assertEquals(Arrays.asList("R%", "P%"), readMatch.getExpressions().get(0).getValue());
  }

  /**
   * Sets a string, a string list, an integer and a nested PlaceImpl node, which covers every
   * attribute Trip declares. The returnTrip relationship is left unset.
   */
  private static Trip trip(String title) {
    TripImpl trip = new TripImpl();
    trip.setAttribute("title", title);
    trip.setAttribute("tags", Arrays.asList("sea", "sun"));
    trip.setAttribute("days", 6);
    PlaceImpl place = new PlaceImpl();
    place.setAttribute("city", "Naples");
    trip.setAttribute("place", place);
    return trip;
  }

  /**
   * Takes Object because page entries and iterator elements are untyped. If a marshaller returns
   * another type, the cast fails with a ClassCastException.
   */
  private static void assertSameTrip(Trip expected, Object actual) {
    Trip read = (Trip) actual;
    assertEquals(expected.getTitle(), read.getTitle());
    assertEquals(expected.getTags(), read.getTags());
    assertEquals(expected.getDays(), read.getDays());
    assertEquals(expected.getPlace().getCity(), read.getPlace().getCity());
  }

  @Test
  public void entitiesRoundTrip() throws IOException {
    Trip trip = trip("Rome");
    assertSameTrip(trip, roundTrip(Trip.class, trip));

    // An entity page holding this one trip; its total size (1) is read back and checked with the
    // type.
    RestGenericCollection page = new RestGenericCollection(RestGenericCollection.Type.ENTITY,
        Arrays.asList(trip), 0, 10, 1, null, true);
    RestGenericCollection readPage = roundTrip(RestGenericCollection.class, page);
    assertEquals(Arrays.asList(RestGenericCollection.Type.ENTITY, 1), Arrays.asList(readPage.getType(), readPage.getTotalSize()));
    assertSameTrip(trip, readPage.getPage().get(0));

    // The collection carries Trip.class as its element type, which the read must keep. The
    // elements are checked in order: "Rome", then "Paris".
    IterableCollection<Trip> trips = new IterableCollection<>(Arrays.asList(trip, trip("Paris")), Trip.class);
    IterableCollection<?> readTrips = roundTrip(IterableCollection.class, trips);
    assertEquals(Trip.class, readTrips.getType());
    Iterator<?> it = readTrips.iterator();
    assertSameTrip(trip, it.next());
    assertEquals("Paris", ((Trip) it.next()).getTitle());
  }

  @Test
  public void listOfStringsRoundTrip() throws IOException {
    List<String> strings = Arrays.asList("a", "b", "c");
    // Uses the raw List.class, so the list marshaller reads plain strings back. A LinkedHashSet
    // gives a fixed write order, though Set equality ignores order.
    assertEquals(strings, roundTrip(List.class, strings));
    Set<String> set = new LinkedHashSet<>(strings);
    assertEquals(set, roundTrip(Set.class, set));
  }

  @Test
  public void magnetUriAsText() throws IOException {
    MagnetUri uri = MagnetUri.create("magnet:/trips/trip/local/42");
    // In text/plain the marshaller writes exactly the URI's ASCII form; reading those bytes back
    // must give a URI with the same string.
    byte[] text = write(MagnetUri.class, uri, "text/plain");
    assertEquals(uri.getUri().toASCIIString(), new String(text, StandardCharsets.US_ASCII));
    Marshaller<MagnetUri> marshaller = manager.getMarshaller(MagnetUri.class, "text/plain");
    assertEquals(uri.toString(), marshaller.read(MagnetUri.class, new ByteArrayInputStream(text), "text/plain").toString());
  }

  @Test
  public void filePublishedWithMediaType() throws IOException {
    File file = File.createTempFile("published", ".txt");
    file.deleteOnExit();
    Files.write(file.toPath(), "hello".getBytes(StandardCharsets.US_ASCII));
    // The manager also acts as the PublisherManager here.
    Publisher<File> publisher = ((PublisherManager) manager).getPublisher(File.class, "text/plain");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    SimpleReferenceWriteable<String> selected = new SimpleReferenceWriteable<>();
    // The publisher copies the file's bytes to the stream and stores the media type it chose in
    // the writable reference; both are checked below.
    publisher.write(file, out, selected, "text/plain");
    assertEquals("text/plain", selected.get());
    assertEquals("hello", out.toString("US-ASCII"));
  }

  /**
   * Returns the class of the chosen marshaller, or null when none matches, so assertNull can check
   * unsupported pairs.
   */
  private static Class<?> chosen(Class<?> type, String mediaType) {
    Object marshaller = manager.getMarshaller(type, mediaType);
    return marshaller == null ? null : marshaller.getClass();
  }

  @Test
  public void managerChoosesByTypeAndMediaType() {
    // Concrete classes such as ControllerSchemaImpl and TripImpl also find marshallers, while the
    // round trips ask by interface.
    assertEquals(ControllerSchemaJsonMarshaller.class, chosen(ControllerSchemaImpl.class, JSON));
    assertEquals(ControllerSchemaSetJsonMarshaller.class, chosen(ControllerSchemaSet.class, "json"));
    assertEquals(EntityJsonMarshaller.class, chosen(TripImpl.class, JSON));
    assertEquals(ListJsonMarshaller.class, chosen(List.class, JSON));
    assertEquals(MagnetUriMarshaller.class, chosen(MagnetUri.class, "text/plain"));
    // Even with no media type, a File still gets the FilePublisher.
    assertEquals(FilePublisher.class, ((PublisherManager) manager).getPublisher(File.class, null).getClass());
    // a type no marshaller supports, and a media type the type's marshaller does not speak
    assertNull(chosen(Thread.class, JSON));
    assertNull(chosen(ControllerSchema.class, "text/plain"));
  }
}
