package com.priraro.spi.impl;

import com.priraro.common.api.IterableResource;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * An {@link IterableResource} over a collection held in memory.
 *
 * @param <T> the element type
 */
public class IterableCollection<T> implements IterableResource<T> {

  private final Collection<? extends T> items;
  private final Class<?> type;

  /**
   * @param items the elements; null gives an empty resource
   * @param type  the element type
   */
  public IterableCollection(Collection<? extends T> items, Class<?> type) {
    this.items = null == items ? Collections.<T>emptyList() : items;
    this.type = type;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Iterator<T> iterator() {
    return (Iterator<T>) items.iterator();
  }

  @Override
  @SuppressWarnings("unchecked")
  public Class<? super T> getType() {
    return (Class<? super T>) type;
  }

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public void close() {
  }
}
