/*
 * A HashSet of ControllerSchema values; the copying constructor fills it from the given set,
 * merging duplicates by equals.
 */
package com.priraro.controller.api;

import com.priraro.controller.schema.spi.ControllerSchema;

import java.util.HashSet;
import java.util.Set;

public class ControllerSchemaSet extends HashSet<ControllerSchema> implements
  Set<ControllerSchema> {

 private static final long serialVersionUID = 1L;

 public ControllerSchemaSet(Set<ControllerSchema> all) {
  super(all);
 }

 public ControllerSchemaSet() {
  super();
 }

}
