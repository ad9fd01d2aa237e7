package com.priraro.model.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * EntityDefinition annotation allows for definition of entity types
 * that extend base entity type (SoR specific)
 * e.g. @EntityDefinition(collection = "customer")
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface EntityDefinition {
  // Collection name of the entity type, e.g. "customer". It has no default, so it must always be
  // given.
  String collection();
}
