/*
 * Marshals plain objects that have a registered ObjectFactory, excluding resource nodes, by
 * delegating to a JsonBeanWriter and JsonBeanReader built from the injected mapper. postConstruct
 * must run before read or write, because both helpers stay null until then. Each call gets a fresh
 * JSON adapter for its stream from the optional adapter provider. The context map can supply data
 * handlers and a flag that controls the type tag.
 */
package com.priraro.model.marshall.json;

import com.priraro.attributes.api.DataReadHandler;
import com.priraro.attributes.api.DataWriteHandler;
import com.priraro.base64.Base64;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.Reference;
import com.priraro.core.NanoServices;
import com.priraro.core.api.PostConstruct;
import com.priraro.inject.NamedAlias;
import com.priraro.inject.Optional;
import com.priraro.inject.ServiceRank;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.marshall.JsonAdapterProvider;
import com.priraro.model.beans.marshall.JsonBeanReader;
import com.priraro.model.beans.marshall.JsonBeanWriter;
import com.priraro.model.beans.marshall.JsonWriterAdapter;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.beans.spi.ObjectFactoryMapper;
import com.priraro.model.spi.marshallers.ExtendedMarshaller;
import com.priraro.model.spi.marshallers.common.AbstractMarshaller;
import com.priraro.model.spi.publishers.DynamicSupports;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@ServiceRank(0)
@NamedAlias({"json", "application/json", "related", "multipart/related"})
public class ObjectFactoryJsonMarshaller<T> extends AbstractMarshaller<T> implements ExtendedMarshaller<T>,
  DynamicSupports, PostConstruct {
  protected static final Set<String> MEDIA_TYPES =
    new HashSet<String>(Arrays.asList(new String[] {"json", "application/json", "related", "multipart/related"}));

  // Used only by the bean reader, which receives it in postConstruct.
  @Inject
  Base64 base64;

  @Inject
  private Reference<ObjectFactoryMapper> mapperReference;

  // Marked optional, and getAdapterProvider fails with an AssertionError when the reference yields
  // no provider.
  @Inject
  @Optional
  Reference<JsonAdapterProvider> adapterProvider;

  private JsonBeanWriter beanWriter;
  private JsonBeanReader beanReader;

  @Override
  public void postConstruct() {
    beanWriter = new JsonBeanWriter(mapperReference.get());
    beanReader = new JsonBeanReader(base64, mapperReference.get());
  }

  @Override
  public Set<String> getSupportedMediaTypes() {
    return MEDIA_TYPES;
  }

  static NanoServices getServices() {
    return NanoServices.getGlobalInstance();
  }


  @Override
  public void write(T toWrite, OutputStream entityStream, String mediaType) {
    write(toWrite, entityStream, mediaType, null);
  }

  @Override
  public void write(T toWrite, OutputStream entityStream, String mediaType, Map<String, Object> context) {
    try {
      // The type tag is written unless the context holds a "magnet-type" entry. When that entry is
      // present its Boolean value decides, so mapping it to false suppresses the tag.
      Boolean writeTypeTag = true;
      DataWriteHandler writeHandler = null;
      if (context != null) {
        writeHandler = (DataWriteHandler) context.get(DataWriteHandler.class.getName());
        if (context.containsKey("magnet-type")) {
          writeTypeTag = (Boolean) context.get("magnet-type");
        }
      }
      JsonWriterAdapter adapter = getAdapterProvider().getAdapter(entityStream);
      beanWriter.write(adapter, toWrite, writeHandler, writeTypeTag.booleanValue());
      adapter.finishDocument();
    } catch (IOException e) {
      throw new PlatformRuntimeException(e);
    } catch (MarshallingException e) {
      throw new PlatformRuntimeException(e);
    }
  }

  @Override
  public T read(Class<?> toRead, InputStream entityStream, String mCtx) throws IOException {
    return read(toRead, entityStream, mCtx, null);
  }

  @Override
  public T read(Class<?> toRead, InputStream entityStream, String mediaType,
                Map<String, Object> context) throws IOException {
    ObjectFactory objectFactory = ObjectFactory.get(toRead);
    DataReadHandler dataReadHandler = context != null ? (DataReadHandler) context.get(DataReadHandler.class.getName()) : null;
    // The reader builds the value through the target's ObjectFactory, and the result is cast to T
    // without a check.
    return (T) beanReader.read(getAdapterProvider().getAdapter(entityStream), objectFactory, dataReadHandler);
  }

  // For example, a ResourceNode subtype is refused for any media type, and a bean class with
  // "text/xml" is refused. With a null media type, only the ObjectFactory lookup decides.
  @Override
  public boolean supportsTarget(Class<?> target, String mediaType) {
    // filter out resource nodes
    if (ResourceNode.class.isAssignableFrom(target)) return false;
    // only the known media types, and only targets with a registered object factory
    if (null != mediaType && !MEDIA_TYPES.contains(mediaType)) return false;

    return null != (ObjectFactory.tryGet(target));
  }

  public JsonAdapterProvider getAdapterProvider() {
    JsonAdapterProvider provider = adapterProvider.get();
    if (provider == null)
      throw new AssertionError("Missing JSON Adapter Provider");
    return adapterProvider.get();
  }
}
