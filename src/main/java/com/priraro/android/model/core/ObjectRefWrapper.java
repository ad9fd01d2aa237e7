package com.priraro.android.model.core;

/**
 * Marker interface for objectRef wrapper
 */
public interface ObjectRefWrapper<T>{

}
