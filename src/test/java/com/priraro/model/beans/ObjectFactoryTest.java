/*
 * Tests the classes the bean annotation processor generates for Person and Address, and the
 * ObjectFactory that reaches them at run time. The beans come from GeneratedBeans, compiled once
 * and shared, so tests work through reflection on the loaded classes. The create helper sets name
 * through the generated setter and age through the factory, using both write paths. The names
 * helper lists properties in the order the factory returns them.
 */
package com.priraro.model.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.AttributeSchemaProvider;
import com.priraro.attributes.api.AttributeType;
import com.priraro.controller.api.BeanSchemaConverter;
import com.priraro.model.api.common.BasicAttributeSchema;

import java.io.File;
import java.util.Arrays;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

import org.junit.Test;

public class ObjectFactoryTest {

  @Test
  public void processingGeneratesTheBeanClasses() throws Exception {
    // The factory name is turned from dotted form into a path and only its last segment is kept,
    // so the $Impl, $Proxy and $Property classes can be checked beside it.
    String factory = new File(ObjectFactory.getGeneratedFactoryName("ex/Person").replace('.', '/')).getName();
    for (String name : new String[] {factory, factory + "$Impl", factory + "$Proxy", factory + "$Property",
        "PersonBuilder", "PersonSchemaProvider"}) {
      assertTrue(name, new File(GeneratedBeans.dir(), "ex/" + name + ".class").isFile());
    }
    // The builder source stays in the output because the compile writes sources to the same
    // directory.
    assertTrue(new File(GeneratedBeans.dir(), "ex/PersonBuilder.java").isFile());
    // only remote beans get a schema provider, listed in the service index
    assertTrue(!new File(GeneratedBeans.dir(), "ex/AddressSchemaProvider.class").exists());
    File index = new File(GeneratedBeans.dir(), "META-INF/services/com.priraro.attributes.api.AttributeSchemaProvider");
    assertEquals(Arrays.asList("ex.PersonSchemaProvider"), java.nio.file.Files.readAllLines(index.toPath()));
  }

