/*
 * Registers the ResourceSchemaProvider beans once the singleton is constructed, and turns any
 * duplicate entity type, class or collection into a logged message and a PlatformRuntimeException.
 * The registration logic and the decision when to call the three handlers belong to
 * AbstractSchemaManager. This class only starts the registration and supplies the handlers.
 */
package com.priraro.model.impl;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.ServerRuntimeEnvValidation;
import com.priraro.core.api.PostConstruct;
import com.priraro.inject.AvailabilityConstraint;
import com.priraro.model.api.ResourceSchemaProvider;

import javax.inject.Singleton;

/**
 * Schema manager that registers the {@link ResourceSchemaProvider} beans after construction
 * and fails on duplicated entity types, classes or collections.
 */
@Singleton
@AvailabilityConstraint({ServerRuntimeEnvValidation.class})
public class SchemaManagerImpl extends AbstractSchemaManager implements PostConstruct {

    /**
     * Invoked after this bean has been constructed; triggers the registration of the schema beans.
     */
    @Override
	public void postConstruct() {
        // Any duplicate found during registration reaches one of the handlers below, whose
        // exception then propagates out of postConstruct.
        registerBeans();
    }

    @Override
    protected void handleDuplicatedBeanTypeError(String entityType, String existingClass,
                                                 String newClass) {
        // The coded message is logged before the exception is built, so the conflict is recorded
        // under its code as well as in the exception text.
        LAZY.msgs.duplicateEntityType(entityType, existingClass, newClass);
        throw new PlatformRuntimeException("Entity is registered to the same type:" + entityType
                + ":" + existingClass + ":" + newClass);
    }

    @Override
    protected void handleDuplicatedClass(String entityType, String entityClassName, String newType) {
        LAZY.msgs.duplicateEntityClass(entityClassName, entityType, newType);
        throw new PlatformRuntimeException("An entity class is registered with different type names:"
                + entityClassName + ":" + entityType + ":" + newType);
    }

    @Override
    protected void handleDuplicatedCollection(String entityType,
                                              ResourceSchemaProvider existingCollection, String existingClass,
                                              String newClass) {
        // The log call receives entityType as the collection argument, while the exception text
        // shows the existing collection's provider object.
        LAZY.msgs.duplicateEntityCollection(entityType, existingClass, newClass);
        throw new PlatformRuntimeException("Entity is registered to the same collection:"
                + existingCollection + ":" + existingClass + ":" + newClass);
    }

}
