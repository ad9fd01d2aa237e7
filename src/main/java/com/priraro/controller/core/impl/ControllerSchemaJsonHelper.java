/*
 * Converts a ControllerSchema to and from a JSON event stream. writeOneSchema writes the schema's
 * fields, then a "methods" array of method objects, each holding a "parameters" array.
 * parseOneSchema reads the same shape back through parseMethod and parseParams, which fill
 * builders handed out by the schema and method builders. The writer writes into an object the
 * caller has already opened and leaves closing it to the caller, while the reader consumes the
 * object's own start and end tokens. Reading matches fields by name, so input field order need not
 * follow the order the writer uses.
 */
package com.priraro.controller.core.impl;

import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.common.ControllerMethodImpl;
import com.priraro.controller.schema.spi.common.ControllerParamImpl;
import com.priraro.controller.schema.spi.common.ControllerSchemaImpl;
import com.priraro.model.beans.marshall.MarshallingException;
import com.priraro.model.marshall.json.JsonEventReader;
import com.priraro.model.marshall.json.JsonEventWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provide Reading and Writing of controller schemas in JSON format.
 * Token type 2 marks the end of an object, token type 4 the end of an array.
 */
public class ControllerSchemaJsonHelper {
    /**
     * Writes only the fields of one schema. The caller must open the enclosing object before this
     * call and close it afterwards, as both schema marshallers do with startDocument or
     * startObject and endObject.
     */
    public static void writeOneSchema(ControllerSchema controllerSchema, JsonEventWriter w) throws MarshallingException {

        w.writeField("interfaceClassName", controllerSchema.getInterfaceClassName());
        // Description, namespace and feature are left out entirely when null rather than written
        // as null values.
        maybeWrite(w, "description", controllerSchema.getDescription());
        maybeWrite(w, "namespace", controllerSchema.getNamespace());
        maybeWrite(w, "feature", controllerSchema.getFeature());
        // supportedTypes is omitted when empty, but rolesAllowed is written whenever it is
        // non-null, so an empty role set still appears as an empty array.
        if (!controllerSchema.getSupportedTypes().isEmpty()) {
            w.writeArray("supportedTypes", controllerSchema.getSupportedTypes());
        }
        Set<String> rolesAllowed = controllerSchema.getRolesAllowed();
        if (null != rolesAllowed) {
            w.writeArray("rolesAllowed", rolesAllowed);
        }

        w.startArray("methods");
        // Copying into a TreeSet gives the methods a sorted order in the output. This needs the
        // methods to be mutually comparable, since TreeSet otherwise throws ClassCastException,
        // and methods that compare as equal are written only once.
        Collection<ControllerMethod> methods = new TreeSet<>(controllerSchema.getMethods());
        for (ControllerMethod method : methods) {
            w.startObject();

            w.writeField("name", method.getName());
            w.writeField("originalName", method.getOriginalName());
            // Description is the only method field skipped when null; the other method fields are
            // written unconditionally.
            if (method.getDescription()!=null) w.writeField("description", method.getDescription());
            w.writeField("path", method.getPath());
            w.writeField("method", method.getMethod());

            w.startArray("parameters");
            for (ControllerParam param : method.getParameters()) {
                w.startObject();
                // A missing parameter name is written as an empty string, so every parameter
                // object carries a name field.
                String name = "";
                if (param.getName() != null)
                    name = param.getName();
                w.writeField("name", name);

                // Supported types are written by name only, which lets parseParams keep names
                // whose classes cannot be loaded on the reading side.
                if (param.getSupportedTypeNames() !=null && !param.getSupportedTypeNames().isEmpty()) {
                    w.writeArray("supportedTypes", param.getSupportedTypeNames());
                }
                w.writeField("style", param.getStyle());
                w.writeField("type", param.getType());
                w.writeField("optional", param.isOptional());

                w.endObject();
            }
            w.endArray();

            Set<String> produces = method.getProduces();
            if (produces != null && !produces.isEmpty()) {
                w.writeArray("produces", produces);
            }
            Set<String> consumes = method.getConsumes();
            if (consumes != null && !consumes.isEmpty()) {
                w.writeArray("consumes", consumes);
            }
            w.writeField("returnType", method.getReturnType());
            // Reuses the schema-level variable for the method's own roles. As at schema level, a
            // null set is skipped and an empty one is written.
            rolesAllowed = method.getRolesAllowed();
            if (null != rolesAllowed) {
                w.writeArray("rolesAllowed", rolesAllowed);
            }
            w.endObject();
        }
        w.endArray();

    }

