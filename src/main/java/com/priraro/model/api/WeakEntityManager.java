package com.priraro.model.api;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.Data;
import com.priraro.common.api.IterableResource;

import java.util.Map;

/**
 * Manager that deals with resource data container
 * which are modeled in {@link Map} interface
 */
public interface WeakEntityManager {

  /**
   * Fluent interface style query builder.
   */
  public ResourceQueryBuilder getQueryBuilder(final String type);

  /**
   * persist the resource to the local cache and ensures that its attributes are made persistent
   * according to the provided durability configuration.
   * @return the MagnetUri that uniquely identifies the resource
   */
  public MagnetUri persist(final Map<String, Object> attributes) throws ResourceAlreadyExistsException;

  /**
   * Persist the resource to the local cache and ensures that its attributes are made persistent
   * according to the provided durability configuration.
   */
  public MagnetUri persist(final Map<String, Object> attributes, final MagnetUri containerUri, final String relation) throws ResourceAlreadyExistsException;

  /**
   * Clone server side Magnet resource.
   * @param resourceUri       - id of a source resource.
   * @param containerUri      - container of a new resource.
   * @param relation          - relationship name of a new resource.
   * @return uri of newly cloned resource.
   * @throws ResourceDoesNotExistException
   */
  public MagnetUri clone(final MagnetUri resourceUri, final MagnetUri containerUri, final String relation) throws ResourceDoesNotExistException;

  /**
   * Removes a container resource from relationship.
   * this method works only for "containing/owned" entities
   *
   * @param resourceUri
   * @param containerUri
   * @param relation
   * @throws com.priraro.model.api.ResourceDoesNotExistException
   */
  public void remove(final MagnetUri resourceUri, final MagnetUri containerUri, final String relation) throws ResourceDoesNotExistException;

  /**
   * lookup a resource given the unique resourceUri.
   * This call will succeed even if the Entity is inactive (disabled, suspended)
   * @return the entity with matching resourceUri
   * @throws com.priraro.model.api.ResourceDoesNotExistException is thrown when the resource is not available
   */
  public Map<String, Object> read(final MagnetUri resourceUri)
    throws ResourceDoesNotExistException;

  /**
   * lookup a resource given the unique resourceUri
   * @return the entity with matching resourceUri, which also matches the given query.
   * @throws com.priraro.model.api.ResourceDoesNotExistException is thrown when the entity is not available
   */
  public Map<String, Object> read(final MagnetUri resourceUri, final ResourceQuery query)
    throws ResourceDoesNotExistException;

  /**
   * Read resource related entities, all at once, using default query
   * @param resourceUri unique resource id that is to be used for all related entities lookup
   * @param relation relation name
   * @return the read entities or NULL if no relation found
   * @throws ResourceDoesNotExistException
   */
  public Map<String, Object> readRelated(final MagnetUri resourceUri, final String relation)
    throws ResourceDoesNotExistException;

  /**
   * Read a single related entity, the first entity that is found.  If there may be more then one entity
   * then use the #readRelated(MagnetUri, String, ResourceQuery) method.
   * @param resourceUri unique resource id that is to be used for all related entities lookup
   * @param relation relation name
   * @param projection Query definition for matching and projecting back the related entity
   * @return the read entity or NULL if no relation found
   * @throws ResourceDoesNotExistException
   */
  public Map<String, Object> readOneRelated(final MagnetUri resourceUri, final String relation, ResourceQuery projection)
      throws ResourceDoesNotExistException;

  /**
   * Read resource related entities, using the given relation name.
   * Each of the related entities are projected using the given query.
   *
   * @param resourceUri unique uri that is the source to be used for all related lookup
   * @param relation relation name
   * @param projection Query definition for matching and projecting back the related entities
   * @return the read entities or NULL if no relation found
   */
  public IterableResource<Map<String, Object>> readRelated(final MagnetUri resourceUri,
      final String relation, final ResourceQuery projection);

  /**
   * Query for resources now available on the server, given the resource Id.
   */
  public IterableResource<Map<String, Object>> query( final String id, final ResourceQuery query );

  /**
   * Query all, using given query, for resources now available on the server.
   */
  public IterableResource<Map<String, Object>> query( final ResourceQuery query );

  /**
   * updates the entity data using the given attribute values.
   */
  public void update(final Map<String, Object> attributes)
    throws ResourceDoesNotExistException;

  /**
   * Delete the resource from the local database cache.
   */
  public void delete(final MagnetUri resourceUri)
    throws ResourceDoesNotExistException;

  /**
   * get a "detached" instance of the data container under the provided name
   * @param entityUri
   * @param attributeName
   * @return a copy of the data container or null if not found
   */
  public Data getDataAttribute( final MagnetUri entityUri, final String attributeName ) throws ResourceDoesNotExistException ;

  /**
   * stores a copy of the given data container under the provided name
   * @param entityUri
   * @param attributeName
   * @param data
   * @throws ResourceDoesNotExistException
   */
  public void setDataAttribute( final MagnetUri entityUri, final String attributeName, final Data data) throws ResourceDoesNotExistException;
}
