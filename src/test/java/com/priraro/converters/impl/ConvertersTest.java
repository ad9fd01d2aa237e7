package com.priraro.converters.impl;

import static org.junit.Assert.assertEquals;

import com.priraro.model.reflection.StringValueConverterFactory;

import java.util.Date;

import org.junit.Test;

public class ConvertersTest {

  private final DateStringConverter dates = new DateStringConverter();

  @Test
  public void dateRoundTrip() {
    Date date = new Date(1714558530250L);
    assertEquals("2024-05-01T10:15:30.250Z", dates.objectToString(date));
    assertEquals(date, dates.valueOf(dates.toString(date)));
    assertEquals(date, dates.valueOf("2024-05-01T12:15:30.250+02:00"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void dateRejectsBadText() {
    dates.valueOf("01/05/2024");
  }

  @Test
  public void factoryConvertsPrimitiveTypes() {
    assertEquals(16, StringValueConverterFactory.getStringValue(int.class, "16"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void factoryRejectsBadText() {
    StringValueConverterFactory.getStringValue(Integer.class, "sixteen");
  }
}
