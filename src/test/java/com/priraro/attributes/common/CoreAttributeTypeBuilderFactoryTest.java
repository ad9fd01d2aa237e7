/*
 * Tests how Java classes map to attribute type categories and which inputs the factory refuses.
 * The helper type() passes a null component class, which the factory accepts for plain classes but
 * refuses for Reference.
 */
package com.priraro.attributes.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.common.api.Reference;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CoreAttributeTypeBuilderFactoryTest {

  @Test
  public void mapsJavaClassesToCategories() {
    // A primitive int maps to INTEGER, Timestamp maps to DATE, and byte[] maps to BYTES rather
    // than a list.
    assertEquals(AttributeType.Type.INTEGER, type(int.class).getActualType());
    assertEquals(AttributeType.Type.DATE, type(Timestamp.class).getActualType());
    assertEquals(AttributeType.Type.BYTES, type(byte[].class).getActualType());

    AttributeType<TimeUnit> unit = type(TimeUnit.class);
    assertEquals(AttributeType.Type.ENUM, unit.getActualType());
    // Enum types get a converter that parses the constant's name, here "SECONDS".
    assertEquals(TimeUnit.SECONDS, unit.getValueConverter().valueOf("SECONDS"));

    // A raw Set with no component class becomes a LIST whose element class falls back to Object
    // and whose element category falls back to OBJECT.
    AttributeType<?> set = CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(Set.class, null);
    assertEquals(AttributeType.Type.LIST, set.getActualType());
    assertEquals(Object.class, set.getComponentClass());
    assertEquals(AttributeType.Type.OBJECT, set.getComponentType());

    // A Reference needs its target class as the second argument; Long makes the component category
    // LONG.
    AttributeType<?> ref = CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(Reference.class, Long.class);
    assertEquals(AttributeType.Type.REFERENCE, ref.getActualType());
    assertEquals(AttributeType.Type.LONG, ref.getComponentType());
  }

  @Test
  public void rejectsWhatHasNoType() {
    try {
      // Thread has no category, so the factory throws UnknownAttributeTypeException.
      type(Thread.class);
      fail();
    } catch (UnknownAttributeTypeException expected) {
    }
    try {
      // A Reference without a component class is refused with IllegalArgumentException.
      CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(Reference.class, null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // The factory offers no builder for the MAGNET_NODE category.
      CoreAttributeTypeBuilderFactory.getBuilderForType(AttributeType.Type.MAGNET_NODE);
      fail();
    } catch (UnknownAttributeTypeException expected) {
    }
    try {
      // List types have a converter, but it cannot parse text such as "a,b".
      type(ArrayList.class).getValueConverter().valueOf("a,b");
      fail();
    } catch (UnsupportedOperationException expected) {
    }
  }

  private static <T> AttributeTypeBuilder<T> type(Class<T> clazz) {
    return CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(clazz, null);
  }
}
