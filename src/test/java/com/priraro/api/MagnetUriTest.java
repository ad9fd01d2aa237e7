/*
 * Checks that MagnetUri prints its four parts as a percent-encoded magnet: path and parses that
 * text back into an equal value. It also checks that a URI with trailing parts left out becomes a
 * pattern that matches concrete URIs in one direction only, and that a text with another scheme is
 * rejected.
 */
package com.priraro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

public class MagnetUriTest {

  @Test
  public void printsAndParsesBack() throws Exception {
    MagnetUri uri = MagnetUri.create("orders", "Order", "shop", "a b/c");
    // The space becomes %20 and the slash becomes %2F, so the id stays a single path segment.
    assertEquals("magnet:/orders/Order/shop/a%20b%2Fc", uri.toString());
    assertEquals(uri.toString(), uri.getUri().toASCIIString());
    MagnetUri parsed = MagnetUri.create(uri.toString());
    assertEquals(uri, parsed);
    assertEquals("a b/c", parsed.getId());
    assertEquals("Order", parsed.getEntityType());
    assertTrue(parsed.isPhysical());
    // The path is resolved against a base URL ending in '/', keeping the encoded id as it is.
    assertEquals(new URL("http://host/api/orders/Order/shop/a%20b%2Fc"), uri.getUrl(new URL("http://host/api/")));
  }

  @Test
  public void openPartsMatchAnyValue() {
    MagnetUri pattern = MagnetUri.create("magnet:/orders/Order");
    // The missing third and fourth parts are filled with "*".
    assertEquals("magnet:/orders/Order/*/*", pattern.toString());
    assertFalse(pattern.isPhysical());
    assertNull(pattern.getId());
    assertTrue(pattern.matches(MagnetUri.create("orders", "Order", "shop", "42")));
    assertFalse(pattern.matches(MagnetUri.create("orders", "Customer", "shop", "42")));
    // Matching is one way: a concrete URI does not match a pattern.
    assertFalse(MagnetUri.create("orders", "Order", "shop", "42").matches(pattern));
  }

  @Test(expected = IllegalArgumentException.class)
  public void rejectsOtherSchemes() {
    MagnetUri.create("http://host/orders/Order/shop/42");
  }
}
