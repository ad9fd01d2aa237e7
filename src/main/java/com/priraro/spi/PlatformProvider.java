package com.priraro.spi;

import com.priraro.inject.Contract;

/**
 *  This is the interface that needs to be implemented to specify your
 *  runtime platform version.  Runtime platform versions include:
 *      1.0.0-SNAPSHOT
 *      2.0.0-SNAPSHOT
 *      2.3.0
 *      2.3.2-SNAPSHOT
 */
@Contract
public interface PlatformProvider {

    /**
     * Interface fields are implicitly public, static and final, and getVersion should return
     * exactly one of these strings.
     */
    final String  MAGNET_VERSION_1_0_0 = "1.0.0-SNAPSHOT";
    final String MAGNET_VERSION_2_0_0  = "2.0.0-SNAPSHOT";
    final String MAGNET_VERSION_2_3_0  = "2.3.0";
    final String MAGNET_VERSION_2_3_1  = "2.3.2-SNAPSHOT";

    /**
     * @return The platform version that this provider implements. Must be one of the Magnet Platform versions
     *         listed above.
     */
    String getVersion();
}
