/*
 * Turns example REST request/response pairs into controller method definitions gathered in a
 * RestExampleContainer. Every addExample overload ends in the ten-argument variant. That variant
 * parses the request first, because the response needs the request's base method name, and merges
 * both raw attribute schemas into the container. It then fills a method builder created from the
 * shared controllerSchemaBuilder with path, types, content types and parameters. build() returns
 * the container's clone().
 */
package com.priraro.langpack.builder.rest;

import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.common.PicoUtils;
import com.priraro.common.Utils;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.common.ControllerMethodImpl;
import com.priraro.controller.schema.spi.common.ControllerSchemaImpl;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.langpack.builder.rest.parser.ExampleParser;
import com.priraro.langpack.builder.rest.parser.ParsedRequest;
import com.priraro.langpack.builder.rest.parser.ParsedResponse;
import com.priraro.langpack.builder.rest.parser.RestExampleModel;
import com.priraro.langpack.common.LangPackUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Builder class for {@link RestExampleContainer}
 */
public class RestExampleContainerBuilder {

    /**
     * Nested holder: under Java class initialization rules, LOG is created only when Lazy is first
     * accessed.
     */
    public static class Lazy {

        public static final LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
    }

    private final RestExampleContainer container;

    /**
     * Field initializers run before the constructor body, so this builder already exists when the
     * constructor hands it to the container; the container and every method builder share this one
     * instance.
     */
    private final ControllerSchemaImpl.Builder controllerSchemaBuilder = ControllerSchemaImpl.getBuilder();

    /**
     * Given to ParsedRequest and ParsedResponse for every example added.
     */
    private final EmptyPropertyPolicy emptyPropertyPolicy;

    public static RestExampleContainerBuilder getBuilder(String name) {
        // Without an explicit policy the builder uses EmptyPropertyPolicy.ABORT.
        return new RestExampleContainerBuilder(name, EmptyPropertyPolicy.ABORT);
    }

    public static RestExampleContainerBuilder getBuilder(String name, EmptyPropertyPolicy emptyPropertyPolicy) {
        return new RestExampleContainerBuilder(name, emptyPropertyPolicy);
    }

    protected RestExampleContainerBuilder(String controllerName, EmptyPropertyPolicy emptyPropertyPolicy) {
        container = new RestExampleContainer(controllerName, controllerSchemaBuilder);
        this.emptyPropertyPolicy = emptyPropertyPolicy;
    }

    public RestExampleContainerBuilder addExample(String request) throws IOException {
        // The request string is fetched as a URL to obtain the example response, and no method
        // name is given; fetch failures propagate as IOException.
        return addExample(null, request, getUrlResponse(request));
    }

    /**
     * Add an example to the container builder. As no method name is provided, one will be computed and a default
     * description will be added.
     * 
     * @param exampleResponse Example response expected for request
     */
    public RestExampleContainerBuilder addExample(String requestUrl, String exampleResponse) {
        return addExample(null, requestUrl, exampleResponse);
    }

    /**
     * Add an example to the container builder. Provided method name will be used. A default description will be added.
     * 
     * @param methodName Name to be used for the example
     * @param requestUrl The URL of the request
     * @param exampleResponse Example response expected for request
     * @return The current instance of this builder (for "fluent interface" support)
     */
    public RestExampleContainerBuilder addExample(String methodName, String requestUrl, String exampleResponse) {
        // Defaults: no description or root path, no request content type, body or headers,
        // response code 200 and no response content type.
        return addExample(methodName, null, null, requestUrl, null, null, null, 200, null, exampleResponse);
    }

    public RestExampleContainerBuilder addExample(String methodName, String requestUrl, String responseExample,
            RestContentType responseContentType, String description, String rootRestPath) {
        return addExample(methodName, description, rootRestPath, requestUrl, null, null, null, 200, responseContentType,
                responseExample);
    }

    public RestExampleContainerBuilder addExample(RestExampleModel exampleModel) {
        // Content type names go through RestContentType.getFromName; the root path is always null
        // here, so the method path is the request's original path.
        return addExample(exampleModel.getName(), exampleModel.getDescription(), null, exampleModel.getRequestUrl(),
                RestContentType.getFromName(exampleModel.getRequestContentType()), exampleModel.getRequestBody(),
                exampleModel.getRequestHeaders(), exampleModel.getResponseCode(),
                RestContentType.getFromName(exampleModel.getResponseContentType()), exampleModel.getResponseBody());
    }

    public RestExampleContainerBuilder addExample(URL exampleUrl) {
        ExampleParser parser = new ExampleParser();
        // parse keeps only the first example of the file.
        RestExampleModel model = parser.parse(exampleUrl);
        return addExample(model);
    }

