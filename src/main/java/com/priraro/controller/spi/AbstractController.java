/*
 * Base class for controllers whose getVersion returns null and is annotated Private.
 */
package com.priraro.controller.spi;

import com.priraro.common.api.Private;

public abstract class AbstractController implements Controller {
    @Private
    @Override
    public String getVersion() {
        return null;
    }
}
