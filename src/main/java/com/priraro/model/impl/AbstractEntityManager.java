/*
 * Supplies a ResourceManager base in which every operation does nothing. Schema lookups,
 * persistence, reads, queries and data attribute reads return null, and void updates, removals and
 * deletes return without effect. isReady reports true. The one derived method, getAttributeSchema,
 * goes through getResourceSchemaProvider, so a subclass that overrides only that lookup also gets
 * attribute schemas.
 */
package com.priraro.model.impl;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.Data;
import com.priraro.common.api.IterableResource;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceAlreadyExistsException;
import com.priraro.model.api.ResourceDoesNotExistException;
import com.priraro.model.api.ResourceManager;
import com.priraro.model.api.ResourceQuery;
import com.priraro.model.api.ResourceQueryBuilder;
import com.priraro.model.api.ResourceSchemaProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract although it declares no abstract methods; every interface method has a body here, so a
 * subclass compiles with no overrides at all.
 */
public abstract class AbstractEntityManager implements ResourceManager {

  @Override
  public Set<String> getSupportedTypes() {
    // Returns null rather than an empty set, so callers relying on this default must check for
    // null before iterating.
    return null;
  }

  @Override
  public Set<Class<?>> getSupportedClasses() {
    return null;
  }

  @Override
  public ResourceQueryBuilder getQueryBuilder(Class<? extends Resource> targetClass) {
    return null;
  }

  @Override
  public ResourceSchemaProvider getResourceSchemaProvider(String type) {
    return null;
  }

  @Override
  public AttributeSchema getAttributeSchema(String type) {
    // With the default provider lookup above, rsp is null and this returns null; overriding
    // getResourceSchemaProvider changes the result without touching this method.
    ResourceSchemaProvider rsp = getResourceSchemaProvider(type);
    return null == rsp ? null : rsp.getAttributeSchema();
  }

  @Override
  public ResourceSchemaProvider getSchema(Class<?> clazz) {
    return null;
  }

  @Override
  public Collection<ResourceSchemaProvider> getAllSchemas() {
    return null;
  }

  @Override
  public List<ResourceSchemaProvider> getSchemas(String type) {
    return null;
  }

  @Override
  public List<ResourceSchemaProvider> getSchemas(Class<?> clazz) {
    return null;
  }

  @Override
  public boolean isReady() {
    // Ready from the start, since nothing here needs registering before use.
    return true;
  }

  @Override
  public MagnetUri persist(Resource entity) throws ResourceAlreadyExistsException {
    // No URI is produced and ResourceAlreadyExistsException is never thrown by this default.
    return null;
  }

  @Override
  public MagnetUri persist(Resource entity, MagnetUri relativeTo, String relationship) throws ResourceAlreadyExistsException {
    return null;
  }

  /**
   * Ignores the request; ResourceDoesNotExistException is not raised here, even for an unknown
   * URI.
   */
  @Override
  public void remove(MagnetUri entityUri, MagnetUri relativeTo, String relationship) throws ResourceDoesNotExistException {
  }

  @Override
  public <T extends Resource> T read(MagnetUri entity) throws ResourceDoesNotExistException {
    // Returns null for every URI instead of throwing ResourceDoesNotExistException, so a caller
    // cannot tell a missing resource from this default.
    return null;
  }

  @Override
  public <T extends Resource> T read(MagnetUri entity, ResourceQuery query) throws ResourceDoesNotExistException {
    return null;
  }

  @Override
  public <T extends Resource> T readRelated(MagnetUri entity, String relationship) throws ResourceDoesNotExistException {
    return null;
  }

  @Override
  public <T extends Resource> T readOneRelated(MagnetUri entity, String relationship, ResourceQuery query) throws ResourceDoesNotExistException {
    return null;
  }

  @Override
  public <T extends Resource> IterableResource<T> readRelated(MagnetUri relativeTo, String relationship, ResourceQuery query) {
    // Query-style reads return null, not an empty IterableResource, so iterating the result of a
    // subclass that does not override them fails.
    return null;
  }

  @Override
  public <T extends Resource> IterableResource<T> query(String type, ResourceQuery query) {
    return null;
  }

  @Override
  public <T extends Resource> IterableResource<T> query(Class<? extends Resource> type, ResourceQuery query) {
    return null;
  }

  @Override
  public <T extends Resource> IterableResource<T> query(ResourceQuery query) {
    return null;
  }

  /**
   * Both update forms, and both delete forms below, return without effect or exception.
   */
  @Override
  public void update(Resource entity) throws ResourceDoesNotExistException {
  }

  @Override
  public void update(MagnetUri entityUri, Map<String, Object> keyValuePairs) throws ResourceDoesNotExistException {
  }

  @Override
  public void delete(Resource entity) throws ResourceDoesNotExistException {
  }

  @Override
  public void delete(MagnetUri entityUri) throws ResourceDoesNotExistException {
  }

  @Override
  public Data getDataAttribute(MagnetUri toRead, String dataPropertyName) throws ResourceDoesNotExistException {
    // Data reads yield null, and setDataAttribute below discards the value it is given.
    return null;
  }

  @Override
  public void setDataAttribute(MagnetUri toWrite, String dataPropertyName, Data value) throws ResourceDoesNotExistException {
  }
}
