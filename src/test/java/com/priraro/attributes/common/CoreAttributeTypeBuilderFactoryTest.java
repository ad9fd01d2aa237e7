package com.priraro.attributes.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
    assertEquals(AttributeType.Type.INTEGER, type(int.class).getActualType());
    assertEquals(AttributeType.Type.DATE, type(Timestamp.class).getActualType());
    assertEquals(AttributeType.Type.BYTES, type(byte[].class).getActualType());

    AttributeType<TimeUnit> unit = type(TimeUnit.class);
    assertEquals(AttributeType.Type.ENUM, unit.getActualType());
    assertEquals(TimeUnit.SECONDS, unit.getValueConverter().valueOf("SECONDS"));

    AttributeType<?> set = CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(Set.class, null);
    assertEquals(AttributeType.Type.LIST, set.getActualType());
    assertEquals(Object.class, set.getComponentClass());
    assertEquals(AttributeType.Type.OBJECT, set.getComponentType());

    AttributeType<?> ref = CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(Reference.class, Long.class);
    assertEquals(AttributeType.Type.REFERENCE, ref.getActualType());
    assertEquals(AttributeType.Type.LONG, ref.getComponentType());
  }

  @Test
  public void rejectsWhatHasNoType() {
    try {
      type(Thread.class);
      fail();
    } catch (UnknownAttributeTypeException expected) {
    }
    try {
      CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(Reference.class, null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      CoreAttributeTypeBuilderFactory.getBuilderForType(AttributeType.Type.MAGNET_NODE);
      fail();
    } catch (UnknownAttributeTypeException expected) {
    }
    try {
      type(ArrayList.class).getValueConverter().valueOf("a,b");
      fail();
    } catch (UnsupportedOperationException expected) {
    }
  }

  @Test
  public void marshalledNamesRoundTrip() {
    for (AttributeType.Type type : AttributeType.Type.values()) {
      assertSame(type, AttributeType.Type.getTypeForName(type.getMarshalledName()));
    }
    try {
      AttributeType.Type.getTypeForName("magnet-iterable");
      fail();
    } catch (UnknownAttributeTypeException expected) {
    }
  }

  @Test
  public void builderIsTheTypeAndKeepsItsFlags() {
    AttributeTypeBuilder<Integer> builder = CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(Integer.class, null);
    assertEquals(5, builder.getRanking());
    assertTrue(builder.isVisible());
    assertFalse(builder.isRequired() || builder.isSearchable() || builder.isSecuritySensitive());
    assertNull(builder.getDefaultValue());

    AttributeType<Integer> built = builder.name("quantity").required(true).visible(false).secure(true).ranking(9)
        .defaultValueAsString("12").build();
    assertSame(builder, built);
    assertTrue(built.isRequired() && built.isSecuritySensitive());
    assertFalse(built.isVisible());
    assertEquals(9, built.getRanking());
    assertEquals(Integer.valueOf(12), built.getDefaultValue());
    assertTrue(built.compareTo(type(String.class).name("name")) > 0);
  }

  private static <T> AttributeTypeBuilder<T> type(Class<T> clazz) {
    return CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(clazz, null);
  }
}
