/*
 * Builds the REST routing description of one controller method: its HTTP verb, a route template
 * string, per-style maps of parameters and the media types it consumes and produces. The
 * constructor runs its steps in a fixed order because each one reads what the one before it
 * stored. The verb is chosen first, since the parameter analyzer and the query-versus-body split
 * depend on it. Parameters come next, with the context parameter found before path and named
 * parameters so that it can be left out of them. The path is built from the namespace, context
 * parameter, default path, path and matrix parameters, and `buildPath` later adds a collection
 * segment in front of it.
 */
package com.priraro.controller.core.impl;

import com.priraro.api.MagnetUri;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.controller.rest.RestAnnotationProcessor;
import com.priraro.controller.rest.RestParamAnalyzer;
import com.priraro.controller.rest.restlet.RestletParam;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.impl.DefaultControllerParam;
import com.priraro.controller.spi.ControllerParams;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides an interpretation of the controller methods
 * so that common code can later be used to generate proper routing
 * path and methods for the controller method.
 */
public class ControllerAnalysisObject {
	
	/**
	 * Given to the context parameter as its third-party restlet name, so the "target" argument is
	 * bound under this name rather than its own.
	 */
	public static final String DEFAULT_CONTEXT_PARAM_NAME 	= ("~id~");
	public static final String SELF_CONTEXT_PARAM_VALUE 	= "@me";
	/**
	 * `initPath` appends this without its leading slash after its own '/', and `buildPath` tests
	 * the finished path for it as a prefix.
	 */
	private static final String TARGET_TOKEN = "/{target}";
	/*
	 * Set of MIME types that this controller can consume
	 * e.g "text/plain, text/html"
	 */
	private Set<String> consumesMediaType;
	/*
	 * Set of MIME types that this controller can produce
	 * e.g "text/plain, text/html"
	 */
	private Set<String> producesMediaType;
	/*
	 * Controller name
	 */
	private String name;
	/*
	 * The default path to register the controller with REST service
	 */
	private String defaultPath;
	/*
	 * The namespace for the controller. Please note this is 
	 * not the same as the "path"
	 */
	private String namespace;
	/*
	 * Denotes that the Controller is idempotent. A "PUT" method must
	 * be idempotent. Ex isIdempotent is set to "true" then the controller
	 * method can safely be a part of a "PUT" declaration. An example of "write"
	 * style access.
	 */
	private boolean isIdempotent;
	/*
	 * Denotes that the controller is a Safe method i.e. it does not have
	 * side effects. A "GET" method can only be "safe" and "idempotent". 
	 * Hence if isSafe is set to "true" then isIdempotent MUST be set to "true"
	 */
	private boolean isSafe;
	/*
	 * Annotations defined on the controller methods
	 */
	private Annotation[] annotations;
	/*
	 * The REST path for the end point/controller method.
	 */
	private String path;
	/*
	 * The REST based HTTP method.
	 */
	private ControllerMethod.METHOD httpMethod;
	/*
	 * The resource types exposed through the rest interface
	 */
	private final Collection<String> supportedTypes = new ArrayList<String>();
	/*
	 * List of controller params
	 */
	private List<ControllerParam> controllerParamList;
	/*
	 * The context param, registered under the name "~id~"
	 */
	private RestletParam contextParam; 
	/*
	 * HashMap of {parameterName -> Path param}
	 */
	private Map< String, RestletParam> pathParams;
	/*
	 * Form params 
	 */
	private Map< String, RestletParam> formParams;
	
	/*
	 * Query params
	 */
	private Map< String, RestletParam> queryParams;
	
	
	/*
	 * Header params
	 */
	private Map< String, RestletParam> headerParams;
	
	/*
	 * Matrix params
	 */
	private Map< String, RestletParam> matrixParams;
	
	/*
	 * Plain body params
	 */
	private Map< String, RestletParam> bodyParams;
	
