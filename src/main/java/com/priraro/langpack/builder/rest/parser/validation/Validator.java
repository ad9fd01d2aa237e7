/*
 * Contract for checking a body string and listing its errors.
 */
package com.priraro.langpack.builder.rest.parser.validation;

import java.util.List;

public interface Validator {

    public List<ValidationResultEntry> validate(String body);
}
