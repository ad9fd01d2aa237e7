package com.priraro.model.marshall.json;

import com.priraro.attributes.api.AttributeMatchBuilderInterface;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.Reference;
import com.priraro.common.api.SupportedTargets;
import com.priraro.inject.NamedAlias;
import com.priraro.inject.ServiceRank;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceQuery;
import com.priraro.model.api.ResourceQueryBuilder;
import com.priraro.model.api.ResourceSchemaManager;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.impl.attributes.ResourceQueryBuilderImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Rank 9, limited to ResourceQuery targets.
 */
@Singleton
@NamedAlias({"json", "application/json"})
@ServiceRank(9)
@SupportedTargets(ResourceQuery.class)
public class ResourceQueryJsonMarshaller extends AbstractJsonMarshaller<ResourceQuery> {

  @Inject
  private Reference<ResourceSchemaManager> schemasRef;

  private ResourceQueryWriter queryWriter = new ResourceQueryWriter();

  AbstractAttributeMatchParser<?, ?> getParser(JsonEventReader r) {
    return new ResourceQueryParser(r);
  }

  // This is an inner class so getBuilder can reach the injected schemasRef.
  class ResourceQueryParser extends AbstractAttributeMatchParser<ResourceQuery, ResourceQueryBuilder> {

    public ResourceQueryParser(JsonEventReader r) {
      super(r);
    }

    /**
     * Returns a builder that can construct a {@link ResourceQuery}
     * based on the entityClassName. Falls back to a registered schema
     * provider when the class cannot be loaded.
     *
     * @param entityClassName
     *          the className.
     * @return a builder for the query.
     */
    @Override
    AttributeMatchBuilderInterface<ResourceQuery, ResourceQueryBuilder> getBuilder(String entityClassName) {
      // The entity class is loaded without initializing it. If it cannot be found, a schema
      // provider registered under that name is used instead. If there is no such provider either,
      // the ClassNotFoundException is wrapped in PlatformRuntimeException.
      try {
        @SuppressWarnings("unchecked")
        Class<? extends Resource> clazz = (Class<? extends Resource>) Class.forName(entityClassName, false,
          ResourceQueryJsonMarshaller.class.getClassLoader());
        return new ResourceQueryBuilderImpl(schemasRef.get(), schemasRef.get().getSchema(clazz));
      } catch (ClassNotFoundException e1) {
        ResourceSchemaProvider schemaProvider = schemasRef.get().getResourceSchemaProvider(entityClassName);
        if (schemaProvider != null) {
          return new ResourceQueryBuilderImpl(schemasRef.get(), schemaProvider);
        }
        throw new PlatformRuntimeException(e1);
      }
    }

    @Override
    protected void parseNextField(String attributeName) throws MarshallingException {
      // Relations arrive as an array of objects, each with "name" first and "query" (if any) second. Any
      // other order throws a MarshallingException with no message.
      if (attributeName.equals("relations")) {
        r.consumeStartArray();
        while (r.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
          r.consumeStart();
          if (!r.getAttributeName().equals("name"))
            throw new MarshallingException();
          String name = r.getAttributeContent();
          ResourceQueryBuilder queryBuilder = ResourceQueryBuilder.class.cast(builder);

          ResourceQueryBuilder.ProjectedRelationBuilder prb = queryBuilder.addProjectedRelation(name);

          // A relation written without a sub-query has no "query" field; it is added without one.
          String queryField = r.getAttributeName();
          if (queryField == null) {
            prb.query(null);
          } else if (!queryField.equals("query")) {
            throw new MarshallingException();
          } else if ("*".equals(name)) {
            // The "*" relation takes no query of its own; its builder adds it, and the query left
            // unread is skipped when the object is closed.
            prb.build();
          } else if (r.getTokenType() == JsonEventReader.TOKEN_TYPE_START_OBJECT) {
            // An object value for "query" is parsed recursively by a new parser on the same reader,
            // so relations can nest to any depth.
            ResourceQueryParser oqp = new ResourceQueryParser(r);
            prb.query(oqp.parseMatch());
          }
          // Closes the relation object before moving on to the next array item.
          r.consumeEnd();
        }
        r.consumeEndArray();
      } else {
        // Every field other than "relations" is handled by the base parser.
        super.parseNextField(attributeName);
      }
    }
  }

  @Override
  public ResourceQuery read(Class<?> typeToRead, InputStream is, String mediaType) throws IOException {
    // Each read creates its own reader and parser, so this singleton keeps no per-request state.
    JsonEventReader r = getJsonEventReader(is);

    ResourceQueryParser oqp = new ResourceQueryParser(r);
    try {
      return oqp.parseMatch();
    } catch (MarshallingException e) {
      throw new IOException(e);
    }
  }


  @Override
  public void write(ResourceQuery output, OutputStream os, String mediaType) throws IOException {
    JsonEventWriter w;
    try {
      w = getJsonEventWriter(os);
      queryWriter.writeDocument(output, w);
    } catch (MarshallingException e) {
      // MarshallingException is rethrown unchecked instead of as the declared IOException.
      throw new PlatformRuntimeException(e);
    }
  }
}
