/*
 * Names a writeable resource node as a projection, adding no members.
 */
package com.priraro.model.api.projection;

import com.priraro.model.api.ResourceNodeWriteable;

public interface ResourceProjection extends ResourceNodeWriteable {

}
