/*
 * Marker interface with no methods; code can test for it with instanceof.
 */
package com.priraro.common.api;

public interface Modifiable {
}
