/*
 * Reads a line-based REST example file from a URL into a list of RestExampleModel objects.
 * readLines fetches the content, dropping empty lines and trimming the rest. parseExample then
 * walks the lines as a state machine. Lines starting with "#" are skipped, lines starting with "+"
 * are keywords that move State and SubState, and all other lines are data stored in the current
 * model according to those states. A "+name" line validates and stores the previous model before
 * starting a new one.
 */
package com.priraro.langpack.builder.rest.parser;

import com.priraro.common.PicoUtils;
import com.priraro.langpack.builder.rest.RestContentType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Parses a REST example file and returns the {@link RestExampleModel}s with information to generate a Controller class.
 */
public class ExampleParser {

    /**
     * Platform line separator used to join multi-line bodies.
     */
    public static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * State tracks the section of the current example; SubState tracks which part of a request or
     * response the following data lines fill.
     */
    private static enum State {
        INIT, COMMENT, NAME, REQUEST, RESPONSE
    };

    private static enum SubState {
        INIT, HEADERS, CONTENT_TYPE, BODY
    };

    /**
     * Returns only the first example, or null when the file yields none.
     */
    @Deprecated
    public RestExampleModel parse(URL url) {
        List<RestExampleModel> exampleModels = parseExample(url);
        if (!exampleModels.isEmpty()) {
            return exampleModels.get(0);
        }
        return null;
    }

    public List<RestExampleModel> parseExample(URL url) {
        if (null == url) {
            throw new IllegalArgumentException("url : " + url);
        }
        List<String> content = readLines(url);
        // Content made only of lines rejected by readLines also counts as empty.
        if (content.size() == 0) {
            throw new IllegalArgumentException(" content of url : " + url + " is empty");
        }
        State state = State.INIT;
        SubState subState = SubState.INIT;
        List<RestExampleModel> result = new LinkedList<RestExampleModel>();
        RestExampleModel currentModel = null;
        for (String l : content) {
            // Comment lines are dropped in every state, including body lines that begin with "#".
            if (l.startsWith("#")) {
                continue;
            }
            // A lone "+" is not a keyword and is handled as data. "+name getUser" splits on spaces
            // into ["name", "getUser"], giving keyword "name".
            if (l.startsWith("+") && l.length() > "+".length()) {
                String[] lineParts = l.substring("+".length()).split(" ");
                // Keyword
                String keyword = lineParts[0].toLowerCase().trim();
                if ("name".equals(keyword)) {
                    // New example found, validate the current example
                    state = State.NAME;
                    if (null != currentModel) {
                        validate(currentModel);
                        result.add(currentModel);
                    }
                    currentModel = new RestExampleModel();
                    // The name is taken only when the line has exactly two parts; "+name get user"
                    // has three, so the name stays null and validation fails.
                    currentModel.setName((lineParts.length == 2) ? lineParts[1].trim() : null);
                } else if ("request".equals(keyword)) {
                    // A request is accepted only in the NAME state; INIT, RESPONSE and a repeated
                    // REQUEST throw.
                    switch (state) {
                    case INIT:
                        throw new IllegalArgumentException("request can't come before name");
                    case RESPONSE:
                        throw new IllegalArgumentException("request can't come after response");
                    case REQUEST:
                        throw new IllegalArgumentException("Duplicated token : request");
                    }
                    state = State.REQUEST;
                    subState = SubState.INIT;
                } else if ("response".equals(keyword)) {
                    // After a request, a response needs a request URL to have been read; a
                    // response straight after a name passes here, and validation later reports the
                    // missing URL.
                    switch (state) {
                    case RESPONSE:
                        throw new IllegalArgumentException("Duplicated token : response");
                    case REQUEST:
                        if (null == currentModel.getRequestUrl()) {
                            throw new IllegalArgumentException("Found response but request not specified");
                        }
                        break;
                    case INIT:
                        throw new IllegalArgumentException();
                    }
                    handleResponseLine(lineParts, currentModel);
                    state = State.RESPONSE;
                    subState = SubState.INIT;
                } else if ("content-type".equals(keyword)) {
                    subState = SubState.CONTENT_TYPE;
                    // The value is stored for the request or the response depending on the current
                    // state; in other states, or without exactly one value, it is ignored.
                    String contentType = lineParts.length == 2 ? lineParts[1] : null;
                    if (null != contentType) {
                        switch (state) {
                        case REQUEST:
                            currentModel.setRequestContentType(contentType);
                            break;
                        case RESPONSE:
                            currentModel.setResponseContentType(contentType);
                        }
                    }
                } else if ("headers".equals(keyword)) {
                    // These keywords only switch the substate; the following data lines carry the
                    // content.
                    subState = SubState.HEADERS;
                } else if ("body".equals(keyword)) {
                    subState = SubState.BODY;
                }
            } else {
                switch (state) {
                case REQUEST:
                    switch (subState) {
                    case INIT:
                        // The first data line after "+request" is the URL; another line before a
                        // substate keyword replaces it.
                        currentModel.setRequestUrl(l);
                        break;
                    case HEADERS:
                        currentModel.addRequestHeader(l);
                        break;
                    case BODY:
                        // Body lines are joined with LINE_SEP, e.g. "{" then "}" give "{" +
                        // LINE_SEP + "}"; indentation is lost because lines were trimmed.
                        currentModel.setRequestBody((null != currentModel.getRequestBody()) ? currentModel
                                .getRequestBody() + LINE_SEP + l : l);
                    }
                    break;
                case RESPONSE:
                    // In a response only body lines are kept; data lines under other substates and
                    // outside a request or response are ignored.
                    switch (subState) {
                    case BODY:
                        currentModel.setResponseBody((null != currentModel.getResponseBody()) ? currentModel
                                .getResponseBody() + LINE_SEP + l : l);
                    }
                    break;
                default:
                    break;
                }
            }
        }
        // The last example has no following "+name" to close it, so it is validated and added
        // here.
        if (null != currentModel) {
            validate(currentModel);
            result.add(currentModel);
        }
        return result;
    }

    private void handleResponseLine(String[] lineParts, RestExampleModel model) {
    }

    /**
     * Validates the content of the model before adding it to the result list.
     */
    private void validate(RestExampleModel model) {
        if (null == model) {
            throw new IllegalArgumentException("Model is null");
        }
        // A model needs both a name and a request URL, otherwise IllegalStateException is thrown.
        if (null == model.getName()) {
            throw new IllegalStateException("name is not set");
        }
        if (null == model.getRequestUrl()) {
            throw new IllegalStateException("requestUrl is not set");
        }
    }

    /**
     * Reads the lines from the URL
     */
    private List<String> readLines(URL url) {
        // Any exception while reading is rethrown as an IllegalArgumentException.
        List<String> result = new LinkedList<String>();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String inputLine = null;
            while ((inputLine = in.readLine()) != null) {
                // Lines that PicoUtils.isStringNotEmpty rejects are dropped; kept lines are
                // trimmed.
                if (PicoUtils.isStringNotEmpty(inputLine)) {
                    result.add(inputLine.trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read url : " + url, e);
        } finally {
            if (null != in) {
                try {
                    // A failure while closing is ignored, so it never replaces the result or an
                    // earlier exception.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Provides the content type for a request or response body.
     */
    public static RestContentType guessContentType(String body) {
        // Delegates to RestContentType.guessContentType.
        return RestContentType.guessContentType(body);
    }
}
