/*
 * Tests a map from each key to a list of values: get never returns null, values keep insertion
 * order unless a comparator is given, and the rules for duplicates and removal apply per key.
 */
package com.priraro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Comparator;
import org.junit.Test;

public class MVMapTest {

  @Test
  public void getIsNeverNullAndKeepsValuesPerKey() {
    MVMap<String, String> map = new MVMap<String, String>();
    // An unknown key yields an empty list, while getFirstValue yields null.
    assertTrue(map.get("none").isEmpty());
    assertNull(map.getFirstValue("none"));
    map.add("k", "a");
    map.add("k", "b");
    // addIfAbsent returns true only when the value is not yet under the key; "a" already is, so
    // the next call returns false and adds nothing.
    assertTrue(map.addIfAbsent("k", "c"));
    assertFalse(map.addIfAbsent("k", "a"));
    assertEquals(Arrays.asList("a", "b", "c"), map.get("k"));
    assertEquals("a", map.getFirstValue("k"));
  }

  @Test
  public void removeEntryDropsEmptyKeyAndPutOrReplaceKeepsOneValue() {
    MVMap<String, String> map = new MVMap<String, String>();
    map.add("k", "a");
    map.add("k", "b");
    // putOrReplace drops "a" and "b" and leaves only "c".
    map.putOrReplace("k", "c");
    assertEquals(Arrays.asList("c"), map.get("k"));
    // Removing a key's last value removes the key itself.
    map.removeEntry("k", "c");
    assertFalse(map.keySet().contains("k"));
  }

  @Test
  public void comparatorOrdersValues() {
    // With a reverse comparator, values come back sorted descending whatever their insertion
    // order.
    MVMap<String, String> map = new MVMap<String, String>(Comparator.reverseOrder());
    map.add("k", "a");
    map.add("k", "c");
    map.add("k", "b");
    assertEquals(Arrays.asList("c", "b", "a"), map.get("k"));
  }
}
