package com.priraro.model.api;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Adds class-based schema lookup to the type-based SimpleSchemaManager. A class or a type may map
 * to several schema providers, so both single and list lookups exist.
 */
public interface SchemaManager
  extends
    SimpleSchemaManager {


  /**
   * Component classes for which schemas are known.
   */
  public Set<Class<?>> getSupportedClasses();

  /**
   * Returns the schema provider for the given class.
   * @param componentClass
   * @return the schema provider that defines the schema
   */
  public ResourceSchemaProvider getSchema(final Class<?> componentClass);

  /**
   * Returns the schema providers for the given type.
   * @param type
   * @return the resource schema providers that define the schema
   */
  public List<ResourceSchemaProvider> getSchemas(final String type);

  /**
   * Returns the schema providers for the given class.
   */
  public List<ResourceSchemaProvider> getSchemas(final Class<?> componentClass);

  /**
   * Indicate if the definitions are ready to be used.
   */
  public boolean isReady();

  /**
   * Return the configured schemas
   * @return a collection of ResourceSchemaProvider objects.
   * For most users of this class, the preferable alternative to this method is
   * {@link #getResourceSchemaProvider} which returns the schema provider for a
   * specific magnet type.
   */
  public Collection<ResourceSchemaProvider> getAllSchemas();

}
