/*
 * Tests the two-way conversion between an attribute schema and a bean schema. The first test uses
 * the schema that describes bean schemas themselves and checks names, property order and the type
 * of the "properties" list. The second covers map and node attributes, plus a bean map property
 * that declares an element type.
 */
package com.priraro.controller.api;

import static org.junit.Assert.assertEquals;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.AttributeType;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.common.AttributeTypeBuilderFactory;
import com.priraro.model.api.common.BasicAttributeSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BeanSchemaConverterTest {

  @Test
  public void convertsAnAttributeSchemaToABeanSchemaAndBack() throws Exception {
    // The provider's schema describes BeanSchema itself, so converting it is a round trip of a
    // self-description.
    AttributeSchema schema = new BeanSchemaSchemaProvider().getAttributeSchema();
    BeanSchemaConverter converter = new BeanSchemaConverter();

    BeanSchema bean = converter.convert(schema);
    assertEquals(BeanSchema.class.getName(), bean.getName());
    assertEquals("bean-schema", bean.getShortName());
    List<String> names = new ArrayList<String>();
    for (BeanProperty property : bean.getProperties()) {
      names.add(property.getName());
    }
    // Bean properties are expected in the same order as the keys of the schema map.
    assertEquals(new ArrayList<String>(schema.getSchemaMap().keySet()), names);
    BeanType properties = bean.getProperties().get(names.indexOf("properties")).getBeanType();
    assertEquals(AttributeType.Type.LIST, properties.getType());
    // The "properties" attribute is a list whose elements are themselves beans, named by
    // BeanProperty's class name.
    assertEquals(AttributeType.Type.MAGNET_BEAN, properties.getComponentType().getType());
    assertEquals(BeanProperty.class.getName(), properties.getComponentType().getBeanSchemaName());

    AttributeSchema back = converter.convert(bean);
    assertEquals(BeanSchema.class.getName(), back.getEntityClass());
    assertEquals("bean-schema", back.getType());
    assertEquals(schema.getSchemaMap().keySet(), back.getSchemaMap().keySet());
    AttributeType<?> list = back.getTypeForAttributeName("properties");
    assertEquals(AttributeType.Type.LIST, list.getActualType());
    // On the way back, the element's bean name becomes the BeanProperty class.
    assertEquals(BeanProperty.class, list.getComponentClass());
    // A plain string attribute keeps String as its actual class.
    assertEquals(String.class, back.getTypeForAttributeName("name").getActualClass());
  }

  @Test
  public void mapAndNodePropertiesConvertBothWays() throws Exception {
    AttributeSchemaBuilder builder = BasicAttributeSchema.builder();
    builder.entityClass("com.example.Holder");
    builder.type("holder");
    builder.addAttributeType("tags", AttributeTypeBuilderFactory.getAttributeTypeBuilder(Map.class, null).build());
    builder.addAttributeType("node", AttributeTypeBuilderFactory.getBuilderForType(AttributeType.Type.MAGNET_NODE).build());
    BeanSchemaConverter converter = new BeanSchemaConverter();

    // Converts to a bean schema and straight back; only the result is checked.
    AttributeSchema back = converter.convert(converter.convert(builder.build()));
    assertEquals(AttributeType.Type.MAP, back.getTypeForAttributeName("tags").getActualType());
    // A MAGNET_NODE attribute comes back with ResourceNode as its class.
    assertEquals(ResourceNode.class, back.getTypeForAttributeName("node").getActualClass());

    // a map property that names its element type
    BeanType map = new BeanTypeBuilder().type(AttributeType.Type.MAP)
        .componentType(new BeanTypeBuilder().type(AttributeType.Type.STRING).build()).build();
    BeanSchema bean = new BeanSchemaBuilder().name("com.example.Tagged").shortName("tagged")
        .properties(List.of(new BeanPropertyBuilder().name("tags").beanType(map).build())).build();
    // Even with a STRING element type, the map property's class is expected to be Map.
    assertEquals(Map.class, converter.convert(bean).getTypeForAttributeName("tags").getActualClass());
  }
}
