package com.priraro.controller.rest.restlet;

import com.priraro.controller.rest.RestAnnotationProcessor;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.spi.ControllerParams;

/**
 * A controller parameter as exposed over REST in one style.
 */
public class RestletParam {
  private final ControllerParams paramInfo;
  private final ControllerParam.STYLE style;
  private final RestAnnotationProcessor annotationProcessor;
  private String thirdPartyRestletParamName;

  public RestletParam(ControllerParams paramInfo, ControllerParam.STYLE style,
      RestAnnotationProcessor annotationProcessor) {
    this.paramInfo = paramInfo;
    this.style = style;
    this.annotationProcessor = annotationProcessor;
  }

  /**
   * Sets a name that wins over the one taken from the annotations; null clears it.
   */
  public void setThirdPartyRestletParamName(String name) {
    this.thirdPartyRestletParamName = name;
  }

  /**
   * The name set with {@link #setThirdPartyRestletParamName}, else the value of the JAX-RS param
   * annotation of this style, else the name of the parameter.
   */
  public String getRestParamName() {
    if (null != thirdPartyRestletParamName) {
      return thirdPartyRestletParamName;
    }
    String name = annotationProcessor.getParamName(paramInfo.getAnnotations(), style);
    return (null != name) ? name : paramInfo.getName();
  }

  public ControllerParams getParamInfo() {
    return paramInfo;
  }
}
