/*
 * Converts between an AttributeSchema and its BeanSchema bean form, in both directions. Each
 * attribute becomes a BeanProperty whose BeanType holds the kind, plus a nested component type for
 * collection kinds or a class name for bean kinds. The reverse direction rebuilds attribute types
 * through AttributeTypeBuilderFactory and loads bean classes by name with Class.forName. The
 * private kind predicates choose which branch each property takes in both conversions.
 */
package com.priraro.controller.api;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.common.api.Reference;
import com.priraro.model.api.common.AttributeTypeBuilderFactory;
import com.priraro.model.api.common.BasicAttributeSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeanSchemaConverter {

  /**
   * Entity class maps to name and type maps to shortName; description and collection are copied
   * only when non-null. Properties are set only when the schema has attributes, so an empty schema
   * yields a BeanSchema with no properties list.
   */
  public BeanSchema convert(AttributeSchema schema) {
    BeanSchemaBuilder builder = new BeanSchemaBuilder();
    builder.name(schema.getEntityClass());
    builder.shortName(schema.getType());
    if (schema.getDescription() != null) {
      builder.description(schema.getDescription());
    }

    if (schema.getCollection() != null) {
      builder.pluralName(schema.getCollection());
    }

    if (!schema.getAttributes().isEmpty()) {
      List<BeanProperty> beanProperties = new ArrayList<BeanProperty>();
      Map<String, AttributeType<?>> attributeSchemaMap = schema.getSchemaMap();
      for (String key : attributeSchemaMap.keySet()) {
        AttributeType<?> attribute = attributeSchemaMap.get(key);
        BeanPropertyBuilder propertyBuilder = new BeanPropertyBuilder();
        propertyBuilder.name(key);

        BeanTypeBuilder beanTypeBuilder = new BeanTypeBuilder();
        AttributeType.Type currentType = attribute.getActualType();
        beanTypeBuilder.type(currentType);

        // Collection kinds with a known element type describe it through a nested component type.
        // Only a bean-kind element also records its class name.
        if (isCollectionType(currentType) && attribute.getComponentType() != null) {
          BeanTypeBuilder componentTypeBuilder = new BeanTypeBuilder();
          componentTypeBuilder.type(attribute.getComponentType());
          if (isBeanType(attribute.getComponentType())) {
            componentTypeBuilder.beanSchemaName(attribute.getComponentClass().getName());
          }
          BeanType componentType = componentTypeBuilder.build();
          beanTypeBuilder.componentType(componentType);
        } else if (isBeanType(currentType)) {
          beanTypeBuilder.beanSchemaName(attribute.getActualClass().getName());
        } else if (isSimpleType(currentType)) {
          beanTypeBuilder.type(attribute.getActualType());
        }

        BeanType btype = beanTypeBuilder.build();

        propertyBuilder.beanType(btype);

        BeanProperty property = propertyBuilder.build();
        beanProperties.add(property);
      }
      builder.properties(beanProperties);
    }
    return builder.build();
  }

  @SuppressWarnings("unchecked")
  public AttributeSchema convert(BeanSchema beanSchema) throws Exception {
    AttributeSchemaBuilder attributeSchemaBuilder = BasicAttributeSchema.builder();
    attributeSchemaBuilder.entityClass(beanSchema.getName());
    attributeSchemaBuilder.type(beanSchema.getShortName());

    if (beanSchema.getDescription() != null) {
      attributeSchemaBuilder.description(beanSchema.getDescription());
    }

    if (beanSchema.getPluralName() != null) {
      attributeSchemaBuilder.collection(beanSchema.getPluralName());
    }

    List<BeanProperty> properties = beanSchema.getProperties();
    // A null properties list is treated as empty, giving a schema with no attribute types.
    if (properties == null) {
      properties = new ArrayList<BeanProperty>();
    }
    for (BeanProperty property : properties) {
      BeanType propertyBeanType = property.getBeanType();
      AttributeType.Type type = propertyBeanType.getType();
      String name = property.getName();
      AttributeTypeBuilder<?> attributeTypeBuilder = null;

      // The component class comes from the stored class name for bean kinds; otherwise it is the
      // actual class of the factory's default attribute type for that kind. For example, LIST with
      // a STRING component builds a List.class builder with the STRING type's actual class.
      if (isCollectionType(type) && propertyBeanType.getComponentType() != null) {
        BeanType componentType = property.getBeanType().getComponentType();
        Class<?> componentClass = null;
        if (isBeanType(componentType.getType())) {
          String componentClassName = componentType.getBeanSchemaName();
          componentClass = Class.forName(componentClassName);
        } else {
          AttributeType<?> componentTypeAttribute =
              AttributeTypeBuilderFactory.getBuilderForType(componentType.getType()).build();
          componentClass = componentTypeAttribute.getActualClass();
        }

        if (type == AttributeType.Type.LIST) {
          attributeTypeBuilder = AttributeTypeBuilderFactory.getAttributeTypeBuilder(List.class,
              componentClass);
        } else if (type == AttributeType.Type.REFERENCE) {
          attributeTypeBuilder = AttributeTypeBuilderFactory.getAttributeTypeBuilder(
              Reference.class, componentClass);
        } else {
          attributeTypeBuilder = AttributeTypeBuilderFactory.getBuilderForType(type);
        }
      } else if (isBeanType(type)) {
        // Bean kinds pass a null component class to the factory.
        String beanClassName = propertyBeanType.getBeanSchemaName();
        Class<?> beanClass = Class.forName(beanClassName);
        attributeTypeBuilder = AttributeTypeBuilderFactory.getAttributeTypeBuilder(
            beanClass, null);
      } else {
        // Simple kinds, and collection kinds with no component type, use the factory's default
        // builder for the kind.
        attributeTypeBuilder = AttributeTypeBuilderFactory.getBuilderForType(type);
      }

      AttributeType<?> constructedType = attributeTypeBuilder.build();
      attributeSchemaBuilder.addAttributeType(name, constructedType);
    }

    return attributeSchemaBuilder.build();
  }

  /**
   * LIST, MAP, REFERENCE and MAGNET_NODE are collection kinds; every other kind falls through to
   * false.
   */
  private boolean isCollectionType(AttributeType.Type t) {
    switch (t) {
      case LIST:
      case MAP:
      case REFERENCE:
      case MAGNET_NODE:
        return true;
    }

    return false;
  }

  /**
   * MAGNET_BEAN and OBJECT are the bean kinds that carry a class name.
   */
  private boolean isBeanType(AttributeType.Type t) {

    switch (t) {
      case MAGNET_BEAN:
      case OBJECT:
        return true;
    }

    return false;
  }

  /**
   * Neither collection kinds nor bean kinds appear in this list.
   */
  private boolean isSimpleType(AttributeType.Type t) {
    switch (t) {
      case STRING:
      case ENUM:
      case BOOLEAN:
      case BYTE:
      case CHAR:
      case SHORT:
      case INTEGER:
      case LONG:
      case FLOAT:
      case DOUBLE:
      case BIG_DECIMAL:
      case BIG_INTEGER:
      case DATE:
      case URI:
      case MAGNET_URI:
      case DATA:
      case BYTES:
      case URL:
      case UUID:
        return true;
    }
    return false;
  }
}
