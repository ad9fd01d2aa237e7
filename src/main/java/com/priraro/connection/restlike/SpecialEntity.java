package com.priraro.connection.restlike;

/**
 * This interface helps to generate special things for requests with special
 * entities, such as forms or text-based request body. No need to extend this,
 * because then other methods in other classes will have to take care of these
 * special cases.
 *
 */
public interface SpecialEntity {

}
