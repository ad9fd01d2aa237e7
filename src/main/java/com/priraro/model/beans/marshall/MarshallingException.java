/*
 * Checked exception for marshalling failures, carrying an optional message or cause; the JSON bean
 * writer rethrows it as IOException.
 */
package com.priraro.model.beans.marshall;

public class MarshallingException extends Exception {

  private static final long serialVersionUID = 624599124193950100L;

  public MarshallingException() {
    super();
  }

  public MarshallingException(Exception e) {
    super(e);
  }

  public MarshallingException(String string) {
    super(string);
  }
}
