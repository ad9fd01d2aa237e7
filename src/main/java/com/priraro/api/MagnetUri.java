package com.priraro.api;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The identity of a resource: the collection (service) it comes from, its entity type, the domain
 * (connector) it lives in and its ID within that domain. The text form is
 * <code>magnet:/collection/entityType/domain/id</code>, each part percent-encoded. A part left
 * open is written as <code>*</code> and matches any value; a URI with an open part is abstract,
 * one with all four parts is physical. Trailing open parts may be left out when parsing.
 */
public class MagnetUri implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final String SCHEME = "magnet";

  /**
   * The text of a part left open.
   */
  public static final String ANY = "*";

  private final String service;
  private final String entityType;
  private final String connectorId;
  private final String connectorSpecificPart;
  private final String text;

  protected MagnetUri(String service, String entityType, String connectorId, String connectorSpecificPart) {
    this.service = open(service) ? null : service;
    this.entityType = open(entityType) ? null : entityType;
    this.connectorId = open(connectorId) ? null : connectorId;
    this.connectorSpecificPart = open(connectorSpecificPart) ? null : connectorSpecificPart;
    this.text = SCHEME + ":/" + encode(this.service) + '/' + encode(this.entityType) + '/' +
        encode(this.connectorId) + '/' + encode(this.connectorSpecificPart);
  }

  /**
   * Parses the text form.
   *
   * @param uri text such as <code>magnet:/orders/Order/shop/42</code>
   * @return the URI
   * @throws IllegalArgumentException when the text is not a MAGNET URI
   */
  public static MagnetUri create(String uri) {
    if (null == uri) {
      throw new IllegalArgumentException("A MAGNET URI must not be null");
    }
    URI parsed;
    try {
      parsed = new URI(uri.trim());
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException("Not a MAGNET URI: " + uri, e);
    }
    String path = parsed.getRawPath();
    if (!SCHEME.equalsIgnoreCase(parsed.getScheme()) || null == path || !path.startsWith("/") ||
        null != parsed.getRawQuery() || null != parsed.getRawFragment()) {
      throw new IllegalArgumentException("Not a MAGNET URI: " + uri);
    }
    String[] parts = path.substring(1).split("/", -1);
    if (parts.length > 4) {
      throw new IllegalArgumentException("A MAGNET URI has at most four parts: " + uri);
    }
    String[] decoded = new String[4];
    for (int i = 0; i < parts.length; i++) {
      decoded[i] = decode(parts[i], uri);
    }
    return new MagnetUri(decoded[0], decoded[1], decoded[2], decoded[3]);
  }

  /**
   * Composes a URI from its parts; a null, empty or <code>*</code> part is left open.
   *
   * @param service               the collection the resource comes from
   * @param entityType            the entity type (schema type)
   * @param connectorId           the domain in which the resource lives
   * @param connectorSpecificPart the ID of the resource within the domain
   * @return the URI
   */
  public static MagnetUri create(String service, String entityType, String connectorId, String connectorSpecificPart) {
    return new MagnetUri(service, entityType, connectorId, connectorSpecificPart);
  }

  /**
   * @return the ID of the resource within its domain, null when left open
   */
  public String getId() {
    return connectorSpecificPart;
  }

  /**
   * @return the entity type, null when left open
   */
  public String getEntityType() {
    return entityType;
  }

  /**
   * @return true when no part is left open
   */
  public boolean isPhysical() {
    return null != service && null != entityType && null != connectorId && null != connectorSpecificPart;
  }

  /**
   * Tests a candidate against this URI, whose open parts match anything.
   *
   * @param other the candidate
   * @return true when each part of this URI is open or equal to the candidate's
   */
  public boolean matches(MagnetUri other) {
    if (null == other) {
      return false;
    }
    return matches(service, other.service) && matches(entityType, other.entityType) &&
        matches(connectorId, other.connectorId) && matches(connectorSpecificPart, other.connectorSpecificPart);
  }

  public URI getUri() {
    return URI.create(text);
  }

  /**
   * Resolves the parts of this URI, as a relative path, against a base URL.
   *
   * @param base the base URL, such as <code>http://host/api/</code>
   * @return the URL, such as <code>http://host/api/orders/Order/shop/42</code>
   */
  public URL getUrl(URL base) {
    try {
      return new URL(base, text.substring(SCHEME.length() + 2));
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof MagnetUri && text.equals(((MagnetUri) o).text));
  }

  @Override
  public int hashCode() {
    return text.hashCode();
  }

  @Override
  public String toString() {
    return text;
  }

  private static boolean open(String part) {
    return null == part || part.isEmpty() || ANY.equals(part);
  }

  private static boolean matches(String pattern, String value) {
    return null == pattern || pattern.equals(value);
  }

  private static String encode(String part) {
    if (null == part) {
      return ANY;
    }
    // A literal '*' is escaped so that only an open part reads as '*'.
    return URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A");
  }

  private static String decode(String part, String uri) {
    try {
      // '+' is kept literally; spaces are written as %20.
      return URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("Not a MAGNET URI: " + uri, e);
    }
  }
}
