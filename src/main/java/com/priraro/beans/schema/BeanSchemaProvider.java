/*
 * Builds a fixed, non-dynamic attribute schema once, in the constructor, from a bean class's
 * ObjectFactory properties, and subclasses expose it through getAttributeSchema. The schema's type
 * and collection name both come from this provider's first alias, or from the configured name of
 * the bean class when there is no alias. Each property becomes one attribute.
 * BeanAttributeTypeBuilderFactory picks its builder from the property's class and, for iterables
 * and references, from its first type argument.
 */
package com.priraro.beans.schema;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.AttributeSchemaProvider;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.common.api.Reference;
import com.priraro.common.api.SecuritySensitive;
import com.priraro.config.common.ProviderHelper;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.reflection.Type;

import java.lang.reflect.Method;
import java.util.List;

public abstract class BeanSchemaProvider implements AttributeSchemaProvider {

  private final AttributeSchema schema;

  public BeanSchemaProvider(Class<?> beanType) {
    ObjectFactory<?> factory = ObjectFactory.get(beanType);

    List<String> aliases = ProviderHelper.getInstance().aliasNamesOf(this);

    String beanName;
    // When several aliases exist, only the first is used.
    if (aliases.size() > 0) {
      beanName = aliases.get(0);
    } else {
      beanName = ProviderHelper.getInstance().nameOf(beanType);
    }

    AttributeSchemaBuilder builder =
        BeanAttributeSchema.builder()
                           .entityClass(beanType.getName())
                           .description(factory.getDescription() == null ? "" : factory.getDescription())
                           .collection(beanName)
                           .type(beanName)
                           .dynamic(false);

    for (ObjectProperty property : factory.getProperties()) {

      Type<?> type = property.getType();
      Class<?> targetType = type.getUnderlyingType();
      Class<?> componentType = null;
      // For List<Address> the component is Address, and for Reference<Order> it is Order. Only the
      // first type argument is read.
      if (Iterable.class.isAssignableFrom(targetType)) {
        componentType = type.asType(Iterable.class).getTypeArguments().get(0).getUnderlyingType();
      } else if (Reference.class.isAssignableFrom(targetType)) {
        componentType = type.asType(Reference.class).getTypeArguments().get(0).getUnderlyingType();
      }

      SecuritySensitive ss = null;
      // The secure flag comes from a SecuritySensitive annotation on the getter, so a property
      // without a getter binding is never marked secure.
      Method method = property.getGetMethodBinding();
      if (method != null) {
        ss = method.getAnnotation(SecuritySensitive.class);
      }

      AttributeTypeBuilder<?> attributeType =
          BeanAttributeTypeBuilderFactory.getAttributeTypeBuilder(targetType, componentType);
      if (property.getDescription() != null) {
        attributeType.description(property.getDescription());
      }
      if (componentType != null) {
        attributeType.componentName(componentType.getName());
      }
      // TODO We don't have any mechanism to expose ordering yet, maybe we should here
      attributeType.ranking(0);
      attributeType.name(property.getName());
      // Only primitive properties are required, so an int property is required but an Integer
      // property is not.
      attributeType.required(targetType.isPrimitive());
      // TODO We don't have any mechanism to expose searchable yet, maybe we should here
      attributeType.searchable(false);
      attributeType.secure(null != ss);
      // TODO We don't have any mechanism to expose visibility yet, maybe we should here
      attributeType.visible(true);
      // TODO We don't have any mechanism to expose indexing yet, maybe we should here.
      attributeType.indexed(false);

      // Keyed by property name, so two properties with the same name would make addAttributeType
      // throw.
      builder.addAttributeType(property.getName(), attributeType.build());
    }

    schema = builder.build();

  }

  @Override
  public AttributeSchema getAttributeSchema() {
    return schema;
  }

}
