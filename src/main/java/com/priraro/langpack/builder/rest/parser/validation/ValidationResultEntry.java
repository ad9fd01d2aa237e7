/*
 * Describes one finding in a body: its severity, error type, location, property name and free-text
 * message. Each constructor fills in what the caller lacks, and the shorter ones default to ERROR
 * severity. equals and toString are used to compare and display findings.
 */
package com.priraro.langpack.builder.rest.parser.validation;

import com.priraro.common.PicoUtils;

/**
 * Represents a validation error found in a request or response body.
 *
 */
public class ValidationResultEntry {

    /**
     * Impact of error on the body validation.
     */
    public enum SEVERITY { WARNING, ERROR }

    /**
     * Type of error
     */
    public enum ErrorType {
        /**
         * Each constant carries the label that toString prints after the severity.
         */
        INVALID_FORMAT("Invalid format"),
        NULL_PROPERTY("Null property(null)"),
        EMPTY_OBJECT("Empty object({})"),
        EMPTY_ARRAY("Empty array([])");

        private String message;
        ErrorType(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The impact of this error on body / request
     */
    private SEVERITY severity;
    /**
     * The type of the error
     */
    private ErrorType errorType;
    /**
     * The location in the body of the error.
     */
    private DocLocation docLocation;
    /**
     * Name of invalid property.
     */
    private String propertyName;
    /**
     * Custom error message
     */
    private String message;

    /**
     * The three shorter constructors all set severity ERROR and leave the unsupplied location or
     * message null.
     */
    public ValidationResultEntry(String propertyName, ErrorType errorType) {
        this(propertyName, SEVERITY.ERROR, errorType, null, null);
    }

    public ValidationResultEntry(String propertyName, ErrorType errorType, DocLocation docLocation) {
        this(propertyName, SEVERITY.ERROR, errorType, docLocation, null);
    }

    public ValidationResultEntry(String propertyName, ErrorType errorType, DocLocation docLocation, String message) {
        this(propertyName, SEVERITY.ERROR, errorType,  docLocation, message);
    }

    public ValidationResultEntry(String propertyName, SEVERITY severity, ErrorType errorType, DocLocation docLocation, String message) {
        this.severity = severity;
        this.errorType = errorType;
        this.docLocation = docLocation;
        this.propertyName = propertyName;
        this.message = message;
    }

    public SEVERITY getSeverity() {
        return severity;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public DocLocation getDocLocation() {
        return docLocation;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object theOther) {
        if(null != theOther && theOther instanceof ValidationResultEntry) {
            ValidationResultEntry theOtherEntry = (ValidationResultEntry)theOther;
            // The message is not compared, so two entries that differ only in their message are
            // equal. Type, location and property name match when both are null or both are equal.
            return severity.equals(theOtherEntry.getSeverity()) &&
                    (null == errorType && null == theOtherEntry.getErrorType() || null != errorType && errorType.equals(theOtherEntry.getErrorType())) &&
                    (null == docLocation && null == theOtherEntry.getDocLocation() || null != docLocation && docLocation.equals(theOtherEntry.getDocLocation())) &&
                    (null == propertyName && null == theOtherEntry.getPropertyName() || null != propertyName && propertyName.equals(theOtherEntry.getPropertyName()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses fields compared in equals; the location is left out as its hashCode is not visible here.
        return java.util.Objects.hash(severity, errorType, propertyName);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output looks like "[ERROR]Empty object({}):address". It adds ":" plus the message if one
        // is set, then the location in parentheses. Empty names or messages are left out.
        sb.append("[").append(severity).append("]");
        sb.append(errorType.getMessage());
        if(PicoUtils.isStringNotEmpty(propertyName)) {
            sb.append(":").append(propertyName);
        }
        if(PicoUtils.isStringNotEmpty(message)) {
            sb.append(":").append(message);
        }
        if(null != docLocation) {
            sb.append("(").append(docLocation.toString()).append(")");
        }
        return sb.toString();
    }
}
