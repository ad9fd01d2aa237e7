/*
 * Reads one JSON object from a JsonEventReader field by field and feeds each recognised field into
 * an AttributeMatchBuilderInterface, then builds the match. The builder comes from the subclass's
 * getBuilder, chosen by the entityClass field, so that field must come before any other field the
 * parser handles. parseMatch drives the loop and parseNextField handles a single named field,
 * consuming nested arrays for expressions and orderings.
 */
package com.priraro.model.marshall.json;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeMatch;
import com.priraro.attributes.api.AttributeMatchBuilderInterface;
import com.priraro.attributes.api.ComparisonOperator;
import com.priraro.attributes.api.OrderingOperator;
import com.priraro.model.beans.marshall.MarshallingException;

import java.util.ArrayList;
import java.util.List;

/**
* Parses a JSON attribute match into an AttributeMatch, using the builder chosen by its entity class.
*/
abstract class AbstractAttributeMatchParser<U extends AttributeMatch, T extends AttributeMatchBuilderInterface<U,T>> {
    /**
     * Stays null until entityClass is read; a handled field before it, or no entityClass at all,
     * dereferences null and throws NullPointerException.
     */
    protected AttributeMatchBuilderInterface<U,T> builder = null;
    JsonEventReader r;

    abstract AttributeMatchBuilderInterface<U,T> getBuilder(String entityClass);

    public AbstractAttributeMatchParser(JsonEventReader r) {
        this.r = r;
    }

    U parseMatch() throws MarshallingException {
        r.consumeStart();

        // Only field-name tokens are dispatched; the loop ends when the reader reports the
        // document finished.
        while (!r.isDocumentFinished()) {
            final int tokenType = r.getTokenType();

            if (tokenType == JsonEventReader.TOKEN_TYPE_FIELD_NAME) {
                final String attributeName = r.getAttributeName();
                parseNextField(attributeName);
            }
        }

        r.consumeEnd();
        return builder.build();
    }

    /**
     * Names not tested below are ignored by this method.
     */
    protected void parseNextField(String attributeName) throws MarshallingException {
        if (attributeName.equals("entityClass")) {
            builder = getBuilder(r.getAttributeContent());
            return;
        }

        // The reader is asked for Integer content and the text is parsed with Integer.parseInt, so
        // non-numeric text throws NumberFormatException.
        if (attributeName.equals("startPos")) {
            builder.startPos(Integer.parseInt(r.getAttributeContent(Integer.class)));
            return;
        }

        if (attributeName.equals("maxResults")) {
            builder.maxResults(Integer.parseInt(r.getAttributeContent(Integer.class)));
            return;
        }

        if (attributeName.equals("pageSize")) {
            builder.pageSize(Integer.parseInt(r.getAttributeContent(Integer.class)));
            return;
        }

        if (attributeName.equals("filter")) {
        	builder.filter(MagnetUri.create(r.getAttributeContent()));
            return;
        }

        if (attributeName.equals("attributes")) {
            builder.addAttributeList(r.getAttributeContent());
            return;
        }

        // Each array element must be an object with key, operator and value in exactly that order,
        // or a MarshallingException is thrown; operator must name a ComparisonOperator constant or
        // valueOf throws IllegalArgumentException.
        if (attributeName.equals("expressions")) {
            r.consumeStartArray();

            while (r.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                r.consumeStart();
                if (!r.getAttributeName().equals("key"))
                    throw new MarshallingException();
                String field = r.getAttributeContent();
                if (!r.getAttributeName().equals("operator"))

                    throw new MarshallingException();
                ComparisonOperator op = ComparisonOperator.valueOf(r.getAttributeContent());

                if (!r.getAttributeName().equals("value"))
                    throw new MarshallingException();

                Object o;
                // An array value becomes a List of its element contents, so [a, b] adds one
                // expression with a two-element list; any other value is passed as a single
                // object.
                if (r.getTokenType() == JsonEventReader.TOKEN_TYPE_START_ARRAY) {

                    List<Object> vals = new ArrayList<Object>();

                    r.consumeStartArray();
                    while (r.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                        vals.add(r.getAttributeContent());
                    }
                    r.consumeEndArray();
                    o = vals;
                } else {
                    o = r.getAttributeContent();
                }
                r.consumeEnd();
                builder.addExpression(field, op, o);
            }

            r.consumeEndArray();
            return;
        }

        if (attributeName.equals("orderings")) {
            r.consumeStartArray();

            // Orderings use the same key-then-operator layout as expressions but carry no value;
            // operator must name an OrderingOperator constant.
            while (r.getTokenType() != JsonEventReader.TOKEN_TYPE_END_ARRAY) {
                r.consumeStart();
                if (!r.getAttributeName().equals("key"))
                    throw new MarshallingException();
                String field = r.getAttributeContent();
                if (!r.getAttributeName().equals("operator"))

                    throw new MarshallingException();
                OrderingOperator op = OrderingOperator.valueOf(r.getAttributeContent());

                r.consumeEnd();
                builder.addOrdering(field, op);
            }

            r.consumeEndArray();
            return;
        }
    }
}
