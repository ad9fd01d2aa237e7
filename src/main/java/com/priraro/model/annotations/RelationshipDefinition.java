package com.priraro.model.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * annotation used to mark methods that return
 * a relationship.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RelationshipDefinition {

  // Has no default, so every use must state it. It is separate from fromOwnership, which defaults
  // to false.
  public boolean ownership();

   /**
    * the (optional) instance name that corresponds to
    * the "owning side" entity.
    */
  public String instanceName() default "";

   /**
    * name of the component that owns the relationship.
    */
   public String from() default "";

  /**
   * indicates whether the from side of the relationship is an owner.
   */
  public boolean fromOwnership() default false;

}
