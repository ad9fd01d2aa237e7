/*
 * Converts resource schemas between their object form and a JSON event stream. The write methods
 * emit the attribute and relationship schemas as fields inside an object the caller has already
 * opened and will close. The parse methods walk a JsonEventReader and pass each recognised field
 * to the matching builder. parseResourceSchemaProvider expects the caller to have consumed the
 * outer opening brace, and it hands each named schema to parseOneAttributeSchema or
 * parseOneRelationshipSchema, which consume their own braces. Optional fields are written only
 * when they differ from a fixed value, so on reading an absent field leaves the builder setting
 * untouched.
 */
package com.priraro.model.marshall.json;

import com.priraro.attributes.api.AttributeConstraints;
import com.priraro.attributes.api.AttributeConstraintsBuilder;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.AttributeTypeBuilder;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.common.BasicAttributeSchema;
import com.priraro.model.api.common.BasicRelationshipSchema;
import com.priraro.model.api.relations.RelationshipDefinition;
import com.priraro.model.api.relations.RelationshipDefinitionBuilder;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.api.relations.RelationshipSchemaBuilder;
import com.priraro.model.beans.marshall.MarshallingException;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

/**
 * An helper class for ResourceSchema JSON marshalling and unmarshalling.
 */
public class ResourceSchemaJsonHelper {

  /**
   * Omits the field when the value equals the given default. For example, a ranking of 5 writes
   * nothing and a ranking of 7 writes "ranking": 7. When the field is absent, the reader never
   * calls the builder's ranking setter.
   */
  private static void writeIfNotEqual(JsonEventWriter w, String name, int defaultValue,
      int actual)
      throws MarshallingException {
    if (defaultValue != actual) {
      w.writeField(name, actual);
    }
  }

  private static void writeIfTrue(JsonEventWriter w, String attributeName, boolean value) throws
      MarshallingException {
    if (value) {
      w.writeField(attributeName, true);
    }
  }

  /**
   * Only a false value is written, so on reading, a missing field means the builder keeps whatever
   * it starts with for that flag.
   */
  private static void writeIfFalse(JsonEventWriter w, String attributeName, boolean value) throws
      MarshallingException {
    if (!value) {
      w.writeField(attributeName, false);
    }
  }

  private static void writeIfNotNull(JsonEventWriter w, String attributeName, String value) throws
      MarshallingException {
    if (value != null) {
      w.writeField(attributeName, value);
    }
  }

  /**
   * Unlike writeIfNotNull, an empty string is also omitted, so an empty description does not
   * appear in the output.
   */
  private static void writeIfNotNullOrEmpty(JsonEventWriter w, String attributeName,
      String value) throws
      MarshallingException {
    if (value != null && !value.isEmpty()) {
      w.writeField(attributeName, value);
    }
  }

  private static boolean parseBoolean(JsonEventReader parser) throws MarshallingException {
    return Boolean.valueOf(parser.getAttributeContent(Boolean.class));
  }

  private static int parseInteger(JsonEventReader parser) throws MarshallingException {
    return Integer.valueOf(parser.getAttributeContent(Integer.class));
  }

