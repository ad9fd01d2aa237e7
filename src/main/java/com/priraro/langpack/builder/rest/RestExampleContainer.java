/*
 * Language-pack container for REST examples that keeps one attribute schema per resource name and
 * folds later schemas for the same name into it. The first schema for a name is built and stored
 * as-is. Each later one goes through AttributeSchemaMergingResolver, and the merged result
 * replaces the stored entry.
 */
package com.priraro.langpack.builder.rest;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.controller.schema.spi.common.ControllerSchemaImpl;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.langpack.common.BasicLangPackContainer;

public class RestExampleContainer extends BasicLangPackContainer {

    public static class Lazy {
        public static final LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
    }

    RestExampleContainer() {}

    RestExampleContainer(RestExampleContainer another) {
        super(another);
    }

    /**
     * Records the controller name as the interface class name on the supplied builder.
     */
    public RestExampleContainer(String controllerName, ControllerSchemaImpl.Builder controllerSchemaBuilder) {
        this.controllerSchemaBuilder = controllerSchemaBuilder;
        controllerSchemaBuilder.interfaceClassName(controllerName);
    }

    @Override
    public AttributeSchema merge(String resourceName, AttributeSchemaBuilder attributeSchemaBuilder) {
        assertNotRealSchemaManagers();
        AttributeSchema existingAttributeSchema = entitiesByName.get(resourceName);
        if (null == existingAttributeSchema) {
            AttributeSchema builtSchema = attributeSchemaBuilder.build();
            entitiesByName.put(resourceName, builtSchema);
            return builtSchema;
        }
        AbstractAttributeSchemaResolver schemaResolver = new AttributeSchemaMergingResolver(
                existingAttributeSchema, attributeSchemaBuilder, entitiesByName);
        // If resolve throws on a conflict, the put below is skipped and the stored schema stays as
        // it was.
        AttributeSchema updatedSchema = schemaResolver.resolve().build();
        entitiesByName.put(resourceName, updatedSchema);
        return updatedSchema;
    }

    @Override
    public RestExampleContainer clone() {
        // Builds the copy through the package-private copy constructor.
        return new RestExampleContainer(this);
    }
}
