/*
 * Contract for adding dynamic controller definitions and removing controllers by name.
 */
package com.priraro.controller.api;

import com.priraro.inject.Contract;

@Contract
public interface RestControllerRegistry {
 void addController(DynamicControllerDefinition def);

 void removeController(String controllerName);
}
