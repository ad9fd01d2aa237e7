package com.priraro.controller.schema.spi;

import com.priraro.model.beans.Bean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

/**
 * Schema to enumerate valid methods and their parameters available for
 * consumption by a Mobile Controller.
 */
@Bean
public interface ControllerMethod {
  /**
   * Name of the method as defined on the component.
   * 
   * @return The method name.
   */
  String getName();

  /**
   * Get the original name from the Java source interface where this method is
   * defined. This may differ from the {@link ControllerMethod#getName()}
   * depending on the code generation scheme used.
   *
   * @return the name of the method as it appears on the source interface
   */
  String getOriginalName();

  /**
   * Description of the function of this method.
   * 
   * @return Human readable description of the method.
   */
  String getDescription();

  /**
   * Path to call the method on the server side.
   * 
   * @return Path that uniquely identifies the method.
   */
  String getPath();

  /**
   * An HTTP request schema for this method. If the path has url
   * path-params, then it may be useful to have a description of
   * the path parameters. It is ok if this is null and no exception
   * will be thrown.
   * 
   * It can also be a query-param style string, if all the params are
   * derived from query-params or implied via annotations.
   *
   * @return the http url path parameter template for this method
   */
  String getHttpRequestTemplate();


  /**
   * The type of method for invoking.
   * 
   * @return METHOD
   */
  METHOD getMethod();

  /**
   * List of parameters for this method.
   * 
   * @return List of params in the same order as the method parameters
   */
  List<ControllerParam> getParameters();

  /**
   * Returned type from the method. TODO: Is this a binary type, fully qualified
   * class name, etc.?
   * 
   * @return return type of the method
   */
  String getReturnType();

  /**
   * Returned component class from the method.
   *
   * @return return component class type of the method
   */
  Class<?> getReturnClass();

  /**
   * Same as getReturnType but returns the type as a java-like Type for compatibility.
   *
   * @return return type of the method
   */
  Type getGenericReturnType();
  /**
   * List of media - types that are produced by the method
   * 
   * @return A list of IANA mime media-types
   */
  Set<String> getProduces();

  /**
   * List of media types allowed as input to the method
   * 
   * @return A list of IANA mime media-types
   */
  Set<String> getConsumes();

  /**
   * List of roles allowed with access to the method
   * 
   * @return the list of roles, or null
   */
  Set<String> getRolesAllowed();
  /**
   * Method types supported by the controller.
   */
  public enum METHOD {
    /**
     * Constant order fixes ordinal() and values() order, so inserting a constant shifts every
     * ordinal after it. ControllerMethodImpl reports POST when no method was set, so a method
     * built without calling method() is indistinguishable from one set to POST.
     */
    POST, PUT, GET, DELETE, HEAD
  }
}
