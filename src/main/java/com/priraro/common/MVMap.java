package com.priraro.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A multi-valued map: each key holds a list of values, in insertion order or, when a comparator is
 * given, in the comparator's order. {@link #get(Object)} never returns null.
 */
public class MVMap<K, V> {
  private final Map<K, List<V>> map = new LinkedHashMap<K, List<V>>();
  private final Comparator<? super V> comparator;

  public MVMap() {
    this(null);
  }

  public MVMap(Comparator<? super V> comparator) {
    this.comparator = comparator;
  }

  /**
   * Adds a value under the key.
   */
  public void add(K key, V value) {
    List<V> values = map.get(key);
    if (null == values) {
      values = new ArrayList<V>();
      map.put(key, values);
    }
    values.add(value);
    if (null != comparator) {
      Collections.sort(values, comparator);
    }
  }

  /**
   * Adds a value under the key unless it is already there.
   *
   * @return true when it was added.
   */
  public boolean addIfAbsent(K key, V value) {
    if (get(key).contains(value)) {
      return false;
    }
    add(key, value);
    return true;
  }

  /**
   * @return the values of the key; an empty list when there are none.
   */
  public List<V> get(K key) {
    List<V> values = map.get(key);
    return (null == values) ? Collections.<V>emptyList() : Collections.unmodifiableList(values);
  }

  /**
   * @return the first value of the key, or null.
   */
  public V getFirstValue(K key) {
    List<V> values = map.get(key);
    return (null == values || values.isEmpty()) ? null : values.get(0);
  }

  /**
   * @return the values of the key as a set, in their order.
   */
  public Set<V> getAsSet(K key) {
    return new LinkedHashSet<V>(get(key));
  }

  /**
   * Removes the key and all its values.
   */
  public void remove(K key) {
    map.remove(key);
  }

  /**
   * Removes one value of the key; the key goes when it has no value left.
   */
  public void removeEntry(K key, V value) {
    List<V> values = map.get(key);
    if (null != values) {
      values.remove(value);
      if (values.isEmpty()) {
        map.remove(key);
      }
    }
  }

  /**
   * Makes the value the only value of the key.
   */
  public void putOrReplace(K key, V value) {
    map.remove(key);
    add(key, value);
  }

  public Set<K> keySet() {
    return map.keySet();
  }

  @Override
  public String toString() {
    return map.toString();
  }
}
