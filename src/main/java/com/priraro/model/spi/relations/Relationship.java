package com.priraro.model.spi.relations;

import com.priraro.api.MagnetUri;

/**
 * A one way relationship from one external data service to
 * another external data service.
 */
public interface Relationship {

    /**
     * The relationship parent
     *
     * @return the parent uri
     */
    public MagnetUri getFrom();

    /**
     * The relationship child
     *
     * @return the child uri
     */
    public MagnetUri getTo();

    /**
     * the human recognizable name of
     * this relationship
     *
     * @return the name
     */
    public String getName();

    /**
     * whether this relationship should enforce
     * that it is a strong ownership relationship where the
     * two are created and destroyed together.
     * (e.g., child -> parent)
     *
     * @return true if ownership
     */
    public boolean isOwnership();
}
