package com.priraro.model.beans;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
public @interface Bean {
    /**
     * @see BeanImplementation
     * @return the base interface type for the bean.
     */
    Class<?> baseType() default Object.class;

    boolean generateBuilder() default true;
    String builderClassName() default "";

    boolean remote() default true;
}
