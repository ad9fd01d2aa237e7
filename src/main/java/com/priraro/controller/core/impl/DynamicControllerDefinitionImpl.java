/*
 * Holds a dynamic controller definition: a controller schema, a set of bean attribute schemas, a
 * router name and an ordered string configuration, assembled through the nested Builder. The
 * builder writes straight into one private instance and checks only the router when build is
 * called. The getters return the live collections rather than copies.
 */
package com.priraro.controller.core.impl;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.controller.api.DynamicControllerDefinition;
import com.priraro.controller.schema.spi.ControllerSchema;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DynamicControllerDefinitionImpl implements DynamicControllerDefinition {
    private ControllerSchema cschema;
    /**
     * Beans are kept in a HashSet, so a bean equal to one already added is dropped and iteration
     * order is not defined.
     */
    private Set<AttributeSchema> beanSet = new HashSet<>();
    private String router;
    /**
     * LinkedHashMap keeps configuration keys in insertion order, which is the order the JSON
     * helper writes them. Adding an existing key again replaces its value without moving the key.
     */
    private Map<String, String> configuration = new LinkedHashMap<>();

    private DynamicControllerDefinitionImpl() { }

    @Override
    public ControllerSchema getSchema() {
        return cschema;
    }

    @Override
    public Set<AttributeSchema> getBeans() {
        return beanSet;
    }

    @Override
    public String getRouter() {
        return router;
    }

    @Override
    public Map<String, String> getConfiguration() {
        return configuration;
    }

    public static Builder getBuilder() { return new Builder(); }

    public static class Builder {
        private DynamicControllerDefinitionImpl impl = new DynamicControllerDefinitionImpl();

        /**
         * Returns the builder's own instance rather than a copy, so builder calls made after build
         * still change the returned definition.
         */
        public DynamicControllerDefinition build() {
            validate();
            return impl;
        }

        public Builder setRouter(String router) {
            impl.router = router;
            return this;

        }

        public Builder addConfiguration(String key, String value) {
            impl.configuration.put(key, value);
            return this;
        }
        public Builder addBean(AttributeSchema beanDefinition) {
            impl.beanSet.add(beanDefinition);
            return this;
        }
        public Builder setControllerSchema(ControllerSchema schema) {
            impl.cschema = schema;
            return this;
        }

        /**
         * Only the router is checked: a null or empty router makes build throw
         * IllegalArgumentException, while a missing schema is accepted.
         */
        private boolean validate() {
            if (impl.router == null || impl.router.isEmpty()) throw new IllegalArgumentException("Bad dynamic controller definition");
            return true;
        }

    }
}
