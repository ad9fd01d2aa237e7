package com.priraro.model.api;

import com.priraro.api.MagnetUriContainer;
import com.priraro.model.api.relations.Relationships;

/**
 * The base interface of all entities.
 * <p/>
 * An Entity represents data, in a specified schema, within an online application system.
 * e.g. Account, Contact, Opportunity, Order, Service, etc.
 */
public interface Resource
  extends
    MagnetUriContainer, ResourceNode {

  //
  //  system attributes names
  //

  /**
   * name of attribute that represents the unique, user defined, resource id.
   */
  public static final String ATTR_ID = "id";


  /**
   * Flag that represents active (enabled), or suspended (disabled), resources.
   */
  public static final String ATTR_MAGNETACTIVE = "magnetActive";

  /**
   * Internal version number of magnet entity data structure.
   */
  public static final String ATTR_MAGNETVERSION = "magnetVersion";

  /**
   * internal unique system url
   */
  public static final String ATTR_MAGNETURI = "magnetUri";

  //
  // methods
  //

  /**
   * the primary, user defined, resource id.
   */
  public String getId();

  /**
   * can be used to query if a resource has been enabled
   * or disabled.
   */
  public boolean isActive();

  /**
   * return the currently set relationships.
   */
  public Relationships getRelationships();

  /**
   * get a reference to the entity manager that is used to manage instances of this resource.
   */
  public ResourceManager getEntityManager();
}
