/*
 * Turns one example HTTP request (a request line plus optional body, headers and content type)
 * into the parts needed to build a controller method: the HTTP method, a method name, the path
 * after the host, and ordered sets of path-template, query and form parameter names. All the work
 * happens in the constructor, and its order matters. The URL is split and its type suffixes are
 * stripped, then the path is cut after the host and the name is inferred from it. Parameters,
 * content type, form fields and header names follow, and last the non-form body goes to the
 * inherited parseBody. The getters only expose the results.
 */
package com.priraro.langpack.builder.rest.parser;

import com.priraro.common.PicoUtils;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.controller.schema.spi.common.ControllerMethodImpl;
import com.priraro.controller.schema.spi.common.ControllerParamImpl;
import com.priraro.langpack.builder.rest.EmptyPropertyPolicy;
import com.priraro.langpack.builder.rest.RestContentType;
import com.priraro.langpack.common.LangPackUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsedRequest extends ParsedRepresentation {
  /**
   * Non-greedy, so each {...} in a path matches on its own; group 1 is the text inside the braces,
   * such as id:int.
   */
  private static final Pattern TEMPLATE_PARAM_PATTERN = Pattern.compile("\\{(.*?)\\}");

  /**
   * Path after the host, without its leading slash and query; it stays empty when the URL has no
   * slash.
   */
  private String fullPath = "";
  private RestContentType requestContentType;
  private ControllerMethod.METHOD methodType;
  private String methodName;
  private Set<String> queryParams;
  private Set<String> templateParams;
  private Set<String> formParams;
  /**
   * The URL without its query, with each {name:suffix} reduced to {name}; it still holds any
   * scheme and host.
   */
  private String templateRequest;
  private String requestBody;

  public ParsedRequest(String requestUrl) {
    this(null, requestUrl, null, null, null, null);
  }

  public ParsedRequest(String name, String requestUrl) {
    this(name, requestUrl, null, null, null, null);
  }
  
  /**
   * For the line "POST shop/users/{id:int}?page=1" this yields method POST, host "shop", fullPath
   * "users/{id}", template parameter id and query parameter page.
   */
  public ParsedRequest(String name, String requestLine,
                       RestContentType requestContentType,
                       String requestBody, Map<String, String> requestHeaders,
                       EmptyPropertyPolicy emptyPropertyPolicy) {
    super(emptyPropertyPolicy);
    if (null == requestLine || requestLine.isEmpty()) {
      throw new IllegalArgumentException();
    }
    String[] split = PicoUtils.simpleSplit(requestLine, " ");
    // Only the last space-separated token is taken as the URI, so a bare URI with no method word
    // is accepted too.
    String uri = split[split.length - 1];
    String urlWithoutQuery = null;
    String host = null;
    String queryString = null;
    String uriWithoutProtocol = null;

    int pos = uri.indexOf('?');
    // Because the test is pos > 0, a '?' at the very start is not treated as a query separator.
    if (pos > 0) {
      urlWithoutQuery = uri.substring(0, pos);
      queryString = uri.substring(pos + 1);
    } else {
      urlWithoutQuery = uri;
    }
    this.templateRequest = convertUrl(urlWithoutQuery);

    host = "";
    // The scheme prefix is matched case-insensitively and then cut by its length from
    // templateRequest.
    if (urlWithoutQuery.toLowerCase().startsWith("http://")) {
      uriWithoutProtocol = templateRequest.substring("http://".length());
    } else if(urlWithoutQuery.toLowerCase().startsWith("https://")) {
      uriWithoutProtocol = templateRequest.substring("https://".length());
    } else {
      uriWithoutProtocol = this.templateRequest;
    }
    pos = uriWithoutProtocol.indexOf('/');
    // A leading slash, as in "/users", gives an empty host and fullPath "users".
    if (pos >= 0) {
      host = uriWithoutProtocol.substring(0, pos);
      fullPath = uriWithoutProtocol.substring(pos + 1);
    } else {
      host = uriWithoutProtocol;
    }
    
    // With a single token there is no method word, so inferMethodType falls back to GET.
    methodType = inferMethodType(split.length > 1 ? split[0] : null);
    // A non-empty given name wins; otherwise the name is derived, which needs fullPath and host
    // set first.
    methodName = PicoUtils.isStringNotEmpty(name) ? name : inferMethodName(methodType, fullPath, host);
    queryParams = new LinkedHashSet<String>();
    if (PicoUtils.isStringNotEmpty(queryString)) {
      parseQueryOrFormParams(queryString, queryParams);
    }
    
    templateParams = new LinkedHashSet<String>();
    // Throws IllegalArgumentException when a path parameter name repeats, e.g. "a/{id}/b/{id}".
    parseTemplateParams(fullPath, templateParams);
    
    // The guess is made before the form check below, which depends on the final content type.
    if (null == requestContentType) {
      requestContentType = ExampleParser.guessContentType(requestBody);
    }
    this.requestContentType = requestContentType;
    this.requestBody = requestBody;
    
    formParams = new LinkedHashSet<String>();
    // Form bodies are read only as name=value pairs and are excluded from parseBody below.
    if (RestContentType.FORM.equals(requestContentType) && PicoUtils.isStringNotEmpty(requestBody)) {
      parseQueryOrFormParams(requestBody, formParams);
    }
    
    if (null != requestHeaders && !requestHeaders.isEmpty()) {
      // Only header names are kept, in the map's iteration order; their values are dropped.
      this.headers = new LinkedList<String>(requestHeaders.keySet());
    } else {
      this.headers = Collections.EMPTY_LIST;
    }
    
    if (PicoUtils.isStringNotEmpty(requestBody) && !RestContentType.FORM.equals(requestContentType)) {
      parseBody(methodName, requestBody, requestContentType);
    }
  }

  @Override
  public String getPostfix() {
    return "Request";
  }

  public ControllerMethod.METHOD getMethodType() {
    return methodType;
  }

  public String getMethodName() {
    return methodName;
  }

  /**
   * Strips the first HTTP method name, in enum order, that prefixes the method name: "getUsers"
   * gives "Users". A name without such a prefix is returned whole.
   */
  public String getBaseMethodName() {
    for (ControllerMethod.METHOD method : ControllerMethod.METHOD.values()) {
      String methodType = method.name().toLowerCase();
      if (methodName.startsWith(methodType)) {
        return methodName.substring(methodType.length());
      }
    }
    return methodName;
  }

  public String getHttpRequestTemplate() {
    return templateRequest;
  }

  public Set<String> getTemplateParams() {
    return Collections.unmodifiableSet(templateParams);
  }

  public Set<String> getQueryParams() {
    return Collections.unmodifiableSet(queryParams);
  }

  public Set<String> getFormParams() {
    return Collections.unmodifiableSet(formParams);
  }

  @Override
  public List<String> getHeaders() {
    return this.headers;
  }

  public RestContentType getRequestContentType() {
    return requestContentType;
  }
  
  /**
   * Collects the trimmed name from each {name} or {name:suffix} in pathStr and, like convertUrl,
   * rewrites any definition with a suffix in templateRequest to the bare name.
   */
  private void parseTemplateParams(String pathStr, Set<String> templateParams) {
    Matcher m = TEMPLATE_PARAM_PATTERN.matcher(pathStr);
    while (m.find()) {
      String paramDef = m.group(1);
      String[] paramParts = paramDef.split(":");
      String paramName = paramParts[0].trim();
      if (templateParams.contains(paramName)) {
        throw new IllegalArgumentException("Path parameter name \"" + paramName + "\" is duplicated.");
      }
      templateParams.add(paramName);

      // keep only the parameter name, dropping the part after ':'
      if (paramParts.length > 1) {
        templateRequest = templateRequest.replace(paramDef, paramName);
      }
    }
  }

  /**
   * Splits on '&', skips empty terms such as the one in "a&&b", and keeps the part before '='; a
   * term that splits into more than two parts on '=' is rejected. Duplicate names collapse into
   * one entry, in first-seen order.
   */
  private static void parseQueryOrFormParams(String paramStr, Set<String> paramNames) {
    String[] split = PicoUtils.simpleSplit(paramStr, "&");
    for (String term : split) {
      if (!term.isEmpty()) {
        String[] s = PicoUtils.simpleSplit(term, "=");
        if (1 != s.length && 2 != s.length) {
          throw new IllegalArgumentException("term: " + term);
        }
        paramNames.add(s[0]);
      }
    }
  }  
  
  /**
   * Example: "u/{id:int}" becomes "u/{id}"; definitions without ':' are left unchanged.
   */
  public String convertUrl(String urlStr) {
    Matcher m = TEMPLATE_PARAM_PATTERN.matcher(urlStr);
    while (m.find()) {
      String paramDef = m.group(1);
      String[] paramParts = paramDef.split(":");
      String paramName = paramParts[0].trim();

      // keep only the parameter name, dropping the part after ':'
      if (paramParts.length > 1) {
        urlStr = urlStr.replace(paramDef, paramName);
      }
    }
    return urlStr;
  }

  /**
   * Null, empty or unknown names (valueOf throws for unknown ones) all give GET; matching ignores
   * case, so "post" gives POST.
   */
  public static ControllerMethod.METHOD inferMethodType(String methodTypeStr) {
    if (PicoUtils.isStringNotEmpty(methodTypeStr)) {
      try {
        ControllerMethod.METHOD method = ControllerMethod.METHOD.valueOf(methodTypeStr.toUpperCase());
        return (null == method) ? ControllerMethod.METHOD.GET : method;
      } catch (Exception e){
        // unknown method type, fall back to GET
      }
    }
    return ControllerMethod.METHOD.GET;
  }

  /**
   * Tries the path first, then the host with dots read as separators, so a host "api.shop" with no
   * path gives the sections "api" and "shop". Afterwards only letters are kept, plus digits once
   * something has been kept, so braces, dashes and leading digits are dropped.
   */
  public String inferMethodName(ControllerMethod.METHOD method, String fullPath, String host) {
    String result = inferName(method, fullPath);
    if (result.isEmpty() && (null != host && !host.isEmpty())) {
      host = host.replace('.', '/');
      result = inferName(method, host);
    }
    if (result.isEmpty()) {
      // Reached when neither the path nor the host has a non-empty section, e.g. a URI of just
      // "/".
      throw new IllegalArgumentException("can't infer name from: " + fullPath);
    }

    StringBuilder newMethodName = new StringBuilder();
    for (int i = 0; i < result.length(); i++) {
      char c = result.charAt(i);
      if (Character.isLetter(c)) {
        newMethodName.append(c);
      } else if (Character.isDigit(c) && newMethodName.length() > 0) {
        newMethodName.append(c);
      }
    }

    return newMethodName.toString();
  }

  /**
   * Builds camel-case text: the lowercase method name first when method is non-null, then each
   * non-empty '/' section lowercased and passed through upperFirstLetter. With a null method the
   * first section is kept as is. Empty sections from doubled or edge slashes are skipped.
   */
  protected static String inferName(ControllerMethod.METHOD method, String path) {
    StringBuilder sb = new StringBuilder();
    String[] split = PicoUtils.simpleSplit(path, "/");
    for (String section : split) {
      if (!section.isEmpty()) {
        if ((null != method) && sb.length() <= 0) {
          sb.append(method.toString().toLowerCase());
        }

        if (sb.length() <= 0) {
          sb.append(section);
        } else {
          sb.append(LangPackUtils.upperFirstLetter(section.toLowerCase()));
        }
      }
    }
    return sb.toString();
  }

  public void addParamFor(String param, ControllerParam.STYLE style, String type, Class<?> genericType,
                          ControllerMethodImpl.Builder controllerBuilder) {
    ControllerParamImpl.Builder builder = controllerBuilder.param();
    // Template (path) parameters are required; every other style is marked optional.
    builder.name(param).style(style).optional(style != ControllerParam.STYLE.TEMPLATE);
    if (PicoUtils.isStringNotEmpty(type)) {
      builder.type(type);
    }
    // The generic type is applied after the string type, so when both are given it is set last.
    if (null != genericType) {
      builder.type(genericType);
    }
    builder.build();
  }

  public String getOriginalPath() {
    return fullPath;
  }

  /**
   * Drops the first path segment, so "app/users/{id}" gives "users/{id}". The path is kept whole
   * when it starts with a template parameter or has no slash after its first character.
   */
  public String getOriginalPathWithoutContext() {
    if (!fullPath.startsWith("{")) {
      int pos = fullPath.indexOf('/');
      if (pos > 0) {
        return fullPath.substring(pos + 1);
      }
    }
    return fullPath;
  }

}
