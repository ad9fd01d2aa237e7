/*
 * Lists the three states a Parcel can take, used both as an attribute and as a query parameter.
 */
package com.priraro.langpack.sample;

public enum ParcelState {
  PACKED, SENT, DELIVERED
}
