/*
 * Checks a JSON body in two stages. First a full ObjectMapper parse checks the syntax, and any
 * failure becomes a single INVALID_FORMAT entry. Otherwise the body is streamed token by token
 * twice. The verification pass records empty objects, empty arrays and nulls, keyed by their
 * dotted property path. The cleaning pass removes any recorded path that also holds a non-empty
 * value somewhere in the body. Both passes share propertyNameStack and invalidJsonNodes. The map
 * is never cleared, so each instance suits one body; BodyValidator creates a new one for each
 * call.
 */
package com.priraro.langpack.builder.rest.parser.validation;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Validator for JSON body of request or response.
 *
 */
public class JsonValidator implements Validator {

    /**
     * Performs body validation in two phases: first it marks all invalid node as invalid and then walks the body again to validate
     * all nodes and removes nodes marked invalid.
     *
     */
    private enum ScanPhase { VERIFICATION, CLEANING }
    /**
     * Store the invalid json nodes
     */
    private Map<String,ValidationResultEntry> invalidJsonNodes = new LinkedHashMap<String, ValidationResultEntry>();
    /**
     * For parsing JSON
     */
    private static final JsonFactory jsonFactory = new JsonFactory();
    /**
     * For tracking parsing location, e.g: properties.employee
     */
    private final Stack<String> propertyNameStack = new Stack<String>();
    /**
     * Used to replace location details from origin JsonProcessingException message.
     */
    private static final Pattern JsonProcessingException_MESSAGE_PATTERN;

    static {
        // These features affect only the parsers made from jsonFactory for the two token passes.
        // The ObjectMapper syntax check builds its own factory with default settings.
        jsonFactory.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);
        jsonFactory.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        jsonFactory.configure(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS, true);
        jsonFactory.configure(JsonParser.Feature.ALLOW_NUMERIC_LEADING_ZEROS, true);

