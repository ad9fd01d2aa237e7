/*
 * Builds matches over the Trip schema with ResourceQueryBuilderImpl and runs them against four
 * TripImpl entities made from "title days" strings. The matching helper returns the strings of the
 * trips that match. One builder is reused for every assertion, and it must throw both for an
 * attribute the schema lacks and for the match-any pattern listed with other names.
 */
package com.priraro.model.impl.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.priraro.attributes.api.AttributeMatch;
import com.priraro.attributes.api.ComparisonOperator;
import com.priraro.core.NanoServices;
import com.priraro.model.api.ResourceSchemaManager;
import com.priraro.model.marshall.json.Trip;
import com.priraro.model.marshall.json.TripImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ResourceQueryBuilderTest {

  private static List<String> matching(AttributeMatch match) {
    List<String> result = new ArrayList<String>();
    // Each string is split at the space into the title and the day count, which is parsed to an
    // Integer.
    for (String trip : new String[] {"Rome 6", "Rome 12", "Riga 5", "Paris 6"}) {
      TripImpl entity = new TripImpl();
      entity.setAttribute("title", trip.split(" ")[0]);
      entity.setAttribute("days", Integer.valueOf(trip.split(" ")[1]));
      if (entity.match(match)) {
        result.add(trip);
      }
    }
    return result;
  }

  @Test
  public void queryOverTheTripSchemaSelectsTripsAndRefusesWhatTheSchemaLacks() {
    ResourceSchemaManager schemas = NanoServices.getGlobalInstance().lookupFirst(ResourceSchemaManager.class);
    ResourceQueryBuilderImpl builder = new ResourceQueryBuilderImpl(schemas, schemas.getSchema(Trip.class));
    // the text "5" is converted to the attribute's Integer type
    assertEquals(List.of("Rome 6", "Riga 5"), matching(builder.addExpression("title", ComparisonOperator.LIKE, "R%")
        .addExpression("days", ComparisonOperator.GREATER_THAN_OR_EQUAL, "5")
        .addExpression("days", ComparisonOperator.LESS_THAN, 10).build()));
    // The builder keeps its earlier expressions, so this query still requires R%, at least 5 days
    // and fewer than 10. Rome 12 is left out, and Rome 6 is the only match.
    assertEquals(List.of("Rome 6"), matching(builder.addExpression("title", "Rome").build()));
    try {
      // price is not in Trip's schema, so the expression is refused at once with a message naming
      // the attribute and the entity class.
      builder.addExpression("price", 3);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("The attribute price is not defined for " + Trip.class.getName(), e.getMessage());
    }
    try {
      // The match-any pattern * listed together with title is refused.
      builder.addAttributeList("*,title");
      fail();
    } catch (IllegalStateException e) {
      assertEquals("The Match Any Pattern can only be used by itself", e.getMessage());
    }
  }
}
