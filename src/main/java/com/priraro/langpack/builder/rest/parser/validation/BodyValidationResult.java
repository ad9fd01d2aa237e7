/*
 * Holds the outcome of checking one body: a validity flag, the content type the check used, and
 * the errors found. The constructor sorts the given error list in place, so entries without a
 * location come first and the rest follow in document order. The shared constants EMPTY_BODY and
 * VALID_JSON_BODY both use an empty list. toString renders the flag, the type and every error.
 */
package com.priraro.langpack.builder.rest.parser.validation;

import com.priraro.langpack.builder.rest.RestContentType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Response of validating a request or response body.
 */
public class BodyValidationResult {

    /**
     * Represents an empty body
     */
    public static BodyValidationResult EMPTY_BODY = new BodyValidationResult(true, null, Collections.EMPTY_LIST);

    /**
     * A valid JSON body
     */
    public static BodyValidationResult VALID_JSON_BODY = new BodyValidationResult(true, RestContentType.JSON, Collections.EMPTY_LIST);

    /**
     * Validity is stored apart from the error list, so a result can be invalid with no entries, as
     * BodyValidator returns for a form body with no parameter match.
     */
    private boolean isValid;
    private RestContentType contentType;
    private List<ValidationResultEntry> errors;

    public BodyValidationResult(boolean valid, RestContentType contentType, List<ValidationResultEntry> errors) {
        this.isValid = valid;
        this.contentType = contentType;
        this.errors = errors;
        // Sorting reorders the caller's own list, so the list passed in must support sort.
        // Example: entries at (3,5), no location, and (3,2) end up as no location, (3,2), (3,5).
        Collections.sort(errors, new Comparator<ValidationResultEntry>() {

            @Override
            public int compare(ValidationResultEntry o1, ValidationResultEntry o2) {
                if(null == o1.getDocLocation() && null != o2.getDocLocation()) {
                    return -1;
                } else if(null != o1.getDocLocation() && null == o2.getDocLocation()) {
                    return 1;
                } else if(null == o1.getDocLocation() && null == o2.getDocLocation()) {
                    return 0;
                } else if (o1.getDocLocation().getLine() != o2.getDocLocation().getLine()) {
                    return o1.getDocLocation().getLine() - o2.getDocLocation().getLine();
                } else {
                    return o1.getDocLocation().getCol() - o2.getDocLocation().getCol();
                }
            }

            public boolean equals(Object obj) {
                return false;
            }
        });
    }

    /**
     * Whether the validation succeeded.
     *
     * @return
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * The content type of this validation result.
     *
     * @return
     */
    public RestContentType getContentType() {
        return contentType;
    }

    /**
     * The list of errors during validation.
     * @return
     */
    public List<ValidationResultEntry> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The content type is printed in its string form, which is "null" for EMPTY_BODY. When
        // errors exist, " Errors :" follows, then one entry per line.
        sb.append("Validation ").append(isValid?"succeeded":"failed").append(" with content type ").append(contentType).append(".");
        if(!errors.isEmpty()) {
            sb.append(" Errors :\n");
            for (ValidationResultEntry error : errors) {
                sb.append(error.toString()).append("\n");
            }
        }
        return sb.toString();
    }
}
