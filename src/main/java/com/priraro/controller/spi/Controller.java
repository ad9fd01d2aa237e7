/*
 * Contract type for controllers, holding only a parameter-name prefix constant.
 */
package com.priraro.controller.spi;

import com.priraro.inject.Contract;
import com.priraro.spi.PlatformProvider;

@Contract
public interface Controller extends PlatformProvider {
    String PARAM_PREFIX = "param";
}
