/*
 * Adapts a Jackson streaming parser to the pull-style reader, where getTokenType peeks and the
 * consume and get methods move forward. The first token is read lazily on the first peek; after
 * that, the parser's current token is always the next one not yet consumed, and advance steps past
 * it. The valuePending flag records that a field name was consumed but its value was not, so
 * getAttributeName, consumeEnd and isDocumentFinished skip that value before going on. Each
 * IOException from the parser is rethrown as a MarshallingException.
 */
package com.priraro.model.beans.marshall;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.IOException;

/**
 * JsonReaderAdapter over a Jackson parser. The parser always stands on the next unconsumed token.
 */
public class JacksonReaderAdapter extends AbstractJsonReaderAdapter {

  private final JsonParser parser;
  /**
   * False until the first peek, because a fresh parser has no current token until nextToken is
   * called once.
   */
  private boolean started;
  // true while the parser stands on the value of a field whose name was consumed
  private boolean valuePending;

  public JacksonReaderAdapter(JsonParser parser) {
    this.parser = parser;
  }

  /**
   * Returns null once the input is exhausted, which callers treat as the end of the document.
   */
  private JsonToken peek() throws MarshallingException {
    try {
      if (!started) {
        started = true;
        parser.nextToken();
      }
      return parser.getCurrentToken();
    } catch (IOException e) {
      throw new MarshallingException(e);
    }
  }

  private void advance() throws MarshallingException {
    JsonToken consumed = peek();
    try {
      parser.nextToken();
    } catch (IOException e) {
      throw new MarshallingException(e);
    }
    // Consuming the field name "a" sets the flag, and consuming its value then clears it again.
    valuePending = consumed == JsonToken.FIELD_NAME;
  }

  private void expect(JsonToken token) throws MarshallingException {
    JsonToken current = peek();
    if (current != token) {
      // Fails without consuming anything, and names both the expected and the found token.
      throw new MarshallingException("Expected " + token + " but found " + current);
    }
    advance();
  }

  /**
   * Skips one value, with all its children when it is an object or an array.
   */
  private void skipValue() throws MarshallingException {
    JsonToken current = peek();
    if (current == JsonToken.START_OBJECT || current == JsonToken.START_ARRAY) {
      try {
        // skipChildren leaves the parser on the matching close token, and the advance below
        // consumes it, so the whole value is passed; a scalar needs only the advance.
        parser.skipChildren();
      } catch (IOException e) {
        throw new MarshallingException(e);
      }
    }
    advance();
  }

  private void skipPendingValue() throws MarshallingException {
    if (valuePending) {
      skipValue();
    }
  }

  @Override
  public int getTokenType() throws MarshallingException {
    // A null token means the input ended inside a value, which is always an error here.
    JsonToken current = peek();
    if (current == null) {
      throw new MarshallingException("Unexpected end of the JSON input");
    }
    switch (current) {
      case START_OBJECT:
        return 1;
      case END_OBJECT:
        return 2;
      case START_ARRAY:
        return 3;
      case END_ARRAY:
        return 4;
      case FIELD_NAME:
        return 5;
      case VALUE_NULL:
        return 6;
      default:
        // Any other token reads as 0, strings, numbers and booleans among them.
        return 0;
    }
  }

  @Override
  public void consumeStart() throws MarshallingException {
    expect(JsonToken.START_OBJECT);
  }

  /**
   * Fields of the current object that were not read are skipped.
   */
  @Override
  public void consumeEnd() throws MarshallingException {
    // An unread value from the last field is skipped first; otherwise its token would be taken for
    // the next field name.
    skipPendingValue();
    while (peek() == JsonToken.FIELD_NAME) {
      advance();
      skipValue();
    }
    expect(JsonToken.END_OBJECT);
  }

  @Override
  public void consumeNull() throws MarshallingException {
    expect(JsonToken.VALUE_NULL);
  }

  @Override
  public void consumeStartArray() throws MarshallingException {
    expect(JsonToken.START_ARRAY);
  }

  /**
   * Elements of the current array that were not read are skipped.
   */
  @Override
  public void consumeEndArray() throws MarshallingException {
    // Stops at the end of input too, so a missing ']' surfaces from expect as "found null" rather
    // than looping forever.
    while (peek() != null && peek() != JsonToken.END_ARRAY) {
      skipValue();
    }
    expect(JsonToken.END_ARRAY);
  }

  @Override
  public String getAttributeName() throws MarshallingException {
    skipPendingValue();
    if (peek() != JsonToken.FIELD_NAME) {
      // The end of the object is not consumed here; consumeEnd does that.
      return null;
    }
    try {
      // The name is read while the parser still stands on the field-name token, before the
      // advance.
      String name = parser.getCurrentName();
      advance();
      return name;
    } catch (IOException e) {
      throw new MarshallingException(e);
    }
  }

  @Override
  public String getAttributeContent() throws MarshallingException {
    JsonToken current = peek();
    if (current == JsonToken.VALUE_NULL) {
      advance();
      return null;
    }
    // Objects, arrays and field names are rejected, and null here means the input ended.
    if (current == null || !current.isScalarValue()) {
      throw new MarshallingException("Expected a value but found " + current);
    }
    try {
      // Numbers and booleans come back as their JSON text, so 42 gives "42".
      String text = parser.getText();
      advance();
      return text;
    } catch (IOException e) {
      throw new MarshallingException(e);
    }
  }

  @Override
  public String getAttributeContent(Class<?> type) throws MarshallingException {
    // The type is ignored; conversion is left to the caller.
    return getAttributeContent();
  }

  @Override
  public boolean isDocumentFinished() throws MarshallingException {
    skipPendingValue();
    JsonToken current = peek();
    // Only peeks; the '}' is left for consumeEnd to consume.
    return current == null || current == JsonToken.END_OBJECT;
  }

  @Override
  public void finishDocument() throws MarshallingException {
    try {
      // Closes the parser without checking that the whole document was read.
      parser.close();
    } catch (IOException e) {
      throw new MarshallingException(e);
    }
  }
}
