/*
 * Serves one named configuration instance from a Properties object. Attributes are copied into a
 * string-keyed map, and single values are read as text. The attribute schema is built lazily from
 * the bean interface: each public getter becomes one attribute, and the result is cached.
 */
package com.priraro.config.common;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.attributes.common.CoreAttributeTypeBuilderFactory;
import com.priraro.beans.schema.BeanAttributeSchema;
import com.priraro.common.api.SecuritySensitive;
import com.priraro.config.api.Configuration;
import com.priraro.inject.Dynamic;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A {@link Configuration} over properties; its schema holds one attribute per getter of the config
 * bean interface.
 */
public class PropertiesConfiguration implements Configuration {
  private final String name;
  private final String instanceId;
  private final Properties props;
  private final Class<?> beanType;
  private AttributeSchema schema;

  public PropertiesConfiguration(String name, String instanceId, Properties props, Class<?> beanType) {
    this.name = name;
    this.instanceId = instanceId;
    this.props = props;
    this.beanType = beanType;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getInstanceId() {
    return instanceId;
  }

  @Override
  public Map<String, Object> getAttributes() {
    // Builds a new map on each call, so changing it never touches props; keys become strings while
    // values keep their stored objects.
    Map<String, Object> result = new LinkedHashMap<>();
    for (Map.Entry<Object, Object> e : props.entrySet()) {
      result.put(e.getKey().toString(), e.getValue());
    }
    return result;
  }

  @Override
  public String getValueAsString(String key) {
    // Uses get rather than getProperty, so defaults chained into the Properties are not consulted.
    Object value = props.get(key);
    return null == value ? null : value.toString();
  }

  @Override
  public synchronized AttributeSchema getAttributeSchema() {
    // Built on the first call and then cached; the method is synchronized, so concurrent first
    // calls build it only once.
    if (null == schema) {
      AttributeSchemaBuilder builder = BeanAttributeSchema.builder().type(name).entityClass(beanType.getName())
          .dynamic(beanType.isAnnotationPresent(Dynamic.class))
          .description(ProviderHelper.getInstance().descriptionOf(beanType));
      // Methods that are not getters get a null name and add no attribute.
      for (Method m : beanType.getMethods()) {
        String attr = attributeNameOf(m);
        if (null != attr) {
          AttributeTypeBuilder<?> type = CoreAttributeTypeBuilderFactory.getAttributeTypeBuilder(m.getReturnType(), null);
          type.name(attr).description(ProviderHelper.getInstance().descriptionOf(m))
              .secure(m.isAnnotationPresent(SecuritySensitive.class));
          builder.addAttributeType(attr, type.build());
        }
      }
      schema = builder.build();
    }
    return schema;
  }

  /**
   * @return the attribute a getter of a config bean reads, or null for other methods.
   */
  static String attributeNameOf(Method m) {
    // Only methods with no arguments, a non-void return and no default body, declared outside
    // Object, qualify; getItems() gives "items" and isActive() gives "active", while size() gives
    // null.
    if (0 != m.getParameterTypes().length || void.class == m.getReturnType() || m.isDefault()
        || Object.class == m.getDeclaringClass()) {
      return null;
    }
    return NamedHandler.getBeanAttributeName(m.getName(), true);
  }
}
