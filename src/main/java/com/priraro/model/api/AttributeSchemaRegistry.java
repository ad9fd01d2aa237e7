package com.priraro.model.api;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.inject.Contract;

/**
 * Service used to "register" attribute schemas
 * so that user logic can make use of them.
 */
@Contract
public interface AttributeSchemaRegistry {

  /**
   * make the attributeSchema known to user logic.
   */
  public void addAttributeSchema(AttributeSchema attributeSchema);

  /**
    * removes the attribute schema with the specified name.
    */
  public boolean removeAttributeSchema( final String name );

}
