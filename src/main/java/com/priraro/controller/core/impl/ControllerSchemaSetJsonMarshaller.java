/*
 * Marshals a whole ControllerSchemaSet as one JSON object whose "controllers" field is an array of
 * schema objects, each written and parsed by ControllerSchemaJsonHelper. When writing, it opens
 * and closes each element object itself, because the helper writes fields only. When reading,
 * parseOneSchema consumes each element's own start and end tokens, and the loop stops at the end
 * of the array. The class carries a service rank alongside the same json aliases as the
 * single-schema marshaller.
 */
package com.priraro.controller.core.impl;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.SupportedTargets;
import com.priraro.controller.api.ControllerSchemaSet;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.inject.NamedAlias;
import com.priraro.inject.ServiceRank;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.marshall.json.AbstractJsonMarshaller;
import com.priraro.model.marshall.json.JsonEventReader;
import com.priraro.model.marshall.json.JsonEventWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Singleton;

/**
 * Marshall a set of controller schemas to and from JSON under the "controllers" tag.
 */
@Singleton
@SupportedTargets({ControllerSchemaSet.class})
@NamedAlias({"json", "application/json"})
@ServiceRank(6)
public class ControllerSchemaSetJsonMarshaller extends AbstractJsonMarshaller<ControllerSchemaSet> {
    @Override
    public void write(ControllerSchemaSet controllerSchemas, OutputStream stream, String context) {
        JsonEventWriter w = getJsonEventWriter(stream);
        try {
            w.startDocument();
            // Schemas are written in the set's iteration order.
            w.startArray("controllers");
            for (ControllerSchema controllerSchema: controllerSchemas) {
                // Each element object is opened and closed here because writeOneSchema only writes
                // fields.
                w.startObject();
                ControllerSchemaJsonHelper.writeOneSchema(controllerSchema, w);
                w.endObject();
            }
            w.endArray();
            w.endObject();
            w.finishDocument();
        } catch (MarshallingException e) {
            throw new PlatformRuntimeException(e);
        }
    }

    @Override
    public ControllerSchemaSet read(Class<?> type, InputStream stream, String mediaType) throws IOException {
        JsonEventReader parser = getJsonEventReader(stream);
        ControllerSchemaSet result = new ControllerSchemaSet();
        try {
            parser.consumeStart();
            // The first field of the root object must be "controllers"; any other name aborts
            // reading with PlatformRuntimeException rather than IOException.
            String collectionName = parser.getAttributeName();
            if (!collectionName.equals("controllers"))
                throw new PlatformRuntimeException("Missing expected tag: controllers");
            parser.consumeStartArray();
            // token type 4 marks the end of the array
            while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                // parseOneSchema consumes a whole element object, start to end, so the loop
                // condition next sees either another element or the end of the array.
                result.add(ControllerSchemaJsonHelper.parseOneSchema(parser));
            }
            parser.consumeEndArray();
            // Closing the array and then the root object, in this order, matches the nesting that
            // write produces.
            parser.consumeEnd();
        } catch (MarshallingException me) {
            throw new IOException(me);
        }
        return result;
    }
}
