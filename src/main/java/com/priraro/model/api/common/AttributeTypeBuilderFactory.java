/*
 * Picks an attribute type builder for a Java class, extending the bean factory with node,
 * collection and reference handling. getAttributeTypeBuilder tests the class against ResourceNode,
 * Collection and Reference in that order and falls back to the bean factory, so the first match
 * wins. The list and reference builders call back into that method to build their component type,
 * so components get the same node-aware choice. getBuilderForType does the same dispatch keyed by
 * an AttributeType.Type instead of a class.
 */
package com.priraro.model.api.common;

import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.attributes.api.AttributeValueConverter;
import com.priraro.beans.schema.BeanAttributeTypeBuilderFactory;
import com.priraro.common.api.Reference;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.projection.ResourceProjection;

import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

public class AttributeTypeBuilderFactory extends BeanAttributeTypeBuilderFactory {

  /**
   * Attribute type for resource nodes.
   */
  @XmlType(name = "type-node")
  public static class NodeAttributeTypeBuilder extends AbstractAttributeType<ResourceNode> {

    @Override
    public ResourceNode copy( final Object toCopy ) {
      // Null copies to null; otherwise the Resource, ResourceProjection and ResourceNode tests run
      // in order and the first match picks the EntityFactory copy, while any other object throws.
      if( null == toCopy ) {
        return null;
      }
      if( Resource.class.isInstance(toCopy) ) {
        return EntityFactory.copyEntity(Resource.class.cast(toCopy));
      }

      if( ResourceProjection.class.isInstance(toCopy) ) {
        return EntityFactory.copyResourceProjection(ResourceProjection.class.cast(toCopy));
      }

      if( ResourceNode.class.isInstance(toCopy) ) {
        return EntityFactory.copyNode(ResourceNode.class.cast(toCopy));

      }
      throw new UnsupportedOperationException();
    }

    @Override
    public AttributeValueConverter<ResourceNode> getValueConverter() {
      return new AttributeValueConverter<ResourceNode>() {
        @Override
        public ResourceNode valueOf( final CharSequence sequence ) {
          // Every call throws, so node values cannot be parsed from text through this converter.
          throw new UnsupportedOperationException("Setting Nodes from a string is not supported yet. We should use the marhsaller here..");
        }
      };
    }

    NodeAttributeTypeBuilder( Class<? extends ResourceNode> clazz ) {
      super(clazz);
    }
  }

  public static class ReferenceAttributeTypeBuilder extends BeanAttributeTypeBuilderFactory.BeanReferenceAttributeTypeBuilder {

    protected ReferenceAttributeTypeBuilder( final Class<?> actualClass,
                                             final Class<?> componentClass ) {
      super(actualClass, componentClass);
    }

    protected ReferenceAttributeTypeBuilder( final Class<?> componentClass ) {
      super(Reference.class, componentClass);
      // The null check runs only after the superclass constructor has already received the value;
      // a null component class then throws here, so getAttributeTypeBuilder cannot return a
      // reference builder without one.
      if( null == componentClass ) {
        throw new IllegalArgumentException("Reference types must specify the ComponentClass");
      }

      // Resolved through this factory rather than the bean one, so a reference to a ResourceNode
      // subtype gets a node component type.
      this.componentType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(componentClass, null).build();
    }
  }

  public static class ListAttributeTypeBuilder extends BeanAttributeTypeBuilderFactory.BeanListAttributeTypeBuilder {

    protected ListAttributeTypeBuilder( final Class<?> componentClass ) {
      super(List.class, componentClass);

      if( null == componentClass ) {
        throw new IllegalArgumentException("List types must specify the component class");
      }
      // Same recursion as for references: with String as component, the component type comes from
      // getAttributeTypeBuilder(String.class, null).
      this.componentType = AttributeTypeBuilderFactory.getAttributeTypeBuilder(componentClass, null).build();
    }

  }

  /**
   * Get a type builder.
   * 
   * @param clazz
   *          the class
   * @param componentClass
   *          the generic parameterized type.
   * @return the builder.
   */
  @SuppressWarnings("unchecked")
  public static <T> AttributeTypeBuilder<T> getAttributeTypeBuilder( final Class<T> clazz,
                                                                     final Class<?> componentClass ) {
    if( ResourceNode.class.isAssignableFrom(clazz) ) {
      return (AttributeTypeBuilder<T>) new NodeAttributeTypeBuilder((Class<ResourceNode>) clazz);
    }
    if( Collection.class.isAssignableFrom(clazz) ) {
      // Example: getAttributeTypeBuilder(ArrayList.class, null) reaches here, the component
      // becomes Object.class, and the result is a ListAttributeTypeBuilder whose actual class is
      // List rather than ArrayList.
      Class<?> lcComponent = componentClass;

      // Collections without a component class default to Object.
      if( null == lcComponent ) {
        lcComponent = Object.class;
      }
      return (AttributeTypeBuilder<T>) new ListAttributeTypeBuilder(lcComponent);
    }
    if( Reference.class.isAssignableFrom(clazz) ) {
      return (AttributeTypeBuilder<T>) new ReferenceAttributeTypeBuilder(componentClass);
    }
    return BeanAttributeTypeBuilderFactory.getAttributeTypeBuilder(clazz, componentClass);
  }

  /**
   * @param type the attribute type
   * @return a builder for the given type.
   */
  public static AttributeTypeBuilder<?> getBuilderForType( final AttributeType.Type type ) {
    // Only MAGNET_NODE is handled locally, using ResourceNode itself as the class; every other
    // kind is delegated.
    switch( type ) {
      case MAGNET_NODE: {
        return new NodeAttributeTypeBuilder(ResourceNode.class);
      }
      default: {
        return BeanAttributeTypeBuilderFactory.getBuilderForType(type);
      }
    }
  }
}
