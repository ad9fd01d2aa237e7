/*
 * Marshals resource nodes to and from JSON with the event reader and writer from the injected
 * JsonEventProvider. Writing opens a document, then either writes a full Resource through
 * writeEntity or, for projections and other nodes, writes a type header plus the attributes, and
 * closes the document; reading hands the stream to the reader's parseEntity. An optional Data
 * handler and an optional name filter are taken from the context map, each keyed by the fully
 * qualified name of its class. The class also emits a sample document that lists every schema
 * attribute with a placeholder value.
 */
package com.priraro.model.marshall.json;

import com.priraro.attributes.api.AttributeContainer;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.DataReadHandler;
import com.priraro.attributes.api.DataWriteHandler;
import com.priraro.common.api.SupportedTargets;
import com.priraro.core.NanoServices;
import com.priraro.inject.NamedAlias;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.ResourceNodeWriteable;
import com.priraro.model.api.common.EntityFactory;
import com.priraro.model.api.projection.ResourceProjection;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.spi.marshallers.ExtendedMarshaller;
import com.priraro.model.spi.marshallers.MarshallerSampleGenerator;
import com.priraro.model.spi.marshallers.NameFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Singleton;

/**
 * A {@link Marshaller} implementation for {@link Resource}s in JSON format.
 *
 */
@Singleton
@SupportedTargets(ResourceNode.class)
@NamedAlias({
        AbstractJsonMarshaller.JSON,
        AbstractJsonMarshaller.APPLICATION_JSON,
        "related",
        "multipart/related",
})
public class EntityJsonMarshaller<T extends ResourceNode>
        extends AbstractJsonMarshaller<T>
        implements ExtendedMarshaller<T>, MarshallerSampleGenerator<T> {

    // Hides the parent's set and adds the related and multipart/related names, matching the
    // aliases this class is registered under.
    protected static final Set<String> MEDIA_TYPES = new HashSet<>(Arrays.asList(JSON, APPLICATION_JSON,
            "related",
            "multipart/related"
    ));

    /**
     * Default constructor.
     * If this constructor is used, an {@link javax.inject.Inject}@{@link com.priraro.inject.Optional} {@link JsonEventProvider}
     * must exist in the application's context.
     * This injection may be on a variable or method.
     * If there is no provider defined, marshalling/unmarshalling will fail
     */
    public EntityJsonMarshaller() {
    }

    /**
     * @param eventProvider the JsonEventProvider used when marshalling JSON
     */
    public EntityJsonMarshaller(JsonEventProvider eventProvider) {
        super(eventProvider);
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
        // With no context map, no Data handler is installed.
        write(toWrite, entityStream, mediaType, null);
    }

    @Override
    public void write(T toWrite, OutputStream entityStream, @SuppressWarnings("unused") String mediaType, Map<String, Object> context) {
        // Resource takes precedence, so a node that is both a Resource and a ResourceProjection is
        // written as an entity.
        boolean isEntity = Resource.class.isAssignableFrom(toWrite.getClass());
        boolean isProjection = !isEntity && ResourceProjection.class.isAssignableFrom(toWrite.getClass());

        assert null != eventProvider : "a json marshaller implementation is required";

        JsonEventWriter eew = eventProvider.getWriter(entityStream);
        // can we handle attributes that handle data
        DataWriteHandler writeHandler = (context != null) ? (DataWriteHandler) context.get(DataWriteHandler.class.getName()) : null;
        // Always called, with null when the context has no handler, so the writer's handler
        // matches this call's context.
        eew.setDataHandler(writeHandler);
        try {

            AttributeContainer container = (toWrite).getAttributeContainer();
            AttributeSchema schema = container.getAttributeSchema();

            // No startObject follows: the endObject below closes what startDocument opened, and
            // writeEntity or writeAttributes fills it.
            eew.startDocument();
            if (isEntity) {
                eew.writeEntity(Resource.class.cast(toWrite));
            } else {
                // For non-entities the header is _projection-type or magnet-type with the schema
                // type, the same choice AbstractJsonEventWriter makes for nested nodes, and no
                // relationships are written.
                if (isProjection) {
                    eew.writeField("_projection-type", schema.getType());
                } else {
                    eew.writeField("magnet-type", schema.getType());
                }
                eew.writeAttributes(container, schema);
            }
            eew.endObject();
            eew.finishDocument();
        } catch (Exception e) {
            // never should be thrown but wrap so we have a chance to diagnose
            throw new AssertionError(e);
        }
    }

    @Override
    public T read(Class<?> toRead, InputStream entityStream, String mCtx) throws IOException {
        return read(toRead, entityStream, mCtx, null);
    }

    @Override
    public T read(Class<?> toRead, InputStream entityStream, @SuppressWarnings("unused") String mediaType, Map<String, Object> context) throws IOException {
        assert null != eventProvider : "a json marshaller implementation is required";

        JsonEventReader jr = eventProvider.getReader(entityStream);
        // can we handle attributes that handle data

        DataReadHandler dataReadHandler = null;
        if (context != null) {
            // see if there is a pluggable data handler
            dataReadHandler = (DataReadHandler) context.get(DataReadHandler.class.getName());
        }
        // Set to null explicitly when the context has no read handler, as on the write side.
        jr.setDataHandler(dataReadHandler);

        NameFilter filter = context != null ? (NameFilter) context.get(NameFilter.class.getName()) : null;
        jr.setNameFilter(filter);

        try {
            // The reader builds the node for the requested class and must then reach the end of
            // the document; the result is cast to T unchecked, so a type mismatch only appears
            // where the caller uses the value.
            ResourceNodeWriteable workEntity = jr.parseEntity(toRead);
            jr.finishDocument();
            return (T) workEntity;
        } catch (MarshallingException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void generateSample(Class<T> toDescribeIn, OutputStream entityStream, String mediaType) {
        // The unchecked cast makes the schema lookup treat the given class as a Resource type.
        Class<? extends Resource> toDescribe = (Class<? extends Resource>) toDescribeIn;

        assert null != eventProvider : "a json marshaller implementation is required";

        JsonEventWriter eew = eventProvider.getWriter(entityStream);
        AttributeSchema schema = EntityFactory.getAttributeSchema(toDescribe);

        // When EntityFactory finds no schema, the method throws IllegalArgumentException before
        // anything is written.
        if (schema == null) {
            throw new IllegalArgumentException("The class specified must annotated with EntityDefinition");
        }

        try {
            // Each attribute, in schema order, becomes a field holding the literal string value,
            // so attributes name and age give two fields, name and age, each set to "value"; no
            // type header is written.
            eew.startDocument();
            // write each field
            for (AttributeType<?> attrType : schema.getAttributes()) {
                // write all fields
                eew.writeField(attrType.getName(), "value");
            }
            eew.endObject();
            eew.finishDocument();
        } catch (Exception e) {
            // never should be thrown but wrap so we have a chance to diagnose
            throw new AssertionError(e);
        }
    }
}
