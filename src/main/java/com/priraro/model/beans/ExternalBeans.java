/*
 * Package-level container that groups several ExternalBean declarations in one annotation.
 */
package com.priraro.model.beans;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PACKAGE)
public @interface ExternalBeans {
    ExternalBean[] value();
}
