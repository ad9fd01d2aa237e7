/*
 * Serializes an AttributeMatch as a single JSON object, writing only the properties that differ
 * from the values the code treats as defaults, and writing expressions and orderings as arrays of
 * small objects.
 */
package com.priraro.model.marshall.json;

import com.priraro.attributes.api.AttributeExpression;
import com.priraro.attributes.api.AttributeMatch;
import com.priraro.attributes.api.AttributeOrdering;
import com.priraro.common.Utils;
import com.priraro.model.beans.marshall.MarshallingException;

import java.util.List;

/**
 *  Helper class to write an {@link AttributeMatch} to an {@code JsonEventWriter}.
 */
public class AttributeMatchWriter {

    /**
     * No startObject is called here: endObject closes the object that startDocument leaves open,
     * and writeProperties fills that object in between.
     */
    public void writeDocument(AttributeMatch output, JsonEventWriter w)
            throws MarshallingException {

        w.startDocument();
        writeProperties(output, w);
        w.endObject();
        w.finishDocument();
    }

    /**
     * Static, and makes no document start or finish calls, so it can fill any object the caller
     * has opened. startPos, maxResults and pageSize are omitted when they equal 0, -1 and 10
     * respectively, and the attribute names are joined into one string, so name and age become
     * "name,age".
     */
    public static void writeProperties(AttributeMatch output, JsonEventWriter w)
            throws MarshallingException {
        w.writeField("entityClass", output.getEntityClass());

        if (output.getFilter() != null) {
            w.writeField("filter", output.getFilter());
        }
        if (output.getStartPos() != 0) {
            w.writeField("startPos", output.getStartPos());
        }
        if (output.getMaxResults() != -1) {
            w.writeField("maxResults", output.getMaxResults());
        }
        if (output.getPageSize() != 10) {
            w.writeField("pageSize", output.getPageSize());
        }
        if (!output.getAttributes().isEmpty()) {
            String attributeList = Utils.join(output.getAttributes(), ",");
            w.writeField("attributes", attributeList);
        }
        if (!output.getExpressions().isEmpty()) {
            w.startArray("expressions");
            for (AttributeExpression element : output.getExpressions()) {
                w.startObject();
                w.writeField("key", element.getKey());
                w.writeField("operator", element.getOperator());
                // A List value becomes a named array; anything else, null included, goes through
                // writeField, so a null value is written as a JSON null.
                Object obj = element.getValue();
                if (obj != null && obj instanceof List) {
                    w.writeArray("value", (List<?>) obj);
                } else {
                    w.writeField("value", obj);
                }
                w.endObject();
            }
            w.endArray();
        }
        if (!output.getOrderings().isEmpty()) {
            w.startArray("orderings");
            for (AttributeOrdering element : output.getOrderings()) {
                w.startObject();
                w.writeField("key", element.getKey());
                w.writeField("operator", element.getOperator());
                w.endObject();
            }
            w.endArray();
        }
    }
}