    /**
     * Writes the field only when the value is non-null, so optional string fields never appear
     * without a value.
     */
    private static void maybeWrite(JsonEventWriter w, String tag, String val) throws MarshallingException {
        if (null != val) w.writeField(tag, val);
    }

    /**
     * Parses a controller schema.  Assumes the event stream is reading from a
     * named object.
     * @param parser the JSON event reader positioned at the schema object
     * @return the parsed controller schema
     * @throws IOException if the JSON cannot be parsed
     */
    public static ControllerSchema parseOneSchema(JsonEventReader parser) throws IOException {
        // Every recognised field is handed straight to the builder, and the schema is built only
        // after the closing token has been consumed.
        final String interfaceClassNameTag = "interfaceClassName";
        final String descriptionTag = "description";
        final String nameSpaceTag = "namespace";
        final String featureTag = "feature";
        final String supportedTypesTag = "supportedTypes";
        final String methodsTag = "methods";
        final String rolesAllowedTag = "rolesAllowed";

        ControllerSchemaImpl.Builder builder = ControllerSchemaImpl.getBuilder();
        try {
            // Consumes the schema object's own start token, so the parser must be positioned
            // there: either at the document root or at an element of an enclosing array or named
            // object.
            parser.consumeStart();

            // Each branch consumes the value of the field it matched, which moves the parser on to
            // the next field or to the end of the object.
            while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
                String fieldName = parser.getAttributeName();
                if (fieldName == null) continue;
                if (fieldName.equals(interfaceClassNameTag)) {
                    builder.interfaceClassName(parser.getAttributeContent());
                    continue;
                }
                if (fieldName.equals(descriptionTag)) {
                    builder.description(parser.getAttributeContent());
                    continue;
                }
                if (fieldName.equals(nameSpaceTag)) {
                    builder.namespace(parser.getAttributeContent());
                    continue;
                }
                if (fieldName.equals(featureTag)) {
                    builder.feature(parser.getAttributeContent());
                    continue;
                }
                if (fieldName.equals(rolesAllowedTag)) {
                    // Array branches consume the start token, read one string per element until
                    // the end-of-array token, then consume the end token so the outer loop resumes
                    // at the next field.
                    parser.consumeStartArray();
                    while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                        String roleValue = parser.getAttributeContent();
                        builder.roleAllowed(roleValue);
                    }
                    parser.consumeEndArray();
                    continue;
                }
                if (fieldName.equals(supportedTypesTag)) {
                    parser.consumeStartArray();
                    while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                        builder.supportedType(parser.getAttributeContent());
                    }
                    parser.consumeEndArray();
                    continue;
                }
                if (fieldName.equals(methodsTag)) {
                    parser.consumeStartArray();
                    while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                        // Each method gets its own builder from the schema builder; parseMethod
                        // fills it and consumes the whole method object.
                        ControllerMethodImpl.Builder mb = builder.method();
                        parseMethod(parser, mb);
                    }
                    parser.consumeEndArray();
                }
            }
            parser.consumeEnd();
        } catch (MarshallingException me) {
            // A MarshallingException from the reader, or from the nested method and parameter
            // parsers, is rethrown as IOException, the exception the marshallers' read methods
            // declare.
            throw new IOException(me);
        }
        return builder.build();
    }

    /**
     * Reads one method object, field by field, into the given builder. It calls the builder's
     * build once the end-of-object token is reached, and only then consumes that token.
     */
    private static void parseMethod(JsonEventReader parser, ControllerMethodImpl.Builder mb) throws MarshallingException {
        final String methodNameTag = "name";
        final String methodOriginalNameTag = "originalName";
        final String methodDescriptionTag = "description";
        final String pathTag = "path";
        final String rolesAllowedTag = "rolesAllowed";
        final String httpVerbTag = "method";
        final String returnTypeTag = "returnType";
        final String producesTag = "produces";
        final String consumesTag = "consumes";
        final String paramsTag = "parameters";

        parser.consumeStart();

        while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
            String fieldName = parser.getAttributeName();

            if (fieldName.equals(methodNameTag)) {
                mb.name(parser.getAttributeContent());
                continue;
            }
            if (fieldName.equals(methodOriginalNameTag)) {
                mb.originalName(parser.getAttributeContent());
                continue;
            }
            if (fieldName.equals(methodDescriptionTag)) {
                mb.description(parser.getAttributeContent());
                continue;
            }
            if (fieldName.equals(pathTag)) {
                mb.path(parser.getAttributeContent());
                continue;
            }
            if (fieldName.equals(httpVerbTag)) {
                // The verb text must exactly match a METHOD constant name. Enum.valueOf throws
                // IllegalArgumentException for anything else, and that exception is not converted
                // to IOException.
                mb.method(ControllerMethod.METHOD.valueOf(parser.getAttributeContent()));
                continue;
            }

            if (fieldName.equals(returnTypeTag)) {
                mb.returnType(parser.getAttributeContent());
                continue;
            }
            if (fieldName.equals(rolesAllowedTag)) {
                parser.consumeStartArray();
                while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                    String roleValue = parser.getAttributeContent();
                    mb.roleAllowed(roleValue);
                }
                parser.consumeEndArray();
                continue;
            }

            if (fieldName.equals(producesTag)) {
                parser.consumeStartArray();
                while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                    String supportMediaType = parser.getAttributeContent();
                    mb.produces(supportMediaType);
                }
                parser.consumeEndArray();
                continue;
            }
            if (fieldName.equals(consumesTag)) {
                parser.consumeStartArray();
                while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                    String supportMediaType = parser.getAttributeContent();
                    mb.consumes(supportMediaType);
                }
                parser.consumeEndArray();
                continue;
            }
            if (fieldName.equals(paramsTag)) {
                parser.consumeStartArray();
                while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                    // Parameters are added in array order, each through its own builder obtained
                    // from the method builder.
                    ControllerParamImpl.Builder pb = mb.param();
                    parseParams(parser, pb);
                }
                parser.consumeEndArray();
            }
            if (fieldName.equals(rolesAllowedTag)) {
                parser.consumeStartArray();
                while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                    String role = parser.getAttributeContent();
                    mb.roleAllowed(role);
                }
                parser.consumeEndArray();
            }
        }
        mb.build();
        parser.consumeEnd();
    }

    /**
     * Reads one parameter object into the builder, mirroring the fields written by
     * writeOneSchema's parameter loop.
     */
    private static void parseParams(JsonEventReader parser, ControllerParamImpl.Builder pb) throws MarshallingException {
        final String paramNameTag = "name";
        final String paramSupportedTypesTag = "supportedTypes";
        final String styleTag = "style";
        final String typeTag = "type";
        final String optionalTag = "optional";

        parser.consumeStart();

        while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_OBJECT) {
            String fieldName = parser.getAttributeName();

            if (fieldName.equals(paramNameTag)) {
                pb.name(parser.getAttributeContent());
                continue;
            }
            if (fieldName.equals(paramSupportedTypesTag)) {
                parser.consumeStartArray();
                // Raw names are always kept through supportedTypeName; only names that mapTypeName
                // can load become classes.
                final Set<Class<?>> supportedTypeClasses = new HashSet<>();
                while (parser.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                    final String supportedTypeName = parser.getAttributeContent();
                    // Example: for the names "java.lang.String" and a name no class can be found
                    // for, both names are recorded, but only String.class is collected as a class.
                    final Class<?> supportedTypeClass = mapTypeName(supportedTypeName);
                    if (supportedTypeClass != null) supportedTypeClasses.add(supportedTypeClass);
                    pb.supportedTypeName(supportedTypeName);
                }
                // When no name loads, supportedTypes is not called at all, leaving the builder's
                // own default for it in place.
                if (!supportedTypeClasses.isEmpty()) {
                    pb.supportedTypes(supportedTypeClasses);
                }
                parser.consumeEndArray();
                continue;
            }
            if (fieldName.equals(styleTag)) {
                // Style strings are mapped with Enum.valueOf on STYLE, so they must be exact
                // constant names.
                pb.style(ControllerParam.STYLE.valueOf(parser.getAttributeContent()));
                continue;
            }
            if (fieldName.equals(typeTag)) {
                pb.type(parser.getAttributeContent());
                continue;
            }
            if (fieldName.equals(optionalTag)) {
                // The value is read through the typed getAttributeContent overload with
                // Boolean.class, then passed through Boolean.valueOf before reaching the builder.
                pb.optional(Boolean.valueOf(parser.getAttributeContent(Boolean.class)));
            }
        }
        pb.build();
        parser.consumeEnd();
    }

    /**
     * Resolves a type name with Class.forName, which also initialises the class. A
     * ClassNotFoundException yields null, so the caller keeps the name only.
     */
    private static Class<?> mapTypeName(String supportedTypeName) {
        try {
            return Class.forName(supportedTypeName);
        } catch (ClassNotFoundException e) {
            // unknown types are kept by name only
        }
        return null;
    }
}
