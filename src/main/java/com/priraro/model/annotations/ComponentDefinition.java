package com.priraro.model.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ComponentDefinition annotation allows users to define components in entity definition.
 * Nested component objects are accessed on the instances of the
 * entities via the annotated "get" method.
 *
 * Example of usage of ComponentDefinition annotation:
 * <pre>
 *   public interface Customer1 extends Resource {
 *
 *     &#64;ComponentDefinition( clazz=Customer1Component.class, name = "CUSTCL" )
 *     Customer1Component getCustomer();
 *   }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ComponentDefinition {
  /**
   * define adapter class for the component (e.g. CustomerComponentType)
   */
  Class<?> clazz();
  /**
   * define the name of the component (e.g. INVCL)
   */
  String name();
}
