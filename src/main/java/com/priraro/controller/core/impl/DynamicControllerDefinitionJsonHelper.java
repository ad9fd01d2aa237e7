/*
 * Converts a DynamicControllerDefinition to and from JSON. The format has a "schema" object
 * handled by ControllerSchemaJsonHelper, a "beans" array of attribute schemas handled by
 * ResourceSchemaJsonHelper, a "router" string and a "configuration" object of string pairs. The
 * writer fills an object the caller has opened, while the reader consumes the object's own start
 * and end tokens. The definition is built only after the whole object is read, so the builder's
 * router check runs last.
 */
package com.priraro.controller.core.impl;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.controller.api.DynamicControllerDefinition;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.marshall.json.JsonEventReader;
import com.priraro.model.marshall.json.JsonEventWriter;
import com.priraro.model.marshall.json.ResourceSchemaJsonHelper;

import java.io.IOException;
import java.util.Map;

/**
 * Provide Reading and Writing of DynamicControllerDefinitions in JSON format.
 * Token type 2 marks the end of an object, token type 4 the end of an array.
 */
public class DynamicControllerDefinitionJsonHelper {
    /**
     * Writes the fields in the order schema, beans, router, configuration; the caller opens and
     * closes the enclosing object.
     */
    public static void writeOneSchema(DynamicControllerDefinition dynamicControllerDefinition, JsonEventWriter w) throws MarshallingException {
        final ControllerSchema controllerSchema = dynamicControllerDefinition.getSchema();
        // writeOneSchema writes fields only, so the named object wrapping the schema is opened and
        // closed here.
        w.startNamedObject("schema");
        ControllerSchemaJsonHelper.writeOneSchema(controllerSchema,w);
        w.endObject();

        w.startArray("beans");
        for(AttributeSchema aschema : dynamicControllerDefinition.getBeans()) {
            // Each bean is written between its own startObject and endObject, in the same way as
            // the schema fields.
            w.startObject();
            ResourceSchemaJsonHelper.writeOneAttributeSchema(aschema, w);
            w.endObject();
        }
        w.endArray();

        w.writeField("router", dynamicControllerDefinition.getRouter());
        w.startNamedObject("configuration");
        Map<String, String> configs = dynamicControllerDefinition.getConfiguration();
        // Keys follow the map's iteration order, which for DynamicControllerDefinitionImpl is
        // insertion order.
        for (String key : configs.keySet()) {
            String value = configs.get(key);
            w.writeField(key, value);
        }
        w.endObject();
    }

    public static DynamicControllerDefinition parseOneSchema(JsonEventReader parser) throws IOException {
        final String schemaTag = "schema";
        final String beansTag = "beans";
        final String routerTag = "router";
        final String configurationTag = "configuration";

        DynamicControllerDefinitionImpl.Builder builder = DynamicControllerDefinitionImpl.getBuilder();
        try {
            parser.consumeStart();

            // Branches are chosen by field name and each consumes its field's value, so the order
            // of fields in the input does not matter.
            while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
                String fieldName = parser.getAttributeName();
                if (fieldName == null) continue;
                if (fieldName.equals(schemaTag)) {
                    // parseOneSchema consumes the named object's start and end itself. It wraps
                    // its own failures in IOException, which propagates unchanged.
                    ControllerSchema controllerSchema = ControllerSchemaJsonHelper.parseOneSchema(parser);
                    builder.setControllerSchema(controllerSchema);
                }
                if(fieldName.equals(routerTag)) {
                    builder.setRouter(parser.getAttributeContent());
                }
                if(fieldName.equals(configurationTag)) {
                    // Configuration entries are read as name and string-content pairs until the
                    // object's end token, so every value is taken as a string.
                    parser.consumeStart();
                    while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
                        String key = parser.getAttributeName();
                        String value = parser.getAttributeContent();
                        builder.addConfiguration(key, value);
                    }
                    parser.consumeEnd();
                }
                if (fieldName.equals(beansTag)) {
                    parser.consumeStartArray();
                    while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                        // The loop relies on parseOneAttributeSchema consuming the whole element
                        // before the next token check.
                        AttributeSchema aschema = ResourceSchemaJsonHelper.parseOneAttributeSchema(parser);
                        builder.addBean(aschema);
                    }
                    parser.consumeEndArray();
                }
            }
            parser.consumeEnd();
        } catch (MarshallingException me) {
            throw new IOException(me);
        }
        // build throws IllegalArgumentException when no non-empty router was read; this happens
        // outside the IOException wrapping above.
        return builder.build();
    }
}
