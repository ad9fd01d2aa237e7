/*
 * Registered as a singleton JSON marshaller for single ControllerSchema values under the json and
 * application/json aliases. write opens the document, lets ControllerSchemaJsonHelper fill in the
 * fields, and closes the root object itself. read hands the stream's reader straight to
 * parseOneSchema, which consumes the root object's start and end.
 */
package com.priraro.controller.core.impl;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.SupportedTargets;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.inject.NamedAlias;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.marshall.json.AbstractJsonMarshaller;
import com.priraro.model.marshall.json.JsonEventReader;
import com.priraro.model.marshall.json.JsonEventWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Singleton;

/**
 * Marshall a ControllerSchema instance to and from JSON.
 */
@Singleton
@NamedAlias({"json", "application/json"})
@SupportedTargets(ControllerSchema.class)
public class ControllerSchemaJsonMarshaller extends AbstractJsonMarshaller<ControllerSchema> {
    @Override
    public void write(ControllerSchema controllerSchema, OutputStream stream, String context) {
        JsonEventWriter w = getJsonEventWriter(stream);
        try {
            w.startDocument();
            ControllerSchemaJsonHelper.writeOneSchema(controllerSchema, w);
            // endObject closes the root object started by startDocument, because writeOneSchema
            // writes fields without opening an object of its own.
            w.endObject();
            w.finishDocument();
        } catch (MarshallingException e) {
            // Marshalling failures are rethrown unchecked, so write declares no checked exception,
            // unlike read, which reports failures as IOException.
            throw new PlatformRuntimeException(e);
        }
    }


    @Override
    public ControllerSchema read(Class<?> type, InputStream stream, String mediaType) throws IOException {
        JsonEventReader parser = getJsonEventReader(stream);
        ControllerSchema result = ControllerSchemaJsonHelper.parseOneSchema(parser);

        return result;
    }

}
