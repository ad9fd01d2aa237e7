package com.priraro.controller.rest;

import com.priraro.controller.schema.spi.ControllerParam;

import java.lang.annotation.Annotation;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.MatrixParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Reads the JAX-RS annotations of a controller method or parameter. Each find method returns the
 * annotation of that kind among the given ones, or null.
 */
@Singleton
public class RestAnnotationProcessor {

  public GET findGetMethod(Annotation[] annotations) {
    return find(GET.class, annotations);
  }

  public POST findPostMethod(Annotation[] annotations) {
    return find(POST.class, annotations);
  }

  public PUT findPutMethod(Annotation[] annotations) {
    return find(PUT.class, annotations);
  }

  public DELETE findDeleteMethod(Annotation[] annotations) {
    return find(DELETE.class, annotations);
  }

  public HEAD findHeadMethod(Annotation[] annotations) {
    return find(HEAD.class, annotations);
  }

  public Path findPath(Annotation[] annotations) {
    return find(Path.class, annotations);
  }

  /**
   * @return the value of the path, or null without one
   */
  public String getPathValue(Path path) {
    return (null == path) ? null : path.value();
  }

  public Consumes findConsumes(Annotation[] annotations) {
    return find(Consumes.class, annotations);
  }

  public String[] getConsumesValues(Consumes consumes) {
    return (null == consumes) ? null : consumes.value();
  }

  public Produces findProduces(Annotation[] annotations) {
    return find(Produces.class, annotations);
  }

  public String[] getProducesValues(Produces produces) {
    return (null == produces) ? null : produces.value();
  }

  /**
   * The style a parameter takes from its JAX-RS param annotation: PathParam gives TEMPLATE,
   * QueryParam QUERY, FormParam FORM, MatrixParam MATRIX and HeaderParam HEADER.
   *
   * @return the style, or null if the parameter has none of these annotations
   */
  public ControllerParam.STYLE findParamStyle(Annotation[] annotations) {
    if (null != find(PathParam.class, annotations)) {
      return ControllerParam.STYLE.TEMPLATE;
    } else if (null != find(QueryParam.class, annotations)) {
      return ControllerParam.STYLE.QUERY;
    } else if (null != find(FormParam.class, annotations)) {
      return ControllerParam.STYLE.FORM;
    } else if (null != find(MatrixParam.class, annotations)) {
      return ControllerParam.STYLE.MATRIX;
    } else if (null != find(HeaderParam.class, annotations)) {
      return ControllerParam.STYLE.HEADER;
    }
    return null;
  }

  /**
   * @return the name given by the JAX-RS param annotation of that style, or null if there is none
   */
  public String getParamName(Annotation[] annotations, ControllerParam.STYLE style) {
    if (null == style) {
      return null;
    }
    switch (style) {
    case TEMPLATE:
      PathParam pathParam = find(PathParam.class, annotations);
      return (null == pathParam) ? null : pathParam.value();
    case QUERY:
      QueryParam queryParam = find(QueryParam.class, annotations);
      return (null == queryParam) ? null : queryParam.value();
    case FORM:
      FormParam formParam = find(FormParam.class, annotations);
      return (null == formParam) ? null : formParam.value();
    case MATRIX:
      MatrixParam matrixParam = find(MatrixParam.class, annotations);
      return (null == matrixParam) ? null : matrixParam.value();
    case HEADER:
      HeaderParam headerParam = find(HeaderParam.class, annotations);
      return (null == headerParam) ? null : headerParam.value();
    default:
      return null;
    }
  }

  private static <A extends Annotation> A find(Class<A> type, Annotation[] annotations) {
    if (null != annotations) {
      for (Annotation annotation : annotations) {
        if (type == annotation.annotationType()) {
          return type.cast(annotation);
        }
      }
    }
    return null;
  }
}
