package com.priraro.connection.restlike;

/**
 * Form body for raw REST servers. Obtain it from createFormEntity.
 */
public interface FormEntity extends SpecialEntity {

    /**
     * Add a request parameter
     *
     * @param name request parameter name
     * @param value parameter value
     */
    void addParam(String name, String value);

    /**
     * Allows the consumer to determine if the any form parameters have been added
     *
     * @return true if {@link #addParam(String,String)} has been called at least once, otherwise false
     */
    boolean hasFormParams();

}
