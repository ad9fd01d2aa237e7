package com.priraro.controller.schema.spi;

import com.priraro.model.beans.Bean;

import java.util.List;
import java.util.Set;

/**
 * Schema to enumerate valid methods and their parameters available for
 * consumption by a Mobile Controller.
 */
@Bean
public interface ControllerSchema {

  /**
   * Fully qualified class name of the class/interface being evaluated.
   * 
   * @return The class name for the target class
   */
  String getInterfaceClassName();
  
  /**
   * Description of the controller.
   * 
   * @return a human readable description of the controller's behavior
   */
  String getDescription();
  
  /**
   * Namespace for the controller.
   * 
   * @return the unique namespace for identifying a controller type
   */
  String getNamespace();
  
  /**
   * Feature name for the controller.
   *
   * @return the feature name
   */
  String getFeature();


  /**
   * List of how the Class name maps to certain languages. This is used by
   * the client (and server!) to make sure that the return types from these
   * languages are handled properly.
   * 
   * @return Class Name for the a respective language.
   */
  List<String> getSupportedTypes();

  /**
   * List of methods supported by this controller.
   * 
   * @return List of methods.
   */
  List<ControllerMethod> getMethods();

  /**
   * List of roles allowed with access to the controller. This is optional.
   * 
   * @return the list of roles, or null
   */
  Set<String> getRolesAllowed();

}
