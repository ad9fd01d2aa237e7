package com.priraro.converters.impl;

import com.priraro.attributes.api.AttributeValueConverter;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Converts {@link Date} values to and from ISO-8601 text. Dates are written in UTC, such as
 * <code>2024-05-01T10:15:30.250Z</code>; text with another offset, such as
 * <code>2024-05-01T12:15:30.250+02:00</code>, is read too.
 */
public class DateStringConverter implements AttributeValueConverter<Date> {

  @Override
  public Date valueOf(CharSequence text) {
    if (null == text) {
      return null;
    }
    try {
      return Date.from(OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant());
    } catch (DateTimeParseException e) {
      throw new IllegalArgumentException("Not an ISO-8601 date and time: " + text, e);
    }
  }

  public String objectToString(Date value) {
    return null == value ? null : DateTimeFormatter.ISO_INSTANT.format(value.toInstant());
  }
}
