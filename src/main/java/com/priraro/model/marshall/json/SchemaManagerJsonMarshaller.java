/*
 * Writes a SchemaManager as a JSON object with one "schemas" array that holds an object per
 * supported type. Each object carries an "attributeSchema" object and, when the type has one, a
 * "relationshipSchema" object, both filled in by ResourceSchemaJsonHelper. Reading expects the
 * same layout, parses each array object into a ResourceSchemaProvider through
 * ResourceSchemaJsonHelper, and returns a new AbstractSchemaManager built from those providers.
 * Marshalling failures come out as PlatformRuntimeException when writing and as IOException when
 * reading.
 */
package com.priraro.model.marshall.json;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.SimpleReference;
import com.priraro.common.api.Reference;
import com.priraro.common.api.SupportedTargets;
import com.priraro.inject.NamedAlias;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.SchemaManager;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.impl.AbstractSchemaManager;
import com.priraro.model.beans.marshall.MarshallingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

/**
 * Handles schema serialization to and from JSON form
 *
 */
@Singleton
@SupportedTargets(value = SchemaManager.class)
@NamedAlias(value = {"json", "application/json"})
public class SchemaManagerJsonMarshaller extends AbstractJsonMarshaller<SchemaManager> {

    @Override
    public void write(SchemaManager schemas, OutputStream stream, String context) {
        JsonEventWriter w = getJsonEventWriter(stream);
        try {
            w.startDocument();
            {                
                w.startArray("schemas");
                {
                    // There is one array object per supported type, so a manager with no types
                    // writes an empty schemas array.
                    for (String type : schemas.getSupportedTypes()) {
                        w.startObject();
                        {                            
                            ResourceSchemaProvider resourceSchemaProvider = schemas.getResourceSchemaProvider(type);                            
                          
                            w.startNamedObject("attributeSchema");
                            {
                                ResourceSchemaJsonHelper.writeOneAttributeSchema(resourceSchemaProvider.getAttributeSchema(), w);
                            }
                            w.endObject();
                            
                            RelationshipSchema relationshipSchema = resourceSchemaProvider.getRelationshipSchema();

                            // A null relationship schema leaves the field out entirely, so an
                            // array object may hold only attributeSchema.
                            if (relationshipSchema != null ) {
                                w.startNamedObject("relationshipSchema");
                                {
                                    ResourceSchemaJsonHelper.writeOneRelationshipSchema(relationshipSchema, w);
                                }
                                w.endObject();
                            }
                        }
                        w.endObject();
                    }
                }
                w.endArray();
            }
            w.endObject();
            w.finishDocument();
        } catch (MarshallingException e) {
            throw new PlatformRuntimeException(e);
        }
    }

    @Override
    public SchemaManager read(Class<?> type, InputStream stream, String mediaType) throws IOException {
        JsonEventReader parser = getJsonEventReader(stream);
        SchemaManager result = null;
        try {
            parser.consumeStart();
            String collectionName = parser.getAttributeName();
            // schemas must be the first field; anything else throws PlatformRuntimeException,
            // which is not wrapped into the IOException below.
            if (!collectionName.equals("schemas")) {
                throw new PlatformRuntimeException("Missing expected tag: schemas");
            }
            parser.consumeStartArray();

            // token type 4 marks the end of the array, 2 the end of an object
            final List<Reference<ResourceSchemaProvider>> providers = new ArrayList<>();
            while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                // consumeStart and consumeEnd bracket each array object, and
                // parseResourceSchemaProvider reads the fields between them.
                parser.consumeStart();
                providers.add(new SimpleReference<>(ResourceSchemaJsonHelper.parseResourceSchemaProvider(parser)));
                parser.consumeEnd();
            }
            parser.consumeEndArray();
            // This closes the top-level object straight after the array, so schemas is the only
            // field read.
            parser.consumeEnd();
            // The read providers are registered in a schema manager of their own.
            result = new AbstractSchemaManager() {{
                // The anonymous subclass's initializer block fills its inherited lists: each
                // parsed provider wrapped in a SimpleReference, and an empty
                // attributeSchemaProviders list.
                schemaProviders = providers;
                attributeSchemaProviders = new ArrayList<>();
            }};
        } catch (MarshallingException me) {
            // read is allowed to throw IOException, so MarshallingException is wrapped in that
            // type rather than in the unchecked one write uses.
            throw new IOException(me);
        }
        return result;
    }
}
