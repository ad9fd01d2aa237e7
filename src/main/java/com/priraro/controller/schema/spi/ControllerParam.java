package com.priraro.controller.schema.spi;

import com.priraro.model.beans.Bean;
import com.priraro.model.beans.IgnoreMethod;

import java.lang.reflect.Type;
import java.util.Set;

/**
 * Schema to describe a parameter for {@link ControllerMethod}.
 */
@Bean
public interface ControllerParam {
  /**
   * Name of the parameter if applicable. This may be null for
   * unnamed parameters, e.g. in cases when the target language
   * does not carry parameter names at compile-time.
   *
   * @return The name of the param.
   */
  String getName();

  /**
   * The style of the parameters. This tells the client how the
   * request will be built. Typically, name and style will be used
   * in conjunction.
   *
   * This is useful for debugging and command-line executions.
   *
   * @return The style of the parameter (usually template or query)
   */
  STYLE getStyle();

  /**
   * Type string of the param. This can be a binary (or special) type and
   * follows a mapping scheme which should be consistent across all languages
   * managed by the system of controllers. This is only useful if no generic
   * type is specified.
   * 
   * @return Platform specific type for the param.
   */
  String getType();

  /**
   * The parameter type for this parameter in Java, If available. Not used
   * across the wire, but useful for runtime code-processing.
   *
   * @return The type of this parameter
   */
  @IgnoreMethod
  Type getGenericType();

  /**
   * The supported types for this parameter. Under normal circumstances, this
   * should be a 1:1 relationship with getType above, but this is dependent
   * on the system. This should support a widening conversion, e.g. if a server
   * side types supports short, then it must support int, long and number as well.
   * It can be used for doing local conversion of parameters from local to remote
   *
   * @return The types support to convert to and from on a server side node.
   */
  @IgnoreMethod
  Set<Class<?>> getSupportedTypes();

  /**
   * The supported types for this parameter. Under normal circumstances, this
   * should be a 1:1 relationship with getType above, but it may not necessarily
   * be.
   *
   * @return The supported type names that are supported by this parameter
   */
  Set<String> getSupportedTypeNames();

  /**
   * If the parameter type is optional. This is only applicable to the formparam
   * where the applicable values can be null, empty or unset. For parameter,
   * this value is typically set to false. It allows for more lenient
   * encoding/decoding.
   *
   * @return is this parameter optional.
   */
  boolean isOptional();
  /**
   * Styles of parameters.
   */
  public enum STYLE {
    /**
     * Constant order fixes ordinal() and values() order, so inserting a constant shifts every
     * ordinal after it. ControllerParamImpl reports PLAIN when no style was set, so PLAIN also
     * stands for "unspecified" and cannot be told apart from an explicit PLAIN.
     */
    MATRIX, HEADER, QUERY, FORM, TEMPLATE, PLAIN
  }
}
