package com.priraro.model.api.attributes;

import com.priraro.attributes.api.AttributeValidator;
import com.priraro.inject.Contract;

import java.lang.reflect.Method;

/**
 * Creates AttributeValidator instances for attribute accessors.
 */
@Contract
public interface AttributeValidatorFactory {

    /**
     * Return an instance of an AttributeValidator to use on objects with the same
     * type as the passed in accessor object (a getter or setter)
     * 
     * @param accessor the getter or setter of the attribute
     * @return the validator
     */
    public AttributeValidator createAttributeValidator( Method accessor );

}
