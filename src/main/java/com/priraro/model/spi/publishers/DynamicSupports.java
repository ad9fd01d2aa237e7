package com.priraro.model.spi.publishers;

import com.priraro.inject.Contract;

/**
 * An additional interface given to publishers and marshallers
 * whose behavior is not limited simply by input/output types,
 * or whose capabilities may be dependent on certain supporting
 * services (e.g., if a JSON library dependency were missing then
 * the JSON producing/consuming facilities would be unavailable, but
 * possibly other mime types would be supported).
 */
@Contract
public interface DynamicSupports {

    /**
     * Queries to see whether the specified target is supported by the marshaller or publisher.
     *
     * @param cls    the class type we want to test
     * @param format the format we want to test
     * @return true if supported, false otherwise
     */
    boolean supportsTarget(Class<?> cls, String format);
}
