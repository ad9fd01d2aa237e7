package com.priraro.model.spi.marshallers;

/**
 * Implement this interface to decide whether the field will be included in output
 */
public interface NameFilter {

    /**
     * Implement this method to decide whether the field will be included in output
     *
     * @param field is the field to be filtered
     * @return true if it should be included else false
     */
    boolean accept(String field);

}
