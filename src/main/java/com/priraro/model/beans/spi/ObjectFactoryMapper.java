package com.priraro.model.beans.spi;

import com.priraro.inject.Contract;
import com.priraro.model.beans.ObjectFactory;

/**
 * This is used to ask which type this factory represents and which type
 * representation should by used for this {@link ObjectFactory}
 */
@Contract
public interface ObjectFactoryMapper {
  /**
   * Returns the {@link ObjectFactory} associated with the requested type or <code>null</code> if not found
   *
   * @param magnetType The requested type
   * @return The {@link ObjectFactory} associated with the requested type or <code>null</code> if not found
   */
  public ObjectFactory getFactoryForType(String magnetType);

  /**
   * Returns the mapped type for the given {@link ObjectFactory} or <code>null</code> if not found
   *
   * @param type The {@link ObjectFactory} to map
   * @return The mapped type for the given {@link ObjectFactory} or <code>null</code> if not found
   */
  public String getTypeForObjectFactory(ObjectFactory type);
}
