/*
 * Represents the three body content types the builder recognizes and picks one, either from a
 * declared media name or by inspecting a body. getFromName matches by prefix, so parameters after
 * the media type are tolerated. guessContentType tries JSON, then form data, and falls back to
 * plain text.
 */
package com.priraro.langpack.builder.rest;

import com.priraro.common.PicoUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestContentType {
    /**
     * Anchored at the start and used with find, so a body matches when it begins with
     * non-whitespace, an equals sign and at least one more character. name=Bob&age=3 and a=1
     * match; a= and hello world do not.
     */
    public static final Pattern FORM_PARAM_PATTERN = Pattern.compile("^(\\S+=.+)[&(\\S+=.+)]*");

    public static String JSON_NAME = "application/json";
    public static RestContentType JSON = new RestContentType(JSON_NAME);

    public static String TEXT_NAME = "text/plain";
    public static RestContentType TEXT = new RestContentType(TEXT_NAME);

    public static String FORM_NAME = "application/x-www-form-urlencoded";
    public static RestContentType FORM = new RestContentType(FORM_NAME);

    private final String name;

    protected RestContentType(String contentName) {
        this.name = contentName;
    }

    /**
     * Get {@link RestContentType} whose media name the given name starts with
     * (after trimming), or null if none matches.
     */
    public static RestContentType getFromName(String name) {
        if (PicoUtils.isStringNotEmpty(name)) {
            name = name.trim();
            // Prefix test after trimming, so application/json; charset=UTF-8 yields JSON; the
            // checks run JSON, then text, then form.
            if (name.startsWith(JSON_NAME)) {
                return JSON;
            }
            else if (name.startsWith(TEXT_NAME)) {
                return TEXT;
            }
            else if (name.startsWith(FORM_NAME)) {
                return FORM;
            }
        }
        return null;
    }

    /**
     * Guess the content type based on the body; null for an empty body
     */
    public static RestContentType guessContentType(String body) {
        RestContentType result = null;
        if (PicoUtils.isStringNotEmpty(body)) {
            String trimedBody = body.trim();
            // && binds tighter than ||, so the body must open and close with braces or open and
            // close with brackets; {] does not count as JSON here.
            if (trimedBody.startsWith("{") && trimedBody.endsWith("}") ||
                trimedBody.startsWith("[") && trimedBody.endsWith("]")) {
                result = JSON;
            }
            else {
                Matcher matcher = FORM_PARAM_PATTERN.matcher(trimedBody);
                if (matcher.find()) {
                    result = FORM;
                }
                else {
                    result = TEXT;
                }
            }
        }
        return result;
    }

    public String getName() {
        return name;
    }

    /**
     * Exact, case-sensitive comparison, unlike the trimmed prefix match in getFromName; null gives
     * false.
     */
    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : this.name.equals(otherName);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