	public ControllerAnalysisObject(String name,
									String defaultPath,
									String namespace, 
									boolean isSafe, 
									boolean isIdempotent, 
									Annotation[] annotations, 
									Collection<String> supportedTypes, 
									Collection<ControllerParams> controllerParamsCollection, 
									RestAnnotationProcessor annotationProcessor) {
		// Any exception from the steps below, including a null `supportedTypes` or `defaultPath`,
		// is rethrown as a `PlatformRuntimeException` that names only the controller.
		try {
			this.name 			= name;
			this.defaultPath 	= defaultPath;
			this.namespace 		= namespace;
			this.supportedTypes.addAll(supportedTypes);
			this.annotations 	= annotations;
			this.isIdempotent 	= isIdempotent;
			this.isSafe	 		= isSafe;
			// Must run before `initParams`: the analyzer is built with `getHttpMethod()` and
			// `initNamedParams` branches on it. `initPath` must follow `initParams` because it
			// reads the context, path and matrix parameters.
			initMethod(annotationProcessor);
			initParams(controllerParamsCollection, annotationProcessor);
			initPath(annotationProcessor);
			initMediaTypes(annotationProcessor);
			// Pairs source and produced parameters by position. `controllerParamList` must hold at
			// least as many entries as the source collection, in the same order; otherwise
			// `get(i)` throws and the catch below reports the failure.
			int i = 0;
			for (ControllerParams sourceControllerParam : controllerParamsCollection) {
				final ControllerParam producedControllerParam = controllerParamList
						.get(i);
				final String sourceName = sourceControllerParam.getName();

				// A name is copied only when the produced parameter has none and the source has
				// one. Existing names are never overwritten, and implementations other than
				// `DefaultControllerParam` are left alone.
				if (null == producedControllerParam.getName()
						&& null != sourceName
						&& producedControllerParam instanceof DefaultControllerParam) {
					DefaultControllerParam targetParam = (DefaultControllerParam) producedControllerParam;
					targetParam.setName(sourceName);
				}
				i++;
			}
			
		}catch(Exception e){
			throw new PlatformRuntimeException("failed to parse controller: " + name);
		}
	}
	
	
	/**
	 * Holds the list the analyzer returned at the end of `initParams`, which the constructor may
	 * since have given names.
	 */
	public List<ControllerParam> getAllParams() {
		return controllerParamList;
	}

	public void setFormParams(Map< String, RestletParam> formParams) {
		this.formParams = formParams;
	}

	public void setQueryParams(Map< String, RestletParam> queryParams) {
		this.queryParams = queryParams;
	}
	
	public void setHeaderParams(Map< String, RestletParam> headerParams) {
		this.headerParams = headerParams;
	}
	
	public void setMatrixParams(Map< String, RestletParam> matrixParams) {
		this.matrixParams = matrixParams;
	}
	
	public void setBodyParams(Map< String, RestletParam> bodyParams) {
		this.bodyParams = bodyParams;
	}

	/**
	 * This and the other per-style getters return null when the analyzer found no parameters of
	 * that style, because each map is created only for a non-empty list.
	 */
	public Map< String, RestletParam> getFormParams() {
		return formParams;
	}

	public Map< String, RestletParam> getQueryParams() {
		return queryParams;
	}
	
	public Map< String, RestletParam> getHeaderParams() {
		return headerParams;
	}

	public Map< String, RestletParam> getMatrixParams() {
		return matrixParams;
	}

	public Map< String, RestletParam> getBodyParams() {
		return bodyParams;
	}
	
	/**
	 * Returns this instance's own list, not a copy.
	 */
	public Collection<String> getSupportedTypes() {
		return supportedTypes;
	}
	
	/**
	 * Null when there are no path parameters. The context parameter is never put in this map.
	 */
	public Map< String, RestletParam> getPathParams() {
		return pathParams;
	}

	public RestletParam getContextParam() {
		return contextParam;
	}

