package com.priraro.model.annotations;

import com.priraro.model.api.Resource;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * annotation used to declare a relationship on a resource interface.
 * <pre>
 * @RelatesTo( type="customer-invoice", entityClass=MyInvoice.class, relation="myinvoices",
 * ownership=true, multiValued=true, from="..." )
 * public interface Customer extends Resource {
 * ...
 * </pre>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RelatesTo {

  /**
    * the magnet relationship type
    */
  String type() default "";

   /**
    * entity class to represent the resource using this relation.
    * if not set the related object is a generic Resource type
    */
  Class<?> entityClass() default Resource.class;

  /**
   * the name of the relation used to reach the related entities from this entity.
   */
  String relation() default "";

  /**
   * whether the relation is an ownership relation,
   * an ownership relation will cause delete of this entity
   * to cascade to the related entity.
   */
  boolean ownership() default true;

  /**
   * whether the relation allows multiple value
   */
  boolean multiValued() default true;

  /**
   * name of nested component that resides
   * in the referenced entity, used to resolve this relation.
   */
  String from() default "";
}
