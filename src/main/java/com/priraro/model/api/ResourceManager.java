package com.priraro.model.api;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.Data;
import com.priraro.common.api.IterableResource;
import com.priraro.inject.Contract;

import java.util.Map;

/**
 * Entity lifecycle contract: persist, read, update, delete and query by class, id or query, plus
 * the schema lookups inherited from SchemaManager. The read, update, delete and remove calls
 * signal a missing entity with ResourceDoesNotExistException. The query methods and the
 * query-based readRelated declare no checked exception and return an IterableResource. Per the
 * read documentation, inactive entities can still be read. Data attributes are handed out and
 * stored as copies. This means changes to a returned Data are not written back without
 * setDataAttribute.
 */
@Contract
public interface ResourceManager
  extends
    SchemaManager {

  /**
   * name of the local resource manager
   */
   public final static String NAME = "local";

  /**
   * key of the application domain setting.
   */
  public final static String DOMAIN_KEY = "OEM_APPLICATIONDOMAIN";

  /**
   * Fluent interface style query builder.
   */
  public ResourceQueryBuilder getQueryBuilder(final Class<? extends Resource> entityClass);

  /**
   * persist the resource to the local cache and ensures that its attributes are made persistent
   * according to the provided durability configuration.
   * @return the MagnetUri that uniquely identifies the resource
   */
  public MagnetUri persist(final Resource entity) throws ResourceAlreadyExistsException;

  /**
   * Persist the resource to the local cache and ensures that its attributes are made persistent
   * according to the provided durability configuration.
   */
  public MagnetUri persist(final Resource entity, final MagnetUri containerUri, final String relation) throws ResourceAlreadyExistsException;

  /**
   * Removes a container resource from relationship.
   * this method works only for "containing/owned" entities
   * @param resourceUri
   * @param containerUri
   * @param relation
   * @throws com.priraro.model.api.ResourceDoesNotExistException
   */
  public void remove(final MagnetUri resourceUri, final MagnetUri containerUri, final String relation) throws ResourceDoesNotExistException;

  /**
   * lookup a resource given the unique resourceUri. This call will succeed even if the Entity is inactive (disabled, suspended)
   * @return the entity with matching resourceUri
   * @throws com.priraro.model.api.ResourceDoesNotExistException is thrown when the resource does not exist
   */
  public <T extends Resource> T read(final MagnetUri resourceUri)
    throws ResourceDoesNotExistException;

  /**
   * lookup a resource given the unique resourceUri
   * @return the entity with matching resourceUri given the passed in query.
   * @throws com.priraro.model.api.ResourceDoesNotExistException is thrown when the resource does not exist
   */
  public <T extends Resource> T read(final MagnetUri resourceUri, final ResourceQuery query)
    throws ResourceDoesNotExistException;

  /**
   * Read resource related entities, all at once, using default query
   * @param resourceUri unique resource id that is to be used for all related entities lookup
   * @param relation relation name
   * @return the read entities or NULL if no relation found
   * @throws ResourceDoesNotExistException
   */
  public <T extends Resource> T readRelated(final MagnetUri resourceUri, final String relation)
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
  public <T extends Resource> T readOneRelated(final MagnetUri resourceUri, final String relation, ResourceQuery projection)
    throws ResourceDoesNotExistException;

  /**
   * Read resource related entities, using the given relation name.  Each of the related entities is projected using the given query.
   * @param resourceUri unique uri that is the source to be used for all related lookup
   * @param relation relation name
   * @param projection Query definition for matching and projecting back the related entities
   * @return the read entities or NULL if no relation found
   */
  public <T extends Resource> IterableResource<T> readRelated(final MagnetUri resourceUri, final String relation, final ResourceQuery projection);

  /**
   * Query for resources now available on the server, given the resource Id.
   */
  public <T extends Resource> IterableResource<T> query( final String id, final ResourceQuery query );

  /**
   * Query for resources now available on the server, given the entity class type.
   */
  public <T extends Resource> IterableResource<T> query( final Class<? extends Resource> entityClass, final ResourceQuery query );

  /**
   * Query all, using given query, for resources now available on the server.
   */
  public <T extends Resource> IterableResource<T> query( final ResourceQuery query );

  /**
   * updates the entity data using current local attribute values.
   * the attribute values should have first been updated using the set
   * method on the respective attributes types.
   */
  public void update(final Resource entity)
    throws ResourceDoesNotExistException;


  /**
   * same functionality as {@link #update(com.priraro.model.api.Resource) } but accepts - entity URI
   * and a set of values to update
   * @param entityUri
   * @param attributesMap
   */
  public void update(final MagnetUri entityUri, Map<String, Object> attributesMap)
    throws ResourceDoesNotExistException;

  /**
   * Delete the resource from the local database cache.
   */
  public void delete(final Resource entity)
    throws ResourceDoesNotExistException;

  /**
   * Delete the resource from the local database cache, given the uri
   */
  public void delete(final MagnetUri uri)
    throws ResourceDoesNotExistException;

  /**
   * get a "detached" instance of the data container under the provided name
   * @param entityUri
   * @param attributeName
   * @return a copy of the data container or null if not found
   */
  Data getDataAttribute(final MagnetUri entityUri, final String attributeName) throws ResourceDoesNotExistException;

  /**
   * stores a copy of the given data container under the provided name
   * @param entityUri
   * @param attributeName
   * @param data
   * @throws ResourceDoesNotExistException
   */
  void setDataAttribute(final MagnetUri entityUri, final String attributeName, final Data data) throws ResourceDoesNotExistException;
}