	public void setContextParam(RestletParam contextParam) {
		this.contextParam = contextParam;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ControllerMethod.METHOD getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(ControllerMethod.METHOD httpMethod) {
		this.httpMethod = httpMethod;
	}

	public Set<String> getConsumesMediaType() {
		return consumesMediaType;
	}

	public void setConsumesMediaType(Set<String> consumesMediaType) {
		this.consumesMediaType = consumesMediaType;
	}

	public Set<String> getProducesMediaType() {
		return producesMediaType;
	}

	public void setProducesMediaType(Set<String> producesMediaType) {
		this.producesMediaType = producesMediaType;
	}

	/**
	 * An explicit verb annotation wins, checked in the order GET, POST, PUT, DELETE, HEAD, so the
	 * first match in that order is taken when several are present. Without one, the flags decide;
	 * for example, isSafe=false and isIdempotent=true gives PUT, and both false gives POST.
	 */
	private void initMethod(RestAnnotationProcessor annotationProcessor) {
		if (annotationProcessor.findGetMethod(annotations) != null) {
			setHttpMethod(ControllerMethod.METHOD.GET);
		} else if (annotationProcessor.findPostMethod(annotations) != null) {
			setHttpMethod(ControllerMethod.METHOD.POST);
		} else if (annotationProcessor.findPutMethod(annotations) != null) {
			setHttpMethod(ControllerMethod.METHOD.PUT);
		} else if (annotationProcessor.findDeleteMethod(annotations) != null) {
			setHttpMethod(ControllerMethod.METHOD.DELETE);
		} else if (annotationProcessor.findHeadMethod(annotations) != null) {
			setHttpMethod(ControllerMethod.METHOD.HEAD);
		} else if (isSafe) {
			setHttpMethod(ControllerMethod.METHOD.GET);
		} else if (isIdempotent) {
			setHttpMethod(ControllerMethod.METHOD.PUT);
		} else {
			setHttpMethod(ControllerMethod.METHOD.POST);
		}
	}

	private void initParams(	Collection<ControllerParams> controllerParamsCollection,
								RestAnnotationProcessor annotationProcessor) {
		RestParamAnalyzer analyzer = new RestParamAnalyzer(annotationProcessor, isSafe, controllerParamsCollection, getHttpMethod());
		// The context parameter is resolved first so that `isContextParam` can keep it out of the
		// path and named parameter maps filled next.
		initContextParam(annotationProcessor, analyzer);
		initPathParams(annotationProcessor, analyzer);
		initNamedParams(annotationProcessor, analyzer);
		initQueryParams (annotationProcessor,  analyzer);
		initFormParams (annotationProcessor,  analyzer);
		initMatrixParams (annotationProcessor,  analyzer);
		initHeaderParams (annotationProcessor,  analyzer);
		// get all of the parameters generated so we can set the names back
		// on the original parameters
		controllerParamList = analyzer.getAllParams();
	}

	private void initPath(RestAnnotationProcessor annotationProcessor) {
		StringBuilder pathBuilder = new StringBuilder();
		// Explicit path example: "items/" with namespace "shop" loses one trailing slash and
		// becomes "/shop/items". A value starting with "/" is used as it stands and the namespace
		// is ignored. Path parameters are added only in the fallback branch.
		String explicitPath = annotationProcessor.getPathValue(annotationProcessor.findPath(annotations));
		// check for explicit path first. Then fallback to controller override and the default path
		if ((explicitPath != null) && !explicitPath.isEmpty()) {
			if (explicitPath.endsWith("/")) {
				explicitPath = explicitPath.substring(0, (explicitPath.lastIndexOf('/')));
			}
			if (!explicitPath.startsWith(("/"))) {
				if (namespace != null && !namespace.isEmpty()) {
					if (!namespace.startsWith("/")) {
						pathBuilder.append('/');
					}
					pathBuilder.append(namespace);
				}
				// An explicit path of "/" is empty after trimming, so only the namespace is kept.
				if (!explicitPath.isEmpty()) {
					pathBuilder.append('/').append(explicitPath);
				}
			} else {
				pathBuilder.append(explicitPath);
			}
		} else {
			if (namespace != null && !namespace.isEmpty()) {
				if (!namespace.startsWith("/")) {
					pathBuilder.append('/');
				}
				pathBuilder.append(namespace);
			}
			// `contextParam` is set only when `supportedTypes` is non-empty, so this repeats that
			// condition.
			if((getContextParam()!= null) && !supportedTypes.isEmpty()) {
				pathBuilder.append('/').append(TARGET_TOKEN.substring(1));
			}
			// An explicit path that is empty rather than null reaches this branch but leaves out
			// `defaultPath`.
			if(explicitPath == null){
				if(!defaultPath.startsWith("/")){
					pathBuilder.append('/');
				}

				pathBuilder.append(defaultPath);
			}
			if(getPathParams() != null){
				// Segment order follows HashMap iteration, not the order in which the parameters
				// were declared.
				for(final RestletParam param : getPathParams().values()) {
					pathBuilder.append('/');
					pathBuilder.append('{').append(param.getRestParamName()).append("}");
				}
			}
		}
		// Runs for both branches, so matrix parameters always trail the last segment, for example
		// "/shop/items;{color}".
		if(getMatrixParams() !=null){
			for(final RestletParam param : getMatrixParams().values()) {
				pathBuilder.append(";{").append(param.getRestParamName()).append("}");
			}
		}
		setPath(pathBuilder.toString());
	}

	private void initMediaTypes(RestAnnotationProcessor annotationProcessor) {
		final String[] consumesArray = annotationProcessor.getConsumesValues(annotationProcessor.findConsumes(annotations));
		setConsumesMediaType(createMediaTypeSet(consumesArray));
		final String[] producesArray = annotationProcessor.getProducesValues(annotationProcessor.findProduces(annotations));
		setProducesMediaType(createMediaTypeSet(producesArray));
	}

	/**
	 * Never returns null: a null array gives an empty set, null and empty strings are dropped and
	 * duplicates collapse.
	 */
	private static Set<String> createMediaTypeSet(String[] mediaTypeStrings) {
		final Set<String> mediaType = new HashSet<String>();
		if(mediaTypeStrings != null){
			for(String s: mediaTypeStrings) {
				if (s!=null && !s.equals("")) {
					mediaType.add(s);
				}
			}
		}
		return mediaType;
	}

	/**
	 * Only controllers that expose resource types get a context parameter. Path parameters are
	 * searched before named ones, and the first match stops the search.
	 */
	private void initContextParam(RestAnnotationProcessor annotationProcessor, RestParamAnalyzer analyzer) {
		if(!supportedTypes.isEmpty()) { 
			List<ControllerParams> cParams = analyzer.getPathParams();
			if (setContextParam(annotationProcessor, cParams)) {
				return;
			}
			cParams = analyzer.getNamedParams();
			if (setContextParam(annotationProcessor, cParams)) {
				return;
			}
		}
	}

	private void initPathParams(RestAnnotationProcessor annotationProcessor, RestParamAnalyzer analyzer) {
		List<ControllerParams> cParams = analyzer.getPathParams();

		if (isControllerParamNotEmpty(cParams)) {
			pathParams = new HashMap<String, RestletParam>();
		 	for (ControllerParams cParam : cParams) {
		 		if (!isContextParam(cParam)) {
		 			final RestletParam rParam = setupAndReturnRestletParam(annotationProcessor, cParam, ControllerParam.STYLE.TEMPLATE, null);
		 			setParamName(cParam, rParam, pathParams);
		 		}
		 	}
		}
	}
	
	/**
	 * The map key is the rest parameter name, so a second parameter with the same name replaces
	 * the first in the map. The name is written back onto a `BasicParamInfo` only when it has none
	 * and is not read-only.
	 */
	protected void setParamName (ControllerParams cParam, RestletParam rParam, Map<String, RestletParam>map){
		final String paramName = rParam.getRestParamName();
		map.put(paramName, rParam);
		if (null != paramName && null == cParam.getName() && (cParam instanceof BasicParamInfo)) {
			final BasicParamInfo basicParamInfo = (BasicParamInfo) cParam;
			if (!basicParamInfo.isReadOnly()) {
				basicParamInfo.setName(paramName);
			}
		}
	}
	
	/**
	 * Compares by reference: only the very `ControllerParams` object wrapped by the context
	 * parameter counts.
	 */
	private boolean isContextParam(ControllerParams param) {
		return (getContextParam() != null) && (getContextParam().getParamInfo() == param);
	}

	/**
	 * Matches a parameter named exactly "target" whose type is `MagnetUri` or a subtype. On a
	 * match it stores the parameter under `DEFAULT_CONTEXT_PARAM_NAME` and returns true.
	 */
	private boolean setContextParam(RestAnnotationProcessor annotationProcessor, List<ControllerParams> cParams) {
		if (isControllerParamNotEmpty(cParams)) {
			for (ControllerParams cParam : cParams) {
				if ((cParam.getName() != null) 
						&& (cParam.getName().equals("target")) 
						&& MagnetUri.class.isAssignableFrom(cParam.getType())) {
					contextParam = setupAndReturnRestletParam(annotationProcessor, cParam, ControllerParam.STYLE.TEMPLATE, DEFAULT_CONTEXT_PARAM_NAME);
	 				return true;
				}
			}
		}
		return false;
	}

	/**
	 * `defaultParamName` is null for every style except the context parameter.
	 */
	private RestletParam setupAndReturnRestletParam(RestAnnotationProcessor annotationProcessor, ControllerParams cParam, ControllerParam.STYLE style, String defaultParamName) {
		RestletParam restletParam = new RestletParam(cParam, style, annotationProcessor);
		restletParam.setThirdPartyRestletParamName(defaultParamName);
		return restletParam;
	}

	private static boolean isControllerParamNotEmpty(List<ControllerParams> cParams) {
		return (cParams != null) && (cParams.size() > 0);
	}

	/**
	 * Named parameters become QUERY parameters for verbs other than POST and PUT, and PLAIN body
	 * parameters for POST and PUT. Both maps are created on first use.
	 */
	private void initNamedParams(RestAnnotationProcessor annotationProcessor, RestParamAnalyzer analyzer) {
		List<ControllerParams> cParams = analyzer.getNamedParams();
		if (isControllerParamNotEmpty(cParams)) {
			for (ControllerParams cParam : cParams) {
				if (!isContextParam(cParam)) {
                    if ((!getHttpMethod().equals(ControllerMethod.METHOD.POST) &&
                        (!getHttpMethod().equals(ControllerMethod.METHOD.PUT)))) {
                        //if method is neither POST nor PUT then this is a Query Parameter (see RestParamAnalyzer)
                        final RestletParam rParam = setupAndReturnRestletParam(annotationProcessor, cParam, ControllerParam.STYLE.QUERY, null);
                        if (getQueryParams() == null) {
                            setQueryParams(new HashMap<String,RestletParam>());
                        }
                        setParamName(cParam, rParam, getQueryParams());
                    } else {
                        //if method is POST or PUT then this is a plain body param (see RestParamAnalyzer)
                        final RestletParam rParam = setupAndReturnRestletParam(annotationProcessor, cParam, ControllerParam.STYLE.PLAIN, null);
                        if(getBodyParams() == null ){
                            setBodyParams(new HashMap<String,RestletParam>());
                        }
                        setParamName(cParam, rParam, getBodyParams());
                    }
				}
			}
		}
	}
	
	private void initQueryParams (RestAnnotationProcessor annotationProcessor, RestParamAnalyzer analyzer) {
		List<ControllerParams> cParams = analyzer.getQueryParams();
		if (isControllerParamNotEmpty(cParams)) {
			// The query map may already exist from `initNamedParams`, so it is reused and both
			// kinds of query parameters end up in one map.
			if (getQueryParams() == null) {
				setQueryParams(new HashMap<String,RestletParam>());
			}
			for (ControllerParams cParam : cParams) {
	 			final RestletParam rParam = setupAndReturnRestletParam(annotationProcessor, cParam, ControllerParam.STYLE.QUERY, null);
	 			setParamName(cParam, rParam, getQueryParams());
			}
		}
	}
	
	private void initFormParams (RestAnnotationProcessor annotationProcessor, RestParamAnalyzer analyzer) {
		List<ControllerParams> cParams = analyzer.getFormParams();
		if (isControllerParamNotEmpty(cParams)) {
			// Form, matrix and header maps are each filled only here, so a fresh map can be
			// created without losing entries.
			setFormParams(new HashMap<String,RestletParam>());
			for (ControllerParams cParam : cParams) {
				final RestletParam rParam = setupAndReturnRestletParam(annotationProcessor, cParam, ControllerParam.STYLE.FORM, null);
				setParamName(cParam, rParam, getFormParams());
	 		}
		}
	}
	
	private void initMatrixParams (RestAnnotationProcessor annotationProcessor, RestParamAnalyzer analyzer) {
		List<ControllerParams> cParams = analyzer.getMatrixParams();
		if (isControllerParamNotEmpty(cParams)) {
			setMatrixParams(new HashMap<String, RestletParam>());
			for (ControllerParams cParam : cParams) {
				final RestletParam rParam = setupAndReturnRestletParam(annotationProcessor, cParam, ControllerParam.STYLE.MATRIX, null);
	 			setParamName(cParam, rParam, getMatrixParams());
			}
		}
	}
	
	private void initHeaderParams (RestAnnotationProcessor annotationProcessor, RestParamAnalyzer analyzer) {
		List<ControllerParams> cParams = analyzer.getHeaderParams();
		if (isControllerParamNotEmpty(cParams)) {
			setHeaderParams(new HashMap<String, RestletParam>());
			for (ControllerParams cParam : cParams) {
				final RestletParam rParam = setupAndReturnRestletParam(annotationProcessor, cParam, ControllerParam.STYLE.HEADER, null);
	 			setParamName(cParam, rParam, getHeaderParams());
			}
		}
	}
	
	/**
	 * Only a fallback path with no namespace and a context parameter starts with "/{target}". For
	 * example, path "/{target}/orders" with collectionPath "users" gives "/users/{target}/orders".
	 * Any other path is returned unchanged.
	 */
	public String buildPath(String collectionPath) {
		if(path.startsWith(TARGET_TOKEN)) {
			StringBuilder result = new StringBuilder();
			result.append("/").append(collectionPath).append(path);
			return result.toString();
		}else{
			return path;
		}
		
	}
}
