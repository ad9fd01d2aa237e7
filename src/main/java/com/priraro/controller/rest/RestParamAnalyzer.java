package com.priraro.controller.rest;

import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.impl.DefaultControllerParam;
import com.priraro.controller.spi.ControllerParams;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sorts the parameters of a controller method by their JAX-RS param annotation. A parameter
 * without one is a named parameter: it is sent as a query parameter, or as a plain body parameter
 * when the HTTP method is POST or PUT. The target of a contextual controller (named "target") is
 * part of the path.
 */
public class RestParamAnalyzer {
  private static final String TARGET = "target";

  private final List<ControllerParams> pathParams = new ArrayList<ControllerParams>();
  private final List<ControllerParams> namedParams = new ArrayList<ControllerParams>();
  private final List<ControllerParams> queryParams = new ArrayList<ControllerParams>();
  private final List<ControllerParams> formParams = new ArrayList<ControllerParams>();
  private final List<ControllerParams> matrixParams = new ArrayList<ControllerParams>();
  private final List<ControllerParams> headerParams = new ArrayList<ControllerParams>();
  private final List<ControllerParam> allParams = new ArrayList<ControllerParam>();

  public RestParamAnalyzer(RestAnnotationProcessor annotationProcessor, boolean isSafe,
      Collection<ControllerParams> params, ControllerMethod.METHOD httpMethod) {
    boolean inBody = ControllerMethod.METHOD.POST == httpMethod || ControllerMethod.METHOD.PUT == httpMethod;
    int position = 0;
    for (ControllerParams param : params) {
      Annotation[] annotations = param.getAnnotations();
      ControllerParam.STYLE style = annotationProcessor.findParamStyle(annotations);
      String name = annotationProcessor.getParamName(annotations, style);
      if (null == style) {
        namedParams.add(param);
        if (isTarget(param)) {
          style = ControllerParam.STYLE.TEMPLATE;
        } else {
          style = inBody ? ControllerParam.STYLE.PLAIN : ControllerParam.STYLE.QUERY;
        }
      } else {
        listOf(style).add(param);
      }
      if (null == name) {
        // the invocation context parameter has no name of its own
        name = (null == param.getName()) ? "param" + position : param.getName();
      }
      allParams.add(new DefaultControllerParam(name, param.getType(), param.getGenericType(),
          param.getSupportedTargets(), param.getSupportedTypeNames(), style,
          Boolean.TRUE.equals(param.isOptional())));
      position++;
    }
  }

  private static boolean isTarget(ControllerParams param) {
    // only the target of a contextual controller (a MagnetUri) carries supported targets
    return TARGET.equals(param.getName())
        && null != param.getSupportedTargets() && !param.getSupportedTargets().isEmpty();
  }

  private List<ControllerParams> listOf(ControllerParam.STYLE style) {
    switch (style) {
    case TEMPLATE:
      return pathParams;
    case QUERY:
      return queryParams;
    case FORM:
      return formParams;
    case MATRIX:
      return matrixParams;
    default:
      return headerParams;
    }
  }

  /**
   * Parameters annotated PathParam, in declaration order.
   */
  public List<ControllerParams> getPathParams() {
    return pathParams;
  }

  /**
   * Parameters without a JAX-RS param annotation, in declaration order.
   */
  public List<ControllerParams> getNamedParams() {
    return namedParams;
  }

  public List<ControllerParams> getQueryParams() {
    return queryParams;
  }

  public List<ControllerParams> getFormParams() {
    return formParams;
  }

  public List<ControllerParams> getMatrixParams() {
    return matrixParams;
  }

  public List<ControllerParams> getHeaderParams() {
    return headerParams;
  }

  /**
   * One parameter for each given parameter, in the same order, with its REST style and the name
   * it is sent under.
   */
  public List<ControllerParam> getAllParams() {
    return allParams;
  }
}
