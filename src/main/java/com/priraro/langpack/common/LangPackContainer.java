package com.priraro.langpack.common;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.controller.schema.spi.ControllerSchema;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Interface for the model element container.
 *
 */
public interface LangPackContainer {

    /**
     * @return all the controller schemas defined in the project.
     */
    Set<ControllerSchema> getAllControllerSchemas();

    /**
     * Obtain a  controller schema by its
     * namespace-qualified name..
     *
     * @param qName namespace qualified name of the controller schema
     *
     * @return a controller schema or null if not found
     */
    ControllerSchema getControllerSchema(String qName);

    Collection<AttributeSchema> getAllAttributeSchemas();

    /**
     * @return The map of namespace qualified name to all attribute schemas
     * defined in the project
     */
     Map<String,AttributeSchema> getAllAttributeSchemasByName();

    /**
     * Method to return a AttributeSchema. The implemented registry class can implement this
     * method using proper caching so that it saves a lot of unnecessary lookups
     *
     * @param qName the fully qualified name
     *
     * @return the AttributeSchema
     */
    AttributeSchema getAttributeSchema(String qName);

}