  /**
   * Parse a ResourceSchemaProvider.
   *
   * @param parser The source
   * @return a ResourceSchemaProvider
   * @throws java.io.IOException
   */
  public static ResourceSchemaProvider parseResourceSchemaProvider(JsonEventReader parser)
      throws
      IOException {
    // Either schema stays null when its field never appears, and the returned provider then
    // reports null for it.
    AttributeSchema attributeSchema = null;
    RelationshipSchema relationshipSchema = null;
    try {
      // Reads fields until the reader reports token type 2. The nested parses consume the braces
      // of each named schema themselves.
      while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
        String fieldName = parser.getAttributeName();
        // Any other field name matches neither branch and is not handed to a nested parser.
        if (fieldName.equals("attributeSchema")) {
          attributeSchema = parseOneAttributeSchema(parser);
        } else if (fieldName.equals("relationshipSchema")) {
          relationshipSchema = parseOneRelationshipSchema(parser);
        }
      }
      // These copies are needed because the anonymous class below can capture only effectively
      // final locals, and both locals are reassigned inside the loop.
      final AttributeSchema finalAttributeSchema = attributeSchema;
      final RelationshipSchema finalRelationshipSchema = relationshipSchema;
      return new ResourceSchemaProvider() {
        @Override
        public AttributeSchema getAttributeSchema() {
          return finalAttributeSchema;
        }

        @Override
        public RelationshipSchema getRelationshipSchema() {
            return finalRelationshipSchema;
        }
      };
    } catch (MarshallingException e) {
      // Wraps the reader's checked exception in an unchecked one. An IOException from the nested
      // parsers passes through as declared.
      throw new PlatformRuntimeException(e);
    }
  }


  /**
   * Serialize the Attribute Schema.
   *
   * @param attributeSchema   AttributeSchema to be serialized.
   * @param w                 The target
   * @throws MarshallingException
   */
  public static void writeOneAttributeSchema(AttributeSchema attributeSchema, JsonEventWriter w)
      throws
      MarshallingException {
    // Writes into an object the caller has opened and will close. entityClass and type are written
    // without any condition.
    w.writeField("entityClass", attributeSchema.getEntityClass());
    w.writeField("type", attributeSchema.getType());
    writeIfNotNullOrEmpty(w, "collection", attributeSchema.getCollection());
    writeIfNotNullOrEmpty(w, "description", attributeSchema.getDescription());
    writeIfFalse(w, "dynamic", attributeSchema.isDynamic());
    writeIfTrue(w, "hasDataAttributes", attributeSchema.hasDataAttributes());
    // Copying into a TreeSet sorts the attributes by their natural ordering, which gives a stable
    // output order. It also drops any attributes that compare equal, and AttributeType must be
    // comparable or the TreeSet throws ClassCastException.
    Collection<AttributeType<?>> attributes = new TreeSet<>(attributeSchema.getAttributes());
    // With no attributes, the whole "attributes" array is omitted and the reader adds none.
    if (attributes.isEmpty()) {
      return;
    }
    w.startArray("attributes");
    for (AttributeType<?> attributeType : attributes) {
      w.startObject();
      // The identity fields are written first because parseAttributeType builds its type builder
      // from them when it meets the first field outside that set.
      w.writeField("name", attributeType.getName());
      w.writeField("type", attributeType.getActualType().getMarshalledName());
      w.writeField("className", attributeType.getActualClass().getName());
      Class<?> componentClass = attributeType.getComponentClass();
      // A component class marks a collection attribute. The reader takes the
      // addAttributeComponentClass path only when componentClass is present.
      if (componentClass != null) {
        w.writeField("componentName", attributeType.getComponentName());
        w.writeField("componentClass", componentClass.getName());
        w.writeField("componentType", attributeType.getComponentType().getMarshalledName());
      }

      writeIfNotNullOrEmpty(w, "description", attributeType.getDescription());
      writeIfNotEqual(w, "ranking", 5, attributeType.getRanking());
      writeIfTrue(w, "required", attributeType.isRequired());
      writeIfTrue(w, "securitySensitive", attributeType.isSecuritySensitive());
      writeIfTrue(w, "multiValued", attributeType.isMultiValued());
      writeIfFalse(w, "visible", attributeType.isVisible());
      writeIfTrue(w, "indexed", attributeType.isIndexed());
      writeIfTrue(w, "searchable", attributeType.isSearchable());

      String defaultValue = attributeType.getDefaultValueAsString();
      if (defaultValue != null) {
        w.writeField("defaultValue", defaultValue);
      }

      AttributeConstraints attributeConstraints = attributeType.getConstraints();
      // A constraints object is written only for a non-null maxSize, which is the only constraint
      // this format carries.
      if (attributeConstraints != null && attributeConstraints.getMaxSize() != null) {
        w.startNamedObject("constraints");
        w.writeField("maxSize", attributeConstraints.getMaxSize());
        w.endObject();
      }
      w.endObject();
    }
    w.endArray();
  }

  /**
   * Parse the next AttributeSchema element using the supplied parser and return an
   * AttributeSchema built from the content.
   *
   * @param parser JsonEventReader to be parsed
   * @return AttributeSchema built from the content
   */
  public static AttributeSchema parseOneAttributeSchema(JsonEventReader parser) throws IOException {
    AttributeSchemaBuilder builder = BasicAttributeSchema.builder();
    try {
      // Consumes this schema's own opening brace. The consumeEnd after the loop takes the matching
      // closing brace.
      parser.consumeStart();
      while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
        String fieldName = parser.getAttributeName();
        if (fieldName == null) {
          // This could be an element of an attribute
          continue;
        }
        if (fieldName.equals("entityClass")) {
          builder.entityClass(parser.getAttributeContent());
        } else if (fieldName.equals("type")) {
          builder.type(parser.getAttributeContent());
        } else if (fieldName.equals("collection")) {
          builder.collection(parser.getAttributeContent());
        } else if (fieldName.equals("description")) {
          builder.description(parser.getAttributeContent());
        } else if (fieldName.equals("dynamic")) {
          builder.dynamic(parseBoolean(parser));
        } else if (fieldName.equals("hasDataAttributes")) {
          builder.hasDataAttributes(parseBoolean(parser));
        } else if (fieldName.equals("attributes")) {
          // Each array element is one attribute object. parseAttributeType consumes it whole, so
          // the loop next sees either another element or the array end.
          parser.consumeStartArray();

          while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
            parseAttributeType(parser, builder);
          }
          parser.consumeEndArray();
        }
      }
      parser.consumeEnd();
    } catch (MarshallingException me) {
      // The checked MarshallingException is rethrown as IOException to fit the declared signature.
      throw new IOException(me);
    }
    // build runs only after the closing brace has been consumed and every field applied.
    return builder.build();
  }

  private static void parseAttributeType(JsonEventReader parser,
      AttributeSchemaBuilder attributeSchemaBuilder) throws MarshallingException {
    // Created lazily, because it needs name, className and the component names, which arrive as
    // earlier fields.
    AttributeTypeBuilder<?> attributeTypeBuilder = null;

    String name = null;
    String type = null;
    String className = null;
    String componentName = null;
    String componentClassName = null;
    String componentType = null;

    parser.consumeStart();
    while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
      String fieldName = parser.getAttributeName();
      if (fieldName.equals("name")) {
        name = parser.getAttributeContent();
      } else if (fieldName.equals("type")) {
        type = parser.getAttributeContent();
      } else if (fieldName.equals("className")) {
        className = parser.getAttributeContent();
      } else if (fieldName.equals("componentName")) {
        componentName = parser.getAttributeContent();
      } else if (fieldName.equals("componentClass")) {
        componentClassName = parser.getAttributeContent();
      } else if (fieldName.equals("componentType")) {
        componentType = parser.getAttributeContent();
      } else {
        // The first field outside the identity set fixes the builder, so identity fields that come
        // after it are stored but no longer used. Example: name "email", className
        // "java.lang.String", then "ranking" 3 creates the builder through
        // addAttributeClass("email", String.class) and sets ranking to 3. If "ranking" comes
        // before "className", getAttributeTypeBuilder throws. An unrecognised field still triggers
        // creation but sets nothing.
        if (attributeTypeBuilder == null) {
          attributeTypeBuilder = getAttributeTypeBuilder(attributeSchemaBuilder, name,
              className, componentName, componentClassName);
        }
        if (fieldName.equals("description")) {
          attributeTypeBuilder.description(parser.getAttributeContent());
        } else if (fieldName.equals("ranking")) {
          attributeTypeBuilder.ranking(parseInteger(parser));
        } else if (fieldName.equals("required")) {
          attributeTypeBuilder.required(parseBoolean(parser));
        } else if (fieldName.equals("securitySensitive")) {
          attributeTypeBuilder.secure(parseBoolean(parser));
        } else if (fieldName.equals("multiValued")) {
          attributeTypeBuilder.multiValued(parseBoolean(parser));
        } else if (fieldName.equals("visible")) {
          attributeTypeBuilder.visible(parseBoolean(parser));
        } else if (fieldName.equals("searchable")) {
          attributeTypeBuilder.searchable(parseBoolean(parser));
        } else if (fieldName.equals("indexed")) {
          attributeTypeBuilder.indexed(parseBoolean(parser));
        } else if (fieldName.equals("defaultValue")) {
          attributeTypeBuilder.defaultValueAsString(parser.getAttributeContent());
        } else if (fieldName.equals("constraints")) {
          // Only maxSize inside the constraints object is applied. Any other name in that object
          // is passed over.
          parser.consumeStart();
          AttributeConstraintsBuilder attributeConstraintsBuilder =
              attributeTypeBuilder.addConstraints();
          while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
            if ("maxSize".equals(parser.getAttributeName())) {
              attributeConstraintsBuilder.maxSize(parseInteger(parser));
            }
          }
          // The constraints builder is built before its closing brace is consumed and before the
          // enclosing attribute type builder is built.
          attributeConstraintsBuilder.build();
          parser.consumeEnd();
        }
      }
    }
    // An attribute that has only identity fields reaches this point with no builder yet, so one is
    // created now. A missing className still throws here.
    if (attributeTypeBuilder == null) {
      attributeTypeBuilder = getAttributeTypeBuilder(attributeSchemaBuilder, name,
          className, componentName, componentClassName);
    }
    attributeTypeBuilder.build();
    parser.consumeEnd();
  }

  private static AttributeTypeBuilder<?> getAttributeTypeBuilder(AttributeSchemaBuilder attributeSchemaBuilder,
      String name, String className, String componentName, String componentClassName)
      throws MarshallingException {
    // className is the one required identity field. name and componentName may stay null and are
    // passed on as they are.
    if (className == null) {
      throw new MarshallingException("name, className, componentClass, " +
          "componentName and componentType must precede other attributes ");
    }
    Class<?> attributeClass = loadClass(className);
    AttributeTypeBuilder<?> attributeTypeBuilder;
    // The presence of componentClass alone decides between a plain attribute and a collection
    // attribute. componentName is applied only on the collection path.
    if (componentClassName == null) {
      attributeTypeBuilder = attributeSchemaBuilder.addAttributeClass(name,
          attributeClass);
    } else {  // This is a collection
      Class<?> componentClass = loadClass(componentClassName);
      attributeTypeBuilder = attributeSchemaBuilder.addAttributeComponentClass(name,
          attributeClass, componentClass);
      attributeTypeBuilder.componentName(componentName);
    }
    attributeTypeBuilder.name(name);
    return attributeTypeBuilder;
  }

  private static Class<?> loadClass(String className) throws MarshallingException {
    try {
      // With initialize set to false, the class is loaded without running its static initializers.
      // The lookup uses this helper's own class loader.
      return Class.forName(className, false, ResourceSchemaJsonHelper.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      // An unknown class name aborts the parse as a MarshallingException.
      throw new MarshallingException(e);
    }
  }

  private static Class<? extends Resource> loadResourceClass(String className)
      throws MarshallingException {
    Class<?> loaded = loadClass(className);
    // Rejects a class that is not a Resource subtype before calling asSubclass, which would
    // otherwise throw ClassCastException.
    if (!Resource.class.isAssignableFrom(loaded)) {
      throw new MarshallingException("Class " + className + " is not a " +
          Resource.class.getName());
    }
    return loaded.asSubclass(Resource.class);
  }

  /**
   * Serialize the Relationship Schema.
   *
   * @param relationshipSchema   Relationship Schema to be serialized.
   * @param w                 The target
   * @throws MarshallingException
   */
  public static void writeOneRelationshipSchema(RelationshipSchema relationshipSchema, JsonEventWriter w)
      throws
      MarshallingException {
    // "service" is always written, and the reader gives it to the builder's collection.
    w.writeField("entityClass", relationshipSchema.getEntityClass());
    w.writeField("type", relationshipSchema.getType());
    w.writeField("service", relationshipSchema.getService());
    // As with attribute schemas, only a false dynamic flag is written.
    writeIfFalse(w, "dynamic", relationshipSchema.isDynamic());
    Map<String,RelationshipDefinition> relations = relationshipSchema.getRelationMap();
    if (relations.isEmpty()) {
      return;
    }
    w.startArray("relationships");
    // Definitions are written in whatever order the map's values iterate.
    for (RelationshipDefinition definition: relations.values()) {
      w.startObject();
      // "to" carries the definition's name, which parseDefinition maps back through builder.name.
      writeIfNotNull(w, "to", definition.getName());
      // toType and fromType are written, but parseDefinition skips both, so they are not restored
      // on parse.
      writeIfNotNull(w, "toType", definition.getToType());
      // The entity classes are written by fully qualified name so that parseDefinition can load
      // them again through loadResourceClass.
      writeIfNotNull(w, "toEntityClass", definition.getToEntityClass().getName());
      writeIfNotNull(w, "from", definition.getFrom());
      writeIfNotNull(w, "fromType", definition.getFromType());
      writeIfNotNull(w, "fromEntityClass", definition.getFromEntityClass().getName());
      // Flags are written only when true, so a definition whose flags are all false carries just
      // its names and classes.
      writeIfTrue(w, "multiValued", definition.isMultiValued());
      writeIfTrue(w, "ownership", definition.isOwnership());
      writeIfTrue(w, "fromOwnership", definition.isFromOwnership());
      w.endObject();
    }
    w.endArray();
  }

  /**
   * Parse the next RelationshipSchema element using the supplied parser and return an
   * RelationshipSchema built from the content.
   *
   * @param parser JsonEventReader to be parsed
   * @return RelationshipSchema built from the content
   */
  public static RelationshipSchema parseOneRelationshipSchema(JsonEventReader parser) throws IOException {
    RelationshipSchemaBuilder builder = new BasicRelationshipSchema.Builder();
    try {
      // Consumes this schema's opening brace. The consumeEnd after the loop takes the matching
      // closing brace.
      parser.consumeStart();
      while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
        String fieldName = parser.getAttributeName();
        if (fieldName == null) {
          // This could be an element of an attribute
          continue;
        }
        if (fieldName.equals("entityClass")) {
          builder.entityClass(parser.getAttributeContent());
        } else if (fieldName.equals("type")) {
          builder.type(parser.getAttributeContent());
        } else if (fieldName.equals("service")) {
          builder.collection(parser.getAttributeContent());
        } else if (fieldName.equals("dynamic")) {
          builder.dynamic(parseBoolean(parser));
        } else if (fieldName.equals("relationships")) {
          parser.consumeStartArray();

          while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
            // Each array element gets a fresh definition builder from the schema builder, which
            // parseDefinition fills and builds.
            RelationshipDefinitionBuilder definitionBuilder = builder.getDefinitionBuilder();
            parseDefinition(parser, definitionBuilder);
          }
          parser.consumeEndArray();
        }
      }
      parser.consumeEnd();
    } catch (MarshallingException me) {
      // The checked MarshallingException becomes an IOException, the same as in
      // parseOneAttributeSchema.
      throw new IOException(me);
    }
    return builder.build();
  }

  @SuppressWarnings("unchecked")
  private static void parseDefinition(JsonEventReader parser,
      RelationshipDefinitionBuilder builder) throws MarshallingException {
    // Unlike parseAttributeType, field order here does not matter, because every field goes
    // straight to the builder.
    parser.consumeStart();
    while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
      String fieldName = parser.getAttributeName();
      if (fieldName.equals("to")) {
        builder.name(parser.getAttributeContent());
      } else if (fieldName.equals("multiValued")) {
        builder.multiValued(parseBoolean(parser));
      } else if (fieldName.equals("ownership")) {
        builder.ownership(parseBoolean(parser));
      } else if (fieldName.equals("fromOwnership")) {
        builder.fromOwnership(parseBoolean(parser));
      } else if (fieldName.equals("from")) {
        builder.from(parser.getAttributeContent());
      } else if (fieldName.equals("fromType") ||
          fieldName.equals("toType")) {
        // The type names are not applied to the builder. The definition keeps only the entity
        // classes.
        continue;
      } else if (fieldName.equals("toEntityClass")) {
        String className = parser.getAttributeContent();
        // The class name is loaded and checked to be a Resource subtype. An unknown or
        // non-Resource class aborts the parse with a MarshallingException.
        Class<? extends Resource> toEntityClass = loadResourceClass(className);
        builder.toEntityClass(toEntityClass);
      } else if (fieldName.equals("fromEntityClass")) {
        String className = parser.getAttributeContent();
        Class<? extends Resource> fromEntityClass = loadResourceClass(className);
        builder.fromEntityClass(fromEntityClass);
      }
    }
    // The definition is built before its closing brace is consumed, once every field in the object
    // has been applied.
    builder.build();
    parser.consumeEnd();
  }
}
