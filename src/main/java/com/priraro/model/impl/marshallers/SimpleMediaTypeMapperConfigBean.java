/*
 * Empty configuration interface whose values SimpleMediaTypeMapper looks up by lowercased
 * extension; it adds no members of its own.
 */
package com.priraro.model.impl.marshallers;

import com.priraro.config.api.ConfigBean;
import com.priraro.config.api.EnableableConfiguration;
import com.priraro.inject.Dynamic;

import javax.inject.Named;

@Named(value = "SimpleMediaTypeMapperConfig")
@Dynamic
@ConfigBean
public interface SimpleMediaTypeMapperConfigBean extends EnableableConfiguration {
}
