/*
 * Checks how a PropertyContainer stores, resets and refuses values, and how ValueReference
 * instances are made and compared. Each test builds a fresh container over the factory of the
 * generated Person bean.
 */
package com.priraro.model.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priraro.model.beans.spi.PropertyContainer;
import com.priraro.model.reflection.Type;

import org.junit.Test;

/**
 * The rules of PropertyContainer and ValueReference that generated beans rest on.
 */
public class PropertyContainerTest {

  private PropertyContainer container() throws Exception {
    return new PropertyContainer(ObjectFactory.get(GeneratedBeans.load("ex.Person")));
  }

  @Test
  public void nullResetsAPlainPropertyToItsDefault() throws Exception {
    PropertyContainer values = container();
    values.set("age", 5);
    values.set("age", null);
    // Setting null on the int property age stores no null; the value goes back to 0.
    assertEquals(0, (int) values.<Integer>get("age"));
  }

  @Test
  public void referencePropertiesHoldAValueReference() throws Exception {
    PropertyContainer values = container();
    // score supports references. Its reference starts unset and sees values set later through the
    // container, and a reference put in its place becomes the source of the property's value.
    ValueReference<Integer> score = values.getReference("score");
    assertFalse(score.isSet());
    values.set("score", 7);
    assertEquals(Integer.valueOf(7), score.get());
    ValueReference<Integer> other = ValueReference.create(Integer.class, 8);
    values.setReference("score", other);
    assertEquals(Integer.valueOf(8), values.get("score"));
  }

  @Test
  public void referenceRulesAreChecked() throws Exception {
    PropertyContainer values = container();
    try {
      // A String reference for the Integer property is refused. name does not support references,
      // and an unknown property name is an argument error.
      values.setReference("score", ValueReference.create("x"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      values.getReference("name");
      fail();
    } catch (UnsupportedOperationException expected) {
    }
    try {
      values.get("missing");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void valueReferenceCreation() {
    // A primitive class or a reflection Type gets its zero value and counts as set, while a
    // reference class such as String starts unset.
    assertTrue(ValueReference.createDefault(int.class).isSet());
    assertEquals(Integer.valueOf(0), ValueReference.createDefault(Type.INTEGER).get());
    assertFalse(ValueReference.createDefault(String.class).isSet());
    // A reference made from a boxed 5 equals one made with int.class and 5. A null value without a
    // class is refused, and a value of the wrong class fails with ClassCastException.
    assertEquals(ValueReference.create(5), ValueReference.create(int.class, 5));
    try {
      ValueReference.create((Object) null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      ValueReference.create((Class) String.class, 5);
      fail();
    } catch (ClassCastException expected) {
    }
  }
}
