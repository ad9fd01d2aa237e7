/*
 * Implements the schema side of ResourceManager by forwarding each lookup to an injected
 * ResourceSchemaManager. Persistence and query operations are left to subclasses. It also builds
 * query builders over that schema manager, and offers a helper that writes a resource's URI back
 * when the resource is writeable.
 */
package com.priraro.model.impl;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.common.api.Reference;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceManager;
import com.priraro.model.api.ResourceQueryBuilder;
import com.priraro.model.api.ResourceSchemaManager;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.ResourceWriteable;
import com.priraro.model.impl.attributes.ResourceQueryBuilderImpl;
import com.priraro.spi.impl.AbstractServiceConnector;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public abstract class AbstractResourceManager extends AbstractServiceConnector<ResourceManager> implements ResourceManager {

	/**
	 * Resolved through get() on every call rather than cached, so each method uses whatever
	 * manager the reference yields at that moment.
	 */
	@Inject
	protected Reference<ResourceSchemaManager> schemaManager;

	@Override
	public Set<String> getSupportedTypes() {
		return schemaManager.get().getSupportedTypes();
	}
	
	@Override
	public Set<Class<?>> getSupportedClasses() {
		return schemaManager.get().getSupportedClasses();
	}
	
	@Override
	public ResourceQueryBuilder getQueryBuilder(Class<? extends Resource> targetClass) {
		ResourceSchemaProvider osp = null;
		// Resource.class itself gets no schema provider, so the builder receives a null provider
		// and works from the schema manager alone; any other class is looked up there.
		if(targetClass !=  Resource.class)
			osp = schemaManager.get().getSchema(targetClass);
		return  new ResourceQueryBuilderImpl(schemaManager.get(),osp);
	}
	
	@Override
	public ResourceSchemaProvider getSchema(Class<?> clazz) {
		return schemaManager.get().getSchema(clazz);
	}

	@Override
	public ResourceSchemaProvider getResourceSchemaProvider(String type) {
		return schemaManager.get().getResourceSchemaProvider(type);
	}

	@Override
	public AttributeSchema getAttributeSchema(String type) {
		// Goes through this class's own getResourceSchemaProvider, so overriding that lookup also
		// changes the attribute schema returned.
		ResourceSchemaProvider rsp = getResourceSchemaProvider(type);
		return null == rsp ? null : rsp.getAttributeSchema();
	}

	@Override
	public List<ResourceSchemaProvider> getSchemas(String type) {
		return schemaManager.get().getSchemas(type);
	}

	@Override
	public Collection<ResourceSchemaProvider> getAllSchemas() {
		return schemaManager.get().getAllSchemas();
	}

	@Override
	public List<ResourceSchemaProvider> getSchemas(Class<?> baseInterface) {
		return schemaManager.get().getSchemas(baseInterface);
	}

	@Override
	public boolean isReady() {
		// Readiness is taken entirely from the schema manager.
		return schemaManager.get().isReady();
	}

	protected void setUriIfWriteable(Resource entity, MagnetUri entityUri) {
		// Resources that are not ResourceWriteable are left untouched with no error, so a caller
		// cannot assume the URI was set.
		if (ResourceWriteable.class.isInstance(entity)) {
			ResourceWriteable toUpdate = ResourceWriteable.class.cast(entity);
			toUpdate.setMagnetUri(entityUri);
		}
	}
}
