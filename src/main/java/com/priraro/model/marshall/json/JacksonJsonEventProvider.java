package com.priraro.model.marshall.json;

import com.priraro.base64.Base64;
import com.priraro.common.api.Reference;
import com.priraro.inject.Optional;
import com.priraro.model.api.EntityCreator;
import com.priraro.model.beans.marshall.JacksonAdapterProvider;
import com.priraro.model.beans.marshall.JsonReaderAdapter;
import com.priraro.model.beans.marshall.JsonWriterAdapter;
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

  private final JacksonAdapterProvider adapters = new JacksonAdapterProvider();

  @Inject
  private Reference<Base64> base64;

  @Inject
  private Reference<EntityCreator> entityCreator;

  @Inject
  @Optional
  private Reference<ObjectFactoryMapper> mapper;

  private ObjectFactoryMapper getMapper() {
    return mapper == null ? null : mapper.get();
  }

  @Override
  public JsonEventWriter getWriter(OutputStream output) {
    return new Writer(adapters.getAdapter(output), getMapper());
  }

  @Override
  public JsonEventReader getReader(InputStream input) {
    return new Reader(base64.get(), entityCreator.get(), adapters.getAdapter(input), getMapper());
  }

  private static class Reader extends AbstractJsonEventReader {
    Reader(Base64 base64, EntityCreator creator, JsonReaderAdapter adapter, ObjectFactoryMapper mapper) {
      super(base64, creator, adapter, mapper);
    }
  }

  private static class Writer extends AbstractJsonEventWriter {
    Writer(JsonWriterAdapter adapter, ObjectFactoryMapper mapper) {
      super(adapter, mapper);
    }
  }
}
