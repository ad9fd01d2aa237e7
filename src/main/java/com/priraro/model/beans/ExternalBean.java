package com.priraro.model.beans;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Declares external beans
 * There is no restrictions on how these beans should be defined since :
 * 1. these beans are external to the app and only spinal will see them
 * 2. there will be no code generation - only compiler hints and optional builders
 *
 *  In general, the classes for object references should be added as outer classes ie:
 *  @ExternalBean(MyType.class)
 *  @ExternalBean(OuterClass.MyType.class)
 */
@Documented
@Target(ElementType.PACKAGE)
public @interface ExternalBean {
    Class<?> value();

    Class<?> baseType() default Object.class;
    /**
     * Property names are plain strings that the compiler does not check against the bean.
     */
    String[] equalsProperties() default {};
    String[] hashCodeProperties() default {};
    String[] toStringProperties() default {};

    String[] ignoredMethods() default {};
    String[] referenceProperties() default {};

    boolean generateBuilder() default true;
    String builderClassName() default "";
    String[] excludedBuilderProperties() default {};
    boolean remote() default true;

}
