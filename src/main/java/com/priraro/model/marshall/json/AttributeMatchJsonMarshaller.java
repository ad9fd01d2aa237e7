/*
 * Reads and writes AttributeMatch objects as JSON under the json and related media names. Reading
 * builds a new parser over an event reader, and the parser assembles the match through an
 * AttributeMatchBuilder chosen by entity class name. Writing delegates to a shared
 * AttributeMatchWriter. A MarshallingException surfaces as IOException on read, but as the
 * unchecked PlatformRuntimeException on write.
 */
package com.priraro.model.marshall.json;

import com.priraro.attributes.api.AttributeMatch;
import com.priraro.attributes.api.AttributeMatchBuilderInterface;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.SupportedTargets;
import com.priraro.inject.NamedAlias;
import com.priraro.inject.ServiceRank;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.impl.attributes.AttributeMatchBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Singleton;

/**
 * A {@link Marshaller} implementation for {@link AttributeMatch} in JSON format.
 */
@Singleton
@NamedAlias({
        AbstractJsonMarshaller.JSON,
        AbstractJsonMarshaller.APPLICATION_JSON,
        "related",
        "multipart/related",
})
@ServiceRank(8)
@SupportedTargets(AttributeMatch.class)
public class AttributeMatchJsonMarshaller extends AbstractJsonMarshaller<AttributeMatch> {

    // No need to synchronized
    private AttributeMatchWriter matchWriter = new AttributeMatchWriter();

    // Package-private hook that returns a new parser for each reader, so each read call gets its
    // own parser.
    AbstractAttributeMatchParser<?, ?> getParser(JsonEventReader r) {
        return new AttributeMatchParser(r);
    }

    // Inner, non-static class whose only own work is to supply the builder the base parser uses,
    // looked up by the entity class name the base parser passes in.
    class AttributeMatchParser extends AbstractAttributeMatchParser<AttributeMatch, AttributeMatchBuilder> {

        public AttributeMatchParser(JsonEventReader r) {
            super(r);
        }

        @Override
        AttributeMatchBuilderInterface<AttributeMatch, AttributeMatchBuilder> getBuilder(String entityClassName) {
            return AttributeMatchBuilder.getBuilder(entityClassName);
        }
    }

    @Override
    public AttributeMatch read(@SuppressWarnings("unused") Class<?> typeToRead, InputStream is,
            @SuppressWarnings("unused") String mediaType) throws IOException {
        JsonEventReader r = getJsonEventReader(is);
        try {
            return getParser(r).parseMatch();
        } catch (MarshallingException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(AttributeMatch output, OutputStream os, @SuppressWarnings("unused") String mediaType)
            throws IOException {
        try {
            JsonEventWriter w = getJsonEventWriter(os);
            // The writer object is reused across calls; the state for each call lives in the event
            // writer made from this stream.
            matchWriter.writeDocument(output, w);
        } catch (MarshallingException e) {
            throw new PlatformRuntimeException(e);
        }
    }
}
