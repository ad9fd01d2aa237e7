/*
 * Keeps resources sorted by the orderings of a ResourceQuery and trims them to the query's start
 * position and result limit. add only accepts non-null resources whose attributes match the query.
 * The comparator applies each AttributeOrdering in turn and breaks ties by hash code. The second
 * constructor adds the whole collection first and trims afterwards, so offset and limit apply to
 * the sorted, filtered result.
 */
package com.priraro.model.impl;

import com.priraro.attributes.api.AttributeOrdering;
import com.priraro.attributes.api.OrderingOperator;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceQuery;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * An ordered subclass of {@link TreeSet} that contains {@link Resource} instances.
 */
public class OrderedEntitySet<T extends Resource> extends TreeSet<T> {
    private final ResourceQuery query;
    private static final long serialVersionUID = 1L;

    @Override
    public boolean add(T e) {
        // A null query accepts every non-null resource. Rejected elements leave the set unchanged
        // and return false.
        if (null != e && (query == null || e.getAttributeContainer().match(query))) {
            return super.add(e);
        }
        return false;
    }

    static Comparator<Resource> createComparator(final ResourceQuery query) {
        return new Comparator<Resource>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Resource e1, Resource e2) {
                if (e1 == null || e2 == null) {
                    return e1.hashCode() - e2.hashCode();
                }
                int ret;
                if (query == null) {
                    return Integer.compare(e1.hashCode(), e2.hashCode());
                }
                // Later orderings are consulted only when all earlier ones compare equal.
                for (AttributeOrdering ordering : query.getOrderings()) {
                    ret = compare(e1, e2, ordering);
                    if (ret != 0) {
                        return ret;
                    }
                }
                //Try to establish an order based on their identity
                return Integer.compare(e1.hashCode(), e2.hashCode());
            }

            @SuppressWarnings("unchecked")
            private int compare(Resource e1, Resource e2, AttributeOrdering ordering) {
                String key = ordering.getKey();
                OrderingOperator operator = ordering.getOperator();
                Object v1 = e1.getAttributeContainer().getValue(key);
                Object v2 = e2.getAttributeContainer().getValue(key);
                int compare;
                //Provide a collation to handle null values
                if(v1 == null) {
                    compare = (v2 == null) ? 0 : 1;
                } else if (v2 == null) {
                    compare = -1;
                }else if (Comparable.class.isAssignableFrom(v1.getClass())) {
                    compare = ((Comparable) v1).compareTo(v2);
                } else {
                    // Values that are not Comparable count as equal here, leaving the decision to
                    // the next ordering or the hash code.
                    compare = 0;
                }
                switch (operator) {
                    case DESCENDING:
                        compare = -compare;
                        break;
                    default: //Keep the default comparison as is
                        break;
                }
                return compare;

            }
        };
    }

    public OrderedEntitySet(ResourceQuery query) {
        super(createComparator(query));
        this.query = query;
    }

    public OrderedEntitySet(ResourceQuery query, Collection<T> toOrder) {
        this(query);
        addAll(toOrder);
        trimToQuery();
    }

    public void trimToQuery() {
        // For example, with startPos 2, maxResults 3 and 7 elements, the two first elements are
        // removed, then the last two, leaving 3. A start position beyond the size empties the set.
        if (query.getStartPos() > size()) {
            clear();
            return;
        }
        for (int offsetCount = 0; offsetCount < query.getStartPos(); offsetCount++) {
            remove(first());
        }
        // -1 means no limit on the number of results
        if (query.getMaxResults() != -1) {
            while (size() > query.getMaxResults()) {
                remove(last());
            }
        }
    }
}
