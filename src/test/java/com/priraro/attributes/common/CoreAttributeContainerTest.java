/*
 * Tests a schema-backed attribute container: how required and validator-checked attributes are
 * validated, how the read-only lock behaves, and how the container matches built attribute
 * expressions. Each test builds a fresh container from the helper, so no state is shared between
 * tests.
 */
package com.priraro.attributes.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.ComparisonOperator;
import com.priraro.model.api.common.BasicAttributeSchema;
import com.priraro.model.impl.attributes.AttributeMatchBuilder;

import java.util.Arrays;

import org.junit.Test;

public class CoreAttributeContainerTest {

  /**
   * Builds a "ticket" schema with a required string "code", an optional "home" URI, and a "count"
   * whose validator accepts null or any value of zero or more, so -1 fails and 4 passes.
   */
  private static CoreAttributeContainer container() {
    AttributeSchemaBuilder builder = BasicAttributeSchema.builder().type("ticket");
    builder.addAttributeClass("code", String.class).required(true);
    builder.addAttributeClass("home", MagnetUri.class);
    builder.addAttributeClass("count", Integer.class).addValidator(value -> value == null || (Integer) value >= 0);
    return new CoreAttributeContainer(builder.build());
  }

  @Test
  public void validityAndReadOnly() {
    CoreAttributeContainer container = container();
    container.setAttribute("count", -1);
    try {
      // With code unset and count at -1, both failures are expected in one exception whose message
      // names both attributes.
      container.assertIsValid();
      fail("missing code, negative count");
    } catch (IllegalStateException expected) {
      assertTrue(expected.getMessage().contains("code") && expected.getMessage().contains("count"));
    }
    container.setAttribute("code", "AB-1");
    container.setAttribute("count", 4);
    container.assertIsValid();

    // After setReadOnly, setting any attribute is expected to throw IllegalStateException, even
    // with a valid value.
    container.setReadOnly();
    try {
      container.setAttribute("count", 5);
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void matchesExpressions() {
    CoreAttributeContainer container = container();
    container.setAttribute("code", "AB-17");
    container.setAttribute("count", 4);

    // In "AB_1%" the underscore stands for one character and the percent for the rest, so "AB-17"
    // matches; 4 is in the list, and both expressions must hold.
    assertTrue(container.match(AttributeMatchBuilder.getBuilder("ticket").addExpression("code", ComparisonOperator.LIKE, "AB_1%")
        .addExpression("count", ComparisonOperator.IN, Arrays.asList(4, 5)).build()));
    // The dot is expected to be literal here, not any character, so "AB-17" does not match.
    assertFalse(container.match(AttributeMatchBuilder.getBuilder("ticket").addExpression("code", ComparisonOperator.LIKE, "AB.1%").build()));
    // An expression on an attribute the schema lacks makes the match false rather than throwing.
    assertFalse(container.match(AttributeMatchBuilder.getBuilder("ticket").addExpression("missing", "x").build()));

    // a URI pattern read back from JSON is text, and still matches as a URI
    container.setAttribute("home", MagnetUri.create("magnet:/sites/site/web/42"));
    assertTrue(container.match(AttributeMatchBuilder.getBuilder("ticket")
        .addExpression("home", ComparisonOperator.LIKE, "magnet:/sites/site/*/*").build()));
  }
}