  @Test
  public void processingRejectsAMethodThatIsNoProperty() throws Exception {
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
    boolean compiled = GeneratedBeans.compile(java.nio.file.Files.createTempDirectory("beans").toFile(), diagnostics,
        "package ex;\n@com.priraro.model.beans.Bean\npublic interface Broken {\n  String getName();\n  void reset();\n}\n");
    assertTrue(!compiled);
    assertTrue(diagnostics.getDiagnostics().toString(),
        diagnostics.getDiagnostics().toString().contains("ex.Broken: reset is not a bean property method"));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void createdBeanKeepsValues() throws Exception {
    Class<?> person = GeneratedBeans.load("ex.Person");
    ObjectFactory<Object> factory = (ObjectFactory<Object>) ObjectFactory.get(person);
    Object bean = factory.create();
    person.getMethod("setName", String.class).invoke(bean, "Bob");
    // nicknames has no setter in Person, so it is set by name through the factory.
    factory.setValue(bean, "nicknames", Arrays.asList("B"));
    assertEquals("Bob", person.getMethod("getName").invoke(bean));
    // age was never set, so its int getter yields the primitive default, 0.
    assertEquals(0, person.getMethod("getAge").invoke(bean));
    assertEquals(Arrays.asList("B"), person.getMethod("getNicknames").invoke(bean));
    // Here the properties come back in name order, not in declaration order (name, age, score,
    // nicknames, codes, address).
    assertEquals(Arrays.asList("address", "age", "codes", "name", "nicknames", "score"), names(factory));
    // The descriptions come from the Javadoc text; the @return tag of getName does not appear in
    // them.
    assertEquals("A person.", factory.getDescription());
    assertEquals("The name.", factory.getProperty("name").getDescription());
    // The factory found from a bean is the same instance as the one found from its class.
    assertTrue(factory == ObjectFactory.get(bean));
  }

  @Test
  public void arrayPropertyIsAListOfItsComponentType() throws Exception {
    AttributeSchema schema = ((AttributeSchemaProvider) GeneratedBeans.load("ex.PersonSchemaProvider")
        .getConstructor().newInstance()).getAttributeSchema();
    AttributeType<?> codes = schema.getTypeForAttributeName("codes");
    // A String[] property is reported as a LIST of STRING, while its actual class stays the array
    // type.
    assertEquals(Arrays.asList(AttributeType.Type.LIST, AttributeType.Type.STRING, String[].class),
        Arrays.asList(codes.getActualType(), codes.getComponentType(), codes.getActualClass()));
    AttributeSchemaBuilder codesOnly = BasicAttributeSchema.builder().entityClass("ex.Codes").type("codes");
    codesOnly.addAttributeType("codes", codes);
    BeanSchemaConverter converter = new BeanSchemaConverter();
    // Converting the one-attribute schema to a BeanSchema and back again keeps String as the
    // component class.
    assertEquals(String.class, converter.convert(converter.convert(codesOnly.build()))
        .getTypeForAttributeName("codes").getComponentClass());
  }

  @Test
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void genericBuilderBuildsBean() throws Exception {
    Class<?> person = GeneratedBeans.load("ex.Person");
    GenericObjectBuilder gob = GenericObjectBuilder.get(person);
    Object proxy = gob.getProxy();
    // Passing the result of a getter called on the proxy to p selects that property, and set gives
    // its value in the bean that build returns.
    gob.p(person.getMethod("getName").invoke(proxy)).set("Al");
    gob.p(person.getMethod("getAge").invoke(proxy)).set(5);
    Object bean = gob.build();
    assertEquals("Al", person.getMethod("getName").invoke(bean));
    assertEquals(5, person.getMethod("getAge").invoke(bean));
  }

  @Test
  @SuppressWarnings("rawtypes")
  public void genericBuilderRejectsChainedGetters() throws Exception {
    Class<?> person = GeneratedBeans.load("ex.Person");
    Class<?> address = GeneratedBeans.load("ex.Address");
    GenericObjectBuilder gob = GenericObjectBuilder.get(person);
    // getAddress on the proxy returns a nested object. Calling getStreet on that too makes p see
    // two properties in a row, which it refuses with IllegalStateException.
    Object nested = person.getMethod("getAddress").invoke(gob.getProxy());
    try {
      gob.p(address.getMethod("getStreet").invoke(nested));
      fail();
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage().contains("more than one property"));
    }
  }

  @Test
  public void equalsHashCodeAndToStringFollowTheMarkedProperties() throws Exception {
    Class<?> person = GeneratedBeans.load("ex.Person");
    // a and b differ only in age, which lacks @Equals and @HashCode, so they are equal and hash
    // alike. A different name breaks equality.
    Object a = create(person, "Bob", 3);
    Object b = create(person, "Bob", 4);
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertNotEquals(a, create(person, "Al", 3));
    // toString shows only the @ToString properties, age and name, in name order.
    assertEquals("Person { age : 3, name : Bob }", a.toString());
  }

  @Test
  public void classesWithoutFactory() throws Exception {
    // tryGet returns null for a class or object without a generated factory, while get throws
    // IllegalArgumentException.
    assertNull(ObjectFactory.tryGet(String.class));
    assertNull(ObjectFactory.tryGet((Object) "x"));
    try {
      ObjectFactory.get(Runnable.class);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    Object bean = ObjectFactory.get(GeneratedBeans.load("ex.Address")).create();
    // the implementation class leads to its bean's factory
    assertTrue(ObjectFactory.tryGet(bean.getClass()) == ObjectFactory.get(bean));
  }

  private static Object create(Class<?> person, String name, int age) throws Exception {
    Object bean = ObjectFactory.get(person).create();
    person.getMethod("setName", String.class).invoke(bean, name);
    ObjectFactory.get(bean).setValue(bean, "age", age);
    return bean;
  }

  private static java.util.List<String> names(ObjectFactory<?> factory) {
    java.util.List<String> names = new java.util.ArrayList<String>();
    for (ObjectProperty property : factory.getProperties()) {
      names.add(property.getName());
    }
    return names;
  }
}
