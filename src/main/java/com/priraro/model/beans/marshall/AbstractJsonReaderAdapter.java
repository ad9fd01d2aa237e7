/*
 * Reads an inline data object from the adapter's token stream into a ByteArrayData. After
 * consumeStart it loops until getTokenType returns 2, handling the attributes reported as token
 * type 5 by name. It then calls consumeEnd and builds the data from the decoded content bytes and
 * the media type.
 */
package com.priraro.model.beans.marshall;

import com.priraro.attributes.api.ByteArrayData;
import com.priraro.attributes.api.Data;
import com.priraro.base64.Base64;

import java.io.IOException;

public abstract class AbstractJsonReaderAdapter implements JsonReaderAdapter {
    @Override
    public Data parseInlineData(Base64 base64) throws MarshallingException {
        String mediaType = null;
        byte[] contentBytes = null;

        consumeStart();
        int tokenType;
        while ((tokenType = getTokenType()) != 2) {
            if (tokenType == 5) {
                String propertyName = getAttributeName();
                // A non-numeric size throws NumberFormatException from parseLong, which is not
                // wrapped in MarshallingException.
                if (propertyName.equals("size")) {
                    String propertyValue = getAttributeContent();
                    // the size is only checked to be a number, the value itself is not used
                    Long.parseLong(propertyValue);
                } else if (propertyName.equals("mediaType")) {
                    mediaType = getAttributeContent();
                } else if (propertyName.equals("content")) {
                    String propertyValue = getAttributeContent();
                    // A repeated content or mediaType attribute overwrites the earlier one; if
                    // content never appears, contentBytes stays null when passed to ByteArrayData.
                    contentBytes = base64.decode(propertyValue);
                } else {
                    throw new MarshallingException("Unrecognized tag : " + propertyName);
                }
            }
        }
        consumeEnd();
        try {
            return new ByteArrayData(contentBytes, mediaType);
        } catch (IOException e) {
            throw new MarshallingException(e);
        }
    }
}
