/*
 * Keywords and markers of the text format for REST examples: a tag marker, a comment marker, and
 * the section names for name, request, response, headers, content type and body.
 */
package com.priraro.langpack.builder.rest.parser;

public interface RestExampleLexicon {
  public static final String TAG_TOKEN = "+";
  public static final String COMMENT_TOKEN = "#";
  public static final String NAME_TOKEN = "name";
  public static final String REQUEST_TOKEN = "request";
  public static final String RESPONSE_TOKEN = "response";
  public static final String HEADERS_TOKEN = "headers";
  public static final String CONTENT_TYPE_TOKEN = "content-type";
  public static final String BODY_TOKEN = "body";
}
