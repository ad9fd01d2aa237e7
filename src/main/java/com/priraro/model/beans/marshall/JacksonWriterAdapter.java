/*
 * Turns values into JSON through a Jackson generator. Structure calls map one to one onto
 * generator calls, and every IOException is rethrown as a MarshallingException by routing the call
 * through call(). writeFieldValue picks a typed writeValue overload from the runtime class of the
 * value. It recurses for collections, so nested collections become nested arrays. A Data value is
 * read fully into memory and written as a small object with Base64 content. The only state is the
 * generator and a static date converter, so where a name or value may go is whatever the generator
 * accepts at that point.
 */
package com.priraro.model.beans.marshall;

import com.priraro.attributes.api.Data;
import com.priraro.converters.impl.DateStringConverter;

import org.codehaus.jackson.JsonGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;

/**
 * JsonWriterAdapter over a Jackson generator. Scalars take the form the readers convert back:
 * enums by name, dates through DateStringConverter, byte arrays as Base64 text.
 */
public class JacksonWriterAdapter implements JsonWriterAdapter {

  /**
   * One converter is shared by every instance and used only for Date values.
   */
  private static final DateStringConverter DATE_CONVERTER = new DateStringConverter();

  private final JsonGenerator generator;

  public JacksonWriterAdapter(JsonGenerator generator) {
    this.generator = generator;
  }

  /**
   * Unlike Runnable, this lets a lambda or method reference throw IOException, so each generator
   * call fits into call().
   */
  private interface Call {
    void run() throws IOException;
  }

  /**
   * Only IOException is wrapped; runtime exceptions from the generator pass through unchanged.
   */
  private void call(Call c) throws MarshallingException {
    try {
      c.run();
    } catch (IOException e) {
      throw new MarshallingException(e);
    }
  }

  @Override
  public void startDocument() throws MarshallingException {
    // Opens the root object exactly as startObject does; the caller closes it with endObject.
    call(generator::writeStartObject);
  }

  @Override
  public void finishDocument() throws MarshallingException {
    // Flushes buffered output but neither closes the generator nor ends any open object.
    call(generator::flush);
  }

  @Override
  public void startObject() throws MarshallingException {
    call(generator::writeStartObject);
  }

  @Override
  public void startNamedObject(String name) throws MarshallingException {
    // Writes the field name followed by '{', so it is only valid inside an object.
    call(() -> generator.writeObjectFieldStart(name));
  }

  @Override
  public void endObject() throws MarshallingException {
    call(generator::writeEndObject);
  }

  @Override
  public void startArray() throws MarshallingException {
    call(generator::writeStartArray);
  }

  @Override
  public void startArray(String name) throws MarshallingException {
    // Writes the field name followed by '['.
    call(() -> generator.writeArrayFieldStart(name));
  }

  @Override
  public void endArray() throws MarshallingException {
    call(generator::writeEndArray);
  }

  @Override
  public void writeFieldName(String name) throws MarshallingException {
    call(() -> generator.writeFieldName(name));
  }

  @Override
  public void writeField(String name, Object value) throws MarshallingException {
    writeFieldName(name);
    writeFieldValue(value);
  }

  @Override
  public void writeFieldValue(Object value) throws MarshallingException {
    // null is checked first, so no branch below sees a null value.
    if (value == null) {
      writeNullValue();
    } else if (value instanceof Boolean) {
      writeValue(((Boolean) value).booleanValue());
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      writeValue(((Number) value).intValue());
    } else if (value instanceof Long) {
      writeValue(((Long) value).longValue());
    } else if (value instanceof Float) {
      writeValue(((Float) value).floatValue());
    } else if (value instanceof Double) {
      writeValue(((Double) value).doubleValue());
    } else if (value instanceof BigDecimal) {
      writeValue((BigDecimal) value);
    } else if (value instanceof BigInteger) {
      writeValue((BigInteger) value);
    } else if (value instanceof Enum) {
      // Uses name() rather than toString(), so a constant RED is written as "RED" even if toString
      // is overridden.
      writeValue(((Enum<?>) value).name());
    } else if (value instanceof Date) {
      // Dates go out as text made by the shared converter.
      writeValue(DATE_CONVERTER.objectToString((Date) value));
    } else if (value instanceof byte[]) {
      writeValue((byte[]) value);
    } else if (value instanceof Data) {
      writeValue((Data) value);
    } else if (value instanceof Collection) {
      startArray();
      // Elements follow the collection's iteration order; a null element becomes a JSON null.
      for (Object element : (Collection<?>) value) {
        writeFieldValue(element);
      }
      endArray();
    } else {
      // Any other value becomes a JSON string of its toString(), so a Character 'x' is written as
      // "x".
      writeValue(value.toString());
    }
  }

  @Override
  public void writeNullValue() throws MarshallingException {
    call(generator::writeNull);
  }

  @Override
  public void writeValue(boolean value) throws MarshallingException {
    call(() -> generator.writeBoolean(value));
  }

  @Override
  public void writeValue(double value) throws MarshallingException {
    call(() -> generator.writeNumber(value));
  }

  @Override
  public void writeValue(long value) throws MarshallingException {
    call(() -> generator.writeNumber(value));
  }

  @Override
  public void writeValue(int value) throws MarshallingException {
    call(() -> generator.writeNumber(value));
  }

  @Override
  public void writeValue(float value) throws MarshallingException {
    call(() -> generator.writeNumber(value));
  }

  @Override
  public void writeValue(BigDecimal value) throws MarshallingException {
    call(() -> generator.writeNumber(value));
  }

  @Override
  public void writeValue(BigInteger value) throws MarshallingException {
    call(() -> generator.writeNumber(value));
  }

  @Override
  public void writeValue(String value) throws MarshallingException {
    call(() -> generator.writeString(value));
  }

  @Override
  public void writeValue(byte[] value) throws MarshallingException {
    // Uses the standard Base64 alphabet with padding; for example, the bytes {1, 2, 3} become
    // "AQID".
    writeValue(Base64.getEncoder().encodeToString(value));
  }

  @Override
  public void writeValue(Data value) throws MarshallingException {
    byte[] content;
    // The whole stream is read and closed before any output, so a read failure leaves nothing half
    // written.
    try (InputStream in = value.getInputStream()) {
      content = in.readAllBytes();
    } catch (IOException e) {
      throw new MarshallingException(e);
    }
    startObject();
    // The size is the raw byte count before encoding: 3 bytes give size 3 and content "AQID". Each
    // field goes through writeFieldValue, so a null media type becomes a JSON null.
    writeField("size", content.length);
    writeField("mediaType", value.getMimeType());
    writeField("content", content);
    endObject();
  }
}
