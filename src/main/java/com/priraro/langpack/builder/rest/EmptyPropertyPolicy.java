package com.priraro.langpack.builder.rest;

/**
 * Policy on how to deal with empty object/array/string
 */
public enum EmptyPropertyPolicy {
    /**
     * Abort for any empty property.
     */
    ABORT("abort"),

    /**
     * Ignore any empty property. The generator will not create any attributes for these
     * properties.
     */
    IGNORE("ignore"),

    /**
     * Assume it to be String type.
     */
    DEFAULT_TYPE("default-type");

    private String text;

    EmptyPropertyPolicy(String text) {
        this.text = text;
    }

    /**
     * Case-insensitive lookup by text, so "IGNORE" or "Default-Type" both match. Returns null for
     * null or unknown text rather than throwing.
     */
    public static EmptyPropertyPolicy fromString(String text) {
        if (text != null) {
            for (EmptyPropertyPolicy policy : EmptyPropertyPolicy.values()) {
                if (text.equalsIgnoreCase(policy.text)) {
                    return policy;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
