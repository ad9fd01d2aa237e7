package com.priraro.codegen;

/**
 * Helper enumeration for all the valid types that we understand.
 */
public enum JvmTypeKind {
    /**
     * Each primitive is followed by its boxed form. ClassJvmType never produces VOID.
     */
    INTEGER,
    INTEGER_BOXED,
    LONG,
    LONG_BOXED,
    SHORT,
    SHORT_BOXED,
    BOOLEAN,
    BOOLEAN_BOXED,
    BYTE,
    BYTE_BOXED,
    CHARACTER,
    CHARACTER_BOXED,
    FLOAT,
    FLOAT_BOXED,
    DOUBLE,
    DOUBLE_BOXED,
    VOID,
    ARRAY,
    CLASS;
};
