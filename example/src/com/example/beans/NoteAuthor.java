package com.example.beans;

import com.priraro.model.beans.Bean;
import com.priraro.model.beans.ToString;

/**
 * Who wrote an order note.
 */
@Bean
public interface NoteAuthor {
  @ToString
  String getName();

  String getEmail();
}
