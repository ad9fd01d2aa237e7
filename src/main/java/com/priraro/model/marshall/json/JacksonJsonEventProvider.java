/*
 * Creates the JSON event readers and writers for streams, building each one on an adapter that the
 * injected JsonAdapterProvider makes for the given stream. Every injected reference is resolved on
 * each call. The object-factory mapper is optional and is passed on as null when it is absent.
 */
package com.priraro.model.marshall.json;

import com.priraro.base64.Base64;
import com.priraro.common.api.Reference;
import com.priraro.inject.Optional;
import com.priraro.model.api.EntityCreator;
import com.priraro.model.beans.marshall.JsonAdapterProvider;
import com.priraro.model.beans.spi.ObjectFactoryMapper;

import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The JSON event readers and writers of the marshallers, on Jackson adapters.
 */
@Singleton
public class JacksonJsonEventProvider implements JsonEventProvider {

  @Inject
  private Reference<JsonAdapterProvider> adapters;

  @Inject
  private Reference<Base64> base64;

  @Inject
  private Reference<EntityCreator> entityCreator;

  /**
   * Optional, so this field may stay null when no mapper is bound.
   */
  @Inject
  @Optional
  private Reference<ObjectFactoryMapper> mapper;

  /**
   * Returns null either when the reference was not injected or when it resolves to null.
   */
  private ObjectFactoryMapper getMapper() {
    return mapper == null ? null : mapper.get();
  }

  @Override
  public JsonEventWriter getWriter(OutputStream output) {
    return new AbstractJsonEventWriter(adapters.get().getAdapter(output), getMapper());
  }

  @Override
  public JsonEventReader getReader(InputStream input) {
    // The empty braces create an anonymous subclass of AbstractJsonEventReader for each reader.
    return new AbstractJsonEventReader(base64.get(), entityCreator.get(), adapters.get().getAdapter(input),
        getMapper()) {};
  }
}
