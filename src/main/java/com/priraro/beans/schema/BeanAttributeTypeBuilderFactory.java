/*
 * Chooses an attribute type builder for a Java class, trying bean-specific cases before deferring
 * to the core factory. The checks run in a fixed order: non-enum classes with an ObjectFactory
 * become bean types, arrays other than byte[] become lists, Collection classes become lists of
 * their component class, Reference classes become references, and everything else goes to the core
 * factory. List and reference builders call back into getAttributeTypeBuilder for their component,
 * so nested beans, lists and references resolve recursively.
 */
package com.priraro.beans.schema;

import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.attributes.api.AttributeValueConverter;
import com.priraro.attributes.common.CoreAttributeTypeBuilderFactory;
import com.priraro.common.api.Reference;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;

import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * Factory to create Bean Attribute Type Builders for various types
 */
public class BeanAttributeTypeBuilderFactory extends CoreAttributeTypeBuilderFactory {

  /**
   * Enums skip the factory check entirely, so an enum always reaches a later branch even when a
   * factory exists for it.
   */
  public static <T> AttributeTypeBuilder<T> getAttributeTypeBuilder(Class<T> clazz, Class<?> componentClass) {
    if (!clazz.isEnum()) {
      ObjectFactory objectFactory = ObjectFactory.tryGet(clazz);
      if (objectFactory != null) {
        return (AttributeTypeBuilder<T>) new BeanAttributeTypeBuilder(clazz);
      }
    }
    // String[] becomes a list whose actual class stays String[] and whose component is String's
    // type, while byte[] goes on to the later checks.
    if (clazz.isArray() && clazz != byte[].class) {
      return (AttributeTypeBuilder<T>) BeanListAttributeTypeBuilder.ofArray(clazz);
    }
    if (Collection.class.isAssignableFrom(clazz)) {
      // A raw collection with no component class is treated as a list of Object.
      if (componentClass == null) {
        componentClass = Object.class;
      }
      return (AttributeTypeBuilder<T>) new BeanListAttributeTypeBuilder(componentClass);
    }
    if (Reference.class.isAssignableFrom(clazz)) {
      // A null componentClass here makes the reference builder's constructor throw.
      return (AttributeTypeBuilder<T>) new BeanReferenceAttributeTypeBuilder(componentClass);
    }

    return CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(clazz, componentClass);
  }

  /**
   * Creates a new, empty type.
   */
  public static AttributeTypeBuilder<?> getBuilderForType(AttributeType.Type type) {
    // Only MAGNET_BEAN is handled here, and a new bean type starts out bound to Object.class.
    switch (type) {
      case MAGNET_BEAN:
        return new BeanAttributeTypeBuilder(Object.class);
      default:
        return CoreAttributeTypeBuilderFactory.getBuilderForType(type);
    }
  }

  @XmlType(name = "type-bean")
  public static class BeanAttributeTypeBuilder extends AbstractBeanAttributeType {

    @Override
    public Object copy(Object toCopy) {
      if (toCopy == null) {
        return null;
      }
      ObjectFactory objectFactory = ObjectFactory.get(toCopy);
      Object copied = objectFactory.create();
      Collection<ObjectProperty> properties = objectFactory.getProperties();
      for (ObjectProperty objectProperty : properties) {
        objectProperty.set(copied, objectProperty.get(toCopy));
      }
      return copied;
    }

    BeanAttributeTypeBuilder(Class<?> clazz) {
      super(clazz);
    }

    @Override
    public AttributeValueConverter<?> getValueConverter() {
      // Beans cannot be parsed from text, so every valueOf call throws
      // UnsupportedOperationException.
      return new AttributeValueConverter() {

        @Override public Object valueOf(CharSequence stringValue) {
          throw new UnsupportedOperationException(
              "Setting Nodes from a string is not supported yet. We should use the marhsaller here.."
          );
        }

      };
    }

  }

  public static class BeanListAttributeTypeBuilder extends CoreListAttributeTypeBuilder {

    protected BeanListAttributeTypeBuilder(Class actualClass, Class componentClass) {
      super(actualClass, componentClass);
    }

    BeanListAttributeTypeBuilder(Class<?> componentClass) {
      super(List.class, componentClass);
      // The null check runs after super, and the component's type is then built at once, recursing
      // for nested lists or beans.
      if(componentClass == null) {
        throw new IllegalArgumentException("List types must specify the component class");
      }
      componentType = BeanAttributeTypeBuilderFactory.getAttributeTypeBuilder(componentClass, null).build();
    }

    /**
     * An array (other than byte[]) is a list whose component is the array's component type; the
     * array class stays the actual class.
     */
    static BeanListAttributeTypeBuilder ofArray(Class<?> arrayClass) {
      // For int[], the actual class stays int[] and the component type is built from int.
      BeanListAttributeTypeBuilder list = new BeanListAttributeTypeBuilder(arrayClass, arrayClass.getComponentType());
      list.componentType = getAttributeTypeBuilder(arrayClass.getComponentType(), null).build();
      return list;
    }
  }


  public static class BeanReferenceAttributeTypeBuilder extends CoreReferenceAttributeTypeBuilder {

    protected BeanReferenceAttributeTypeBuilder(Class<?> actualClass, Class<?> componentClass) {
      super(actualClass, componentClass);
    }

    protected BeanReferenceAttributeTypeBuilder(Class<?> componentClass) {
      super(Reference.class, componentClass);
      if (componentClass == null) {
        throw new IllegalArgumentException("Reference types must specify the ComponentClass");
      }
      // Builds the referenced class's attribute type at once, so a Reference to a bean resolves to
      // a bean component type.
      componentType = BeanAttributeTypeBuilderFactory.getAttributeTypeBuilder(componentClass, null).build();
    }

  }

}
