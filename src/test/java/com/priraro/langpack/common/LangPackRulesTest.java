/*
 * Each test builds a type mapper or validator directly and checks one rule on plain inputs,
 * without running a generator. The sample ParcelState and AttributeType.Type serve as the enum
 * inputs.
 */
package com.priraro.langpack.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priraro.attributes.api.AttributeType;
import com.priraro.langpack.android.AndroidTypeMapper;
import com.priraro.langpack.java.JavaLangValidator;
import com.priraro.langpack.java.JavaTypeMapper;
import com.priraro.langpack.sample.ParcelState;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The rules the generated code rests on: namespace mapping, renaming of keyword and free-text
 * names, and the list and enum types.
 */
public class LangPackRulesTest {

  @Test
  public void namespaceMappingPrefersClassThenPackageThenLongestWildcardThenCatchAll() {
    // com.x.y.z.Item matches both com.x.* and com.x.y.*, and the longer prefix gives XY.
    // com.x.Item matches only com.x.*, and org.Item matches nothing but *. An exact class entry
    // beats its package entry.
    AbstractTypeMapper mapper = new JavaTypeMapper();
    Map<String, String> m = new HashMap<String, String>();
    m.put("com.a.b.Order", "ORD");
    m.put("com.a.b", "AB");
    m.put("com.x.*", "X");
    m.put("com.x.y.*", "XY");
    m.put("*", "ALL");
    mapper.setNamespaceMapping(m);
    assertEquals("ORD", mapper.getNamespace("com.a.b.Order"));
    assertEquals("AB", mapper.getNamespace("com.a.b.Item"));
    assertEquals("XY", mapper.getNamespace("com.x.y.z.Item"));
    assertEquals("X", mapper.getNamespace("com.x.Item"));
    assertEquals("ALL", mapper.getNamespace("org.Item"));
  }

  @Test
  public void keywordsAndFreeTextBecomeJavaNames() {
    LangValidator v = new JavaLangValidator();
    // Keywords get the prefix "the". The indexed form camel-cases separators (first-name with 0
    // gives firstName) and lowercases a leading capital. "a b" with 1 gives aB1, and $ with 2,
    // which leaves nothing usable, falls back to param2.
    assertEquals("theDefault", v.fixName("default"));
    assertEquals("theEnum", v.fixName("enum"));
    assertEquals("firstName", v.fixName("first-name", 0));
    assertEquals("aB1", v.fixName("a b", 1));
    assertEquals("param2", v.fixName("$", 2));
    assertEquals("order", v.fixName("Order", 0));
  }

  @Test
  public void listTypeCarriesComponentAndImports() {
    // The component class name goes into both the generic name and the imports, next to
    // java.util.List.
    LocalTypeInfo t = new JavaTypeMapper().getLocalType(List.class, "java.util.Date", false);
    assertEquals("List<Date>", t.getName());
    assertEquals(new TreeSet<String>(Arrays.asList("java.util.Date", "java.util.List")),
        new TreeSet<String>(t.getImportStatements()));
    assertEquals(AttributeType.Type.LIST, t.getMetaType());
    // A primitive array keeps its Java name, int[].
    assertEquals("int[]", new JavaTypeMapper().getLocalType(int[].class).getName());
  }

  @Test
  public void optionalLookupLeavesTheSharedMappingRequired() {
    JavaTypeMapper mapper = new JavaTypeMapper();
    // Asking for the optional form first must not mark the required form of String, whether looked
    // up with false or through getSimpleLocalType.
    LocalTypeInfo optional = mapper.getLocalType(String.class, true);
    assertFalse(mapper.getLocalType(String.class, false).isOptional());
    assertTrue(optional.isOptional());
    assertFalse(mapper.getSimpleLocalType(String.class).isOptional());
  }

  @Test
  public void enumIsAStringInJavaAndItsOwnTypeOnAndroid() {
    // Java clients carry the enum as String.
    assertEquals("String", new JavaTypeMapper().getLocalType(ParcelState.class).getName());
    // so a list of them is a list of strings, not of the server's enum class
    assertEquals("List<String>",
        new JavaTypeMapper().getLocalType(List.class, ParcelState.class.getName(), false).getName());
    AndroidTypeMapper android = new AndroidTypeMapper();
    LocalTypeInfo t = android.getLocalType(ParcelState.class);
    assertEquals("ParcelState", t.getName());
    assertEquals(AttributeType.Type.ENUM, t.getMetaType());
    assertTrue(t.getImportStatements().contains(ParcelState.class.getName()));
    // The constants are compared as a set, so their order does not matter.
    assertEquals(new TreeSet<String>(Arrays.asList("DELIVERED", "PACKED", "SENT")),
        android.getEnum("ParcelState").getValues());
    // A nested enum is written as a top-level one in its package, and imported so.
    assertEquals(Collections.singleton("com.priraro.attributes.api.Type"),
        android.getLocalType(AttributeType.Type.class).getImportStatements());
  }
}
