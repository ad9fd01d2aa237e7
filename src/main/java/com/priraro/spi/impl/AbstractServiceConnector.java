package com.priraro.spi.impl;

/**
 * Base of the services that connect a contract to a back end.
 *
 * @param <T> the contract served
 */
public abstract class AbstractServiceConnector<T> {
}
