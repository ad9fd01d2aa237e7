/*
 * Tests the date string converter's UTC text form and its parsing of offsets, and the factory that
 * turns text into typed values.
 */
package com.priraro.converters.impl;

import static org.junit.Assert.assertEquals;

import com.priraro.model.reflection.StringValueConverterFactory;

import java.util.Date;

import org.junit.Test;

public class ConvertersTest {

  private final DateStringConverter dates = new DateStringConverter();

  @Test
  public void dateRoundTrip() {
    // 1714558530250 ms is 2024-05-01T10:15:30.250 in UTC, the text expected on the next line.
    Date date = new Date(1714558530250L);
    assertEquals("2024-05-01T10:15:30.250Z", dates.objectToString(date));
    assertEquals(date, dates.valueOf(dates.objectToString(date)));
    // 12:15 at +02:00 is the same instant as 10:15Z, so it equals date.
    assertEquals(date, dates.valueOf("2024-05-01T12:15:30.250+02:00"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void dateRejectsBadText() {
    // Day-first text with slashes is not accepted.
    dates.valueOf("01/05/2024");
  }

  @Test(expected = IllegalArgumentException.class)
  public void factoryConvertsPrimitiveTypesAndRejectsBadText() {
    // a primitive bean property takes its wrapper's converter
    assertEquals(16, StringValueConverterFactory.getStringValue(int.class, "16"));
    // Non-numeric text throws the IllegalArgumentException that the test's expected attribute
    // names; the assertion before it must pass first.
    StringValueConverterFactory.getStringValue(Integer.class, "sixteen");
  }
}