    /**
     * Synchronized so that examples from several threads are merged into the container and the
     * shared schema builder one at a time.
     */
    public synchronized RestExampleContainerBuilder addExample(String methodName, String description,
            String rootRestPath, String requestUrl, RestContentType requestContentType, String requestBody,
            Map<String, String> requestHeaders, int responseCode, RestContentType responseContentType,
            String responseBody) {
        // The first letter of methodName is lowered before parsing, e.g. "GetUser" becomes
        // "getUser".
        ParsedRequest request = new ParsedRequest(LangPackUtils.lowerFirstLetter(methodName), requestUrl,
                requestContentType, requestBody, requestHeaders, emptyPropertyPolicy);
        ParsedResponse response = new ParsedResponse(request.getBaseMethodName(), responseBody, responseContentType,
                emptyPropertyPolicy);
        // Request schemas are merged before response schemas, each keyed by its type name.
        for (Map.Entry<String, AttributeSchemaBuilder> e : request.getRawSchemaMap().entrySet()) {
            container.merge(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, AttributeSchemaBuilder> e : response.getRawSchemaMap().entrySet()) {
            container.merge(e.getKey(), e.getValue());
        }
        ControllerMethodImpl.Builder controllerBuilder = ControllerMethodImpl.getBuilder(controllerSchemaBuilder);
        controllerBuilder.method(request.getMethodType());
        controllerBuilder.name(request.getMethodName());
        // Without a description the text is "Generated from URL " followed by the request's
        // converted URL.
        controllerBuilder.description(PicoUtils.isStringNotEmpty(description) ? description
                : "Generated from URL " + request.convertUrl(requestUrl));
        // With rootRestPath "api" and template parameters, the path is "api/" plus the original
        // path without context; without template parameters it is "api/" plus the method name,
        // e.g. "api/getUser". With no root path the original path is used as is.
        StringBuilder pathBuilder = new StringBuilder();
        if (PicoUtils.isStringNotEmpty(rootRestPath)) {
            pathBuilder.append(rootRestPath).append("/");
            if (request.getTemplateParams().size() > 0) {
                pathBuilder.append(request.getOriginalPathWithoutContext());
            } else {
                pathBuilder.append(request.getMethodName());
            }
        } else {
            pathBuilder.append(request.getOriginalPath());
        }
        controllerBuilder.path(pathBuilder.toString());
        controllerBuilder.originalName(request.getMethodName());
        // List responses also record the generic outer type alongside the return type.
        if (response.isListType()) {
            controllerBuilder.genericReturnType(response.getGenericOutterType());
            controllerBuilder.returnType(response.getOutterType());
        } else {
            controllerBuilder.returnType(response.getOutterType());
        }
        controllerBuilder.httpRequestTemplate(request.getHttpRequestTemplate());
        // consumes and produces are set only when a content type was supplied.
        if (null != requestContentType) {
            controllerBuilder.consumes(requestContentType.getName());
        }
        if (null != responseContentType) {
            controllerBuilder.produces(responseContentType.getName());
        }
        // Let's add parameters now
        if (null != request.getTemplateParams()) {
            for (String param : request.getTemplateParams()) {
                // Each template, query, form and header parameter is declared as a String in the
                // style matching its source.
                request.addParamFor(param, ControllerParam.STYLE.TEMPLATE, null, String.class, controllerBuilder);
            }
        }
        if (null != request.getQueryParams()) {
            for (String param : request.getQueryParams()) {
                request.addParamFor(param, ControllerParam.STYLE.QUERY, null, String.class, controllerBuilder);
            }
        }
        if (null != request.getFormParams()) {
            for (String param : request.getFormParams()) {
                request.addParamFor(param, ControllerParam.STYLE.FORM, null, String.class, controllerBuilder);
            }
        }
        if (null != request.getHeaders()) {
            for (String param : request.getHeaders()) {
                request.addParamFor(param, ControllerParam.STYLE.HEADER, null, String.class, controllerBuilder);
            }
        }
        if (null != request.getOutterType()) {
            // A request with an outer type gets one PLAIN parameter named "body" of that type.
            request.addParamFor("body", ControllerParam.STYLE.PLAIN, request.getOutterType(), null, controllerBuilder);
        }
        controllerBuilder.build();
        return this;
    }

    /**
     * Synchronized so the clone is not taken while an example is being added.
     */
    public synchronized RestExampleContainer build() {
        return container.clone();
    }

    /**
     * Returns the response of a URL
     */
    public String getRequestToResponse(String request) throws IOException {
        // Same as getUrlResponse, exposed on the instance.
        return getUrlResponse(request);
    }

    static String getUrlResponse(String request) throws IOException {
        // The connection is opened for input only; for an HTTP URL with no output this performs a
        // GET.
        URL url = new URL(request);
        URLConnection conn = url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(false);
        InputStream is = conn.getInputStream();
        // The whole stream is read into one string.
        String response = Utils.readCompletely(is);
        return response;
    }
}
