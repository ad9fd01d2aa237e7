package com.priraro.android.model.core;

/**
 * Marker interface for Bdata 
 */
public interface Bdata {

}
