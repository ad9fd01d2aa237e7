package com.priraro.model.spi.relations;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeMatch;
import com.priraro.common.api.IterableResource;
import com.priraro.inject.Contract;

/**
 * A service that manages relationships through any mechanism
 * that makes sense for a given persistence model.
 */
@Contract
public interface RelationshipService {

    /**
     * Direction of a query relative to its uri. Going by the parameter docs, FORWARD treats the
     * uri as the parent, the from side of relate, and returns children; BACKWARD treats it as the
     * child and returns parents.
     */
    enum DIRECTION {FORWARD, BACKWARD}

    /**
     * Establish a relationship between two external resources.
     * At no point does it need to be acknowledged that the two
     * resources actually are accessible through the service. This
     * method can be used immediately after the object's uri
     * names have been obtained and before they actually resolve
     * in the backing service implementation.
     *
     * @param from       the parent
     * @param name       the name of this relationship type.
     *                   note: different names imply different
     *                   relationships are being formed and do not
     *                   directly relate to each other.
     * @param to         the child
     * @param ownership  whether the relationship represents an
     *                   ownership relationship.
     */
    public void relate(MagnetUri from, String name, MagnetUri to, boolean ownership);


    /**
     * Severs a relationship forged between two
     * external data services by name.
     *
     * @param from the parent
     * @param name the name of the relationship
     * @param to the child
     * @return    the severed relationship or null if it was not there
     */
    public Relationship unrelate(MagnetUri from, String name, MagnetUri to);


    /**
     * Retrieves the related external data services from the
     * starting point for a given relationship name. A single uri
     * passed in may end up being mapped to multiple endpoints because
     * it is assumed that the entity's uri may contain wildcard characters.
     *
     * @param uri              the starting point for relationship
     * @param relationshipName the relationship name
     * @param direction        whether the direction is forward or reverse in respect to the given uri.
     * @param matchProp optional support for attribute match to further filter relationship results
     * @return the instances.
     */
    public IterableResource<MagnetUri> query(MagnetUri uri, String relationshipName, DIRECTION direction, AttributeMatch matchProp);

    /**
     * Remove all relationship from a given URI
     *
     * @param uri is the entity participating in relationship
     */
    public void unrelateAll(MagnetUri uri);
}
