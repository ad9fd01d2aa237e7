package com.priraro.langpack.builder.rest.parser.validation;

import com.priraro.common.PicoUtils;
import com.priraro.langpack.builder.rest.RestContentType;
import com.priraro.langpack.builder.rest.parser.ExampleParser;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Validates the body of request or response.
 *
 */
public class BodyValidator {

    /**
     * Validates the body, guessing its content type. It doesn't perform validation for other content types except JSON and FORM.
     *
     * @param body the body to validate
     * @return BodyValidationResult
     */
    public static BodyValidationResult validateBody(String body) {
        // A guessed type other than JSON or FORM passes without any check.
        return validateBody(body, ExampleParser.guessContentType(body));
    }

    /**
     * Validates the body for the given content type. Only JSON and FORM bodies are checked.
     *
     * @param body a valid JSON root element : {}, [] or true, false, number or string
     * @param contentType the content type the body, if unknown, specify null
     * @return BodyValidationResult
     * @see RestContentType#FORM
     */
    public static BodyValidationResult validateBody(String body, RestContentType contentType) {
        // A null or empty body returns the shared EMPTY_BODY result. It is valid, has no content
        // type, and is returned before the type is looked at.
        if(!PicoUtils.isStringNotEmpty(body)) {
            return BodyValidationResult.EMPTY_BODY;
        }
        if(RestContentType.JSON == contentType) {
            List<ValidationResultEntry> errors = new JsonValidator().validate(body);
            // A clean JSON body reuses the shared VALID_JSON_BODY instance instead of building a
            // new result.
            if(errors.isEmpty()) {
                return BodyValidationResult.VALID_JSON_BODY;
            }
            return new BodyValidationResult(false, contentType, errors);
        } else if (RestContentType.FORM == contentType) {
            // find() needs one matching parameter anywhere in the body. A FORM body with no match
            // is invalid but carries no error entries.
            Matcher m = RestContentType.FORM_PARAM_PATTERN.matcher(body);
            if(!m.find()) {
                return new BodyValidationResult(false, contentType, Collections.EMPTY_LIST);
            }
        }
        // Any other content type, null included, is reported valid without inspection.
        return new BodyValidationResult(true, contentType, Collections.EMPTY_LIST);
    }
}
