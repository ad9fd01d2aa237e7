/*
 * Checks that Inflector.singularize handles a plain -s plural, -ies to -y, -es after x, and the
 * irregular People keeping its capital. It also checks words it leaves as they are.
 */
package com.priraro.langpack.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InflectorTest {

  @Test
  public void singularizesRegularIrregularAndUncountableNouns() {
    Inflector i = Inflector.getInstance();
    assertEquals("order", i.singularize("orders"));
    assertEquals("category", i.singularize("categories"));
    assertEquals("box", i.singularize("boxes"));
    assertEquals("Person", i.singularize("People"));
    assertEquals("status", i.singularize("status"));
    assertEquals("news", i.singularize("news"));
  }
}
