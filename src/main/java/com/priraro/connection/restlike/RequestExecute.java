/*
 * Runs a request to produce a Response; implementations are also Releaseable.
 */
package com.priraro.connection.restlike;

import com.priraro.common.api.Releaseable;

public interface RequestExecute extends Releaseable {
    Response execute() throws Exception;
}
