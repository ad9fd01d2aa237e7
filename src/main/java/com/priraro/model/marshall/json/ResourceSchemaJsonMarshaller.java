package com.priraro.model.marshall.json;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.SupportedTargets;
import com.priraro.inject.NamedAlias;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.beans.marshall.MarshallingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Singleton;

/**
 * Marshaller to serialize a ResourceSchemaProvider to and from a series of bytes.  The JSON
 * format looks like this:
 *
 * <pre>
 * {
 *   "attributeSchema": {
 *     "entityClass": "com.priraro.module.User",
 *     "collection": "User",
 *     "type": "ObjTypeSchema",
 *     "description": "",
 *     "dynamic": "false",
 *     "hasDataAttributes": "false",
 *     "attributes": [
 *       {
 *         "name": "email",
 *         "type": "String",
 *         "className": "java.lang.String",
 *         "description": "",
 *         "ranking": "5",
 *         "required": "false",
 *         "securitySensitive": "false",
 *         "multiValued": "false",
 *         "visible": "true",
 *         "searchable": "false",
 *         "defaultValue": "java array equals quũx!",
 *         "constraints": {
 *           "maxSize": "40"
 *         }
 *       }
 *     ]
 *   },
 *   "relationshipSchema": {
 *     "entityClass": "com.priraro.module.User",
 *     "type": "ObjTypeSchema",
 *     "service": "user",
 *     "dynamic": "false",
 *     "relationships": [
 *       {
 *         "to": "state",
 *         "multiValued": "false",
 *         "ownership": "false",
 *         "fromOwnership": "false",
 *         "toEntityClass": "com.priraro.module.State",
 *         "from": "users",
 *         "fromType": "User",
 *         "fromEntityClass": "com.priraro.module.User"
 *       }
 *     ]
 *   }
 * }
 * </pre>
 */
@Singleton
@NamedAlias({"json", "application/json"})
@SupportedTargets(ResourceSchemaProvider.class)
public class ResourceSchemaJsonMarshaller extends AbstractJsonMarshaller<ResourceSchemaProvider> {
  // Matches the names given in @NamedAlias.
  private static final Set<String> MEDIA_TYPES =
      new HashSet<>(Arrays.asList("application/json", "json"));

  @Override
  public Set<String> getSupportedMediaTypes() {
    return MEDIA_TYPES;
  }

  @Override
  public void write(ResourceSchemaProvider resourceSchemaProvider, OutputStream stream,
      String context) {
    JsonEventWriter w = getJsonEventWriter(stream);
    try {
      // The attribute schema is always written and must not be null. The relationship schema is
      // optional.
      w.startDocument();

      w.startNamedObject("attributeSchema");
      ResourceSchemaJsonHelper.writeOneAttributeSchema(resourceSchemaProvider.getAttributeSchema(), w);
      w.endObject();

      RelationshipSchema relationshipSchema =resourceSchemaProvider.getRelationshipSchema();
      // A null relationship schema is left out entirely, and read returns null for it.
      if(relationshipSchema != null) {
        w.startNamedObject("relationshipSchema");
        ResourceSchemaJsonHelper.writeOneRelationshipSchema(relationshipSchema, w);
        w.endObject();
      }
      // Closes the outer object so that both named schemas sit inside one JSON object.
      w.endObject();
      w.finishDocument();
    } catch (MarshallingException e) {
      throw new PlatformRuntimeException(e);
    }
  }

  @Override
  public ResourceSchemaProvider read(Class<?> type, InputStream stream, String mediaType)
    throws IOException {
    // The type and mediaType arguments are not used; the same reading logic always applies.
    JsonEventReader parser = getJsonEventReader(stream);
    try {
      parser.consumeStart();
    } catch (MarshallingException e) {
      throw new PlatformRuntimeException(e);
    }
    return ResourceSchemaJsonHelper.parseResourceSchemaProvider(parser);
  }
}