        // Matches a parenthesised fragment holding a "[Source...]" part. Removing it leaves only
        // the error text, since the position is reported separately as a DocLocation.
        JsonProcessingException_MESSAGE_PATTERN = Pattern.compile("\\(.+\\[Source.+\\]\\)");
    }    

    /**
     * Validates body. A valid body can be a JSON object/array, or a number value like 1, 2.3, true/false, or a string.
     * Checks invalid JSON nodes and remove valid ones.
     *
     * @param body JSON body
     *
     * @return ValidationError list
     */
    @Override
    public List<ValidationResultEntry> validate(String body) {
        // A syntax error stops validation here, so the token passes below only run on bodies that
        // parse.
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.readTree(body);
        } catch (JsonProcessingException e) {
            String message = e.getMessage();
            // Only the first line of the exception message is kept. A message that starts with a
            // line break has position 0 and is kept whole.
            int firstLineBreakPos = message.indexOf("\n");
            if(firstLineBreakPos > 0 ) {
                message = message.substring(0, firstLineBreakPos);
            }
            Matcher m = JsonProcessingException_MESSAGE_PATTERN.matcher(message);
            if(m.find()) {
                message = m.replaceAll("");
            }
            return Arrays.asList(new ValidationResultEntry(null, ValidationResultEntry.ErrorType.INVALID_FORMAT, convertLocation(e.getLocation()), message));
        } catch (IOException e) {
            return Arrays.asList(new ValidationResultEntry(null, ValidationResultEntry.ErrorType.INVALID_FORMAT, null, e.getMessage()));
        }

        try {
            // Verification must run before cleaning: cleaning only removes entries that
            // verification recorded, and both write to the same map.
            JsonParser parser = jsonFactory.createJsonParser(body);
            validateNode(parser, ScanPhase.VERIFICATION);
            parser = jsonFactory.createJsonParser(body);
            validateNode(parser, ScanPhase.CLEANING);
        } catch (IOException e) {
            return Arrays.asList(new ValidationResultEntry(null, ValidationResultEntry.ErrorType.INVALID_FORMAT, null, e.getMessage()));
        }
        // The entries come out in the order their paths were first recorded; BodyValidationResult
        // later re-sorts them by location.
        List<ValidationResultEntry> result = new LinkedList<ValidationResultEntry>();
        result.addAll(invalidJsonNodes.values());
        return result;
    }

    /**
     * Validates the node of JsonParser matches scan phase.
     *
     * @param parser
     * @param scanPhase
     * @throws IOException
     */
    private void validateNode(JsonParser parser, ScanPhase scanPhase)
            throws IOException {
        String currentPropertyName = null;
        JsonLocation currentLocation = null;
        JsonLocation startLocation = null;
        boolean arrayJustStarted = false;
        boolean objectJustStarted = false;
        // Clearing the stack lets each pass start at the root with the same paths.
        propertyNameStack.clear();
        for(JsonToken currentToken = parser.nextToken(); currentToken != null; currentToken = parser.nextToken()) {
            currentLocation = parser.getCurrentLocation();
            switch(currentToken) {
                case START_OBJECT:
                    // A name is pushed only when the object follows a field or a closed object.
                    // Objects at the top level, with no name set yet, are not pushed, so their
                    // fields get paths without a prefix.
                    if(null != currentPropertyName) {
                        propertyNameStack.push(currentPropertyName);
                    }
                    objectJustStarted = true;
                    arrayJustStarted = false;
                    startLocation = currentLocation;
                break;
                case END_OBJECT:
                    // Popping restores the enclosing field name. After {"a":{"b":1}} closes its
                    // inner object, the current name is "a" again, so the outer close resolves to
                    // path "a".
                    if(!propertyNameStack.isEmpty()) {
                        currentPropertyName = propertyNameStack.pop();
                    } else {
                        currentPropertyName = null;
                    }
                    // "Just started" means no field came between the braces. The error is placed
                    // at startLocation, the position right after the opening brace.
                    if(objectJustStarted) {
                        addInvalidEntry(ValidationResultEntry.ErrorType.EMPTY_OBJECT, currentPropertyName, startLocation, scanPhase);
                    } else {
                        removeInvalidNode(currentPropertyName, scanPhase);
                    }
                    objectJustStarted = false;
                break;
                case START_ARRAY:
                    arrayJustStarted = true;
                    objectJustStarted = false;
                    startLocation = currentLocation;
                break;
                case END_ARRAY:
                    if(arrayJustStarted) {
                        addInvalidEntry(ValidationResultEntry.ErrorType.EMPTY_ARRAY, currentPropertyName, startLocation, scanPhase);
                    } else {
                        removeInvalidNode(currentPropertyName, scanPhase);
                    }
                    arrayJustStarted = false;
                break;
                case VALUE_FALSE:
                case VALUE_TRUE:
                case VALUE_NUMBER_FLOAT:
                case VALUE_NUMBER_INT:
                case VALUE_STRING:
                    // In the cleaning pass, a scalar value clears any error recorded under the
                    // same path. Example: in {"a":[null,1]}, the number 1 removes the null error
                    // for "a".
                    removeInvalidNode(currentPropertyName, scanPhase);
                    arrayJustStarted = false;
                break;
                case VALUE_NULL:
                    // Assuming null has 4 length.
                    addInvalidEntry(ValidationResultEntry.ErrorType.NULL_PROPERTY, currentPropertyName,
                        new JsonLocation(currentLocation.getSourceRef(), currentLocation.getByteOffset(),currentLocation.getLineNr(), currentLocation.getColumnNr() - 4), scanPhase);
                    // Resetting the name keeps the next token from being tied to the property that
                    // held the null.
                    currentPropertyName = null;
                break;
                case FIELD_NAME:
                    // A new field ends any "just started" state of the enclosing container, so the
                    // container is no longer treated as empty.
                    currentPropertyName = parser.getCurrentName();
                    objectJustStarted = false;
                    arrayJustStarted = false;
                    startLocation = currentLocation;
                break;
                default:
                break;
            }
        }
    }

    /**
     * Returns the path of given node, e.g, employer.name.
     *
     * @param currentPropertyName
     * @return
     */
    private String getNodePath(String currentPropertyName) {
        // The stack is joined with dots, and the current name is added at the end. With stack
        // [employee] and current "name", the result is "employee.name".
        StringBuilder sb = new StringBuilder();
        if(!propertyNameStack.isEmpty()) {
            for (int i = 0; i < propertyNameStack.size(); i++) {
                sb.append(propertyNameStack.get(i));
                if (i < propertyNameStack.size() - 1) {
                    sb.append(".");
                }
            }
        }
        // A current name equal to the innermost stack entry is not added again. With stack
        // [employee] and current "employee", the result is "employee", not "employee.employee".
        if (null != currentPropertyName && (propertyNameStack.isEmpty() || (!propertyNameStack.isEmpty() && !currentPropertyName.equals(propertyNameStack.peek())))) {
            if (!propertyNameStack.isEmpty()) {
                sb.append(".");
            }
            sb.append(currentPropertyName);
        }
        return sb.toString();
    }

    /**
     * Adds current node path to invalid node list during verification, if not already present.
     *
     * @param errorType
     * @param currentPropertyName
     * @param currentLocation
     * @param scanPhase
     */
    private void addInvalidEntry(ValidationResultEntry.ErrorType errorType, String currentPropertyName, JsonLocation currentLocation, ScanPhase scanPhase) {
        // Entries are recorded only while verifying. The first error for a path wins, and later
        // errors at the same path are ignored.
        if(scanPhase == ScanPhase.VERIFICATION) {
            String nodePath = getNodePath(currentPropertyName);
            if (!invalidJsonNodes.containsKey(nodePath)) {
                invalidJsonNodes.put(nodePath, new ValidationResultEntry(currentPropertyName, errorType, convertLocation(currentLocation), null));
            }
        }
    }

    /**
     * Removes the validation error of a given valid node when scan phase is cleaning.
     *
     * @param currentPropertyName
     * @param scanPhase
     */
    private void removeInvalidNode(String currentPropertyName, ScanPhase scanPhase) {
        String nodePath = getNodePath(currentPropertyName);
        // Removal happens only in the cleaning pass, so a value seen before an empty sibling
        // during verification cannot remove an error that has not been recorded yet.
        if(invalidJsonNodes.containsKey(nodePath) && scanPhase == ScanPhase.CLEANING) {
            invalidJsonNodes.remove(nodePath);
        }
    }

    /**
     * Converts JsonLocation into DocLocation.
     *
     * @param jsonLocation
     * @return
     */
    private DocLocation convertLocation(JsonLocation jsonLocation) {
        // A null location gives a null DocLocation, and such entries sort first in
        // BodyValidationResult.
        if(null != jsonLocation) {
            return new DocLocation(jsonLocation.getLineNr(), jsonLocation.getColumnNr());
        }
        return null;
    }
}
