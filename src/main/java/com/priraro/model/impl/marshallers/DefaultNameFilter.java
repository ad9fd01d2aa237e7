/*
 * Accepts or rejects names by wildcard: when inclusive, a name matching any matcher is accepted
 * and all others rejected; when not inclusive, the reverse holds.
 */
package com.priraro.model.impl.marshallers;

import com.priraro.model.spi.marshallers.NameFilter;
import com.priraro.utils.WildcardMatcher;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DefaultNameFilter implements NameFilter {
    private final boolean inclusive;
    private final Set<WildcardMatcher> matchers = new HashSet<>();

    public DefaultNameFilter(boolean inclusive, WildcardMatcher... matchers) {
        this.inclusive = inclusive;
        this.matchers.addAll(Arrays.asList(matchers));
    }

    @Override
    public boolean accept(String name) {
        // With no matchers every name gets the inclusive value, so an empty inclusive filter
        // accepts all names and an empty exclusive one rejects all.
        if (matchers.isEmpty()) {
            return inclusive;
        }
        for (WildcardMatcher matcher : matchers) {
            if (matcher.matches(name)) {
                return inclusive;
            }
        }
        return !inclusive;

    }
}
