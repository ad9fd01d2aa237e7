/*
 * Contract for hooks that wrap request execution: each gets the connection service, the request
 * and a chain RequestExecute it may call to continue, and returns a Response.
 */
package com.priraro.connection.restlike.spi;

import com.priraro.connection.restlike.MagnetRestLikeConnectionService;
import com.priraro.connection.restlike.Request;
import com.priraro.connection.restlike.RequestExecute;
import com.priraro.connection.restlike.Response;
import com.priraro.inject.Contract;

@Contract
public interface RequestExecuteInterceptor {
    public Response execute(final MagnetRestLikeConnectionService connectionService,
                                   Request request, RequestExecute chain) throws Exception;
}
