package com.example.beans;

import com.priraro.model.beans.Bean;
import com.priraro.model.beans.Equals;
import com.priraro.model.beans.HashCode;
import com.priraro.model.beans.ToString;

import java.util.List;

/**
 * A note a client attaches to an order.
 */
@Bean
public interface OrderNote {
  /**
   * The order the note belongs to.
   */
  @Equals
  @HashCode
  @ToString
  String getOrderId();

  @ToString
  String getText();

  void setText(String text);

  List<String> getTags();

  NoteAuthor getAuthor();
}
