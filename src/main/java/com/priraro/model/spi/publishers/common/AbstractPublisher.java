package com.priraro.model.spi.publishers.common;

import com.priraro.common.SimpleReferenceWriteable;
import com.priraro.common.Utils;
import com.priraro.inject.NamedAlias;
import com.priraro.model.spi.publishers.Publisher;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Common service class implementations for publishers
 */
public abstract class AbstractPublisher<T> implements Publisher<T> {

    @Override
    public Set<String> getSupportedMediaTypes() {
        // Null makes calcSupportedMediaTypes fall back to the NamedAlias values of the concrete
        // class.
        return null;
    }

    @Override
    public void write(T value, OutputStream out, SimpleReferenceWriteable<String> mimeTypeSelected, String mimeTypes) throws IOException {

        if (null != mimeTypeSelected) {
            Collection<String> supported = calcSupportedMediaTypes();
            // With no declared types, mimeTypes passes through unchanged and mimeTypeSelected is
            // left untouched.
            if (!supported.isEmpty()) { // check not required if no set is provided

                Collection<String> requested = calcRequestedMediaTypes(mimeTypes);
                Collection<String> overlap = Utils.intersection(requested, supported);

                // A null mimeTypes gives an empty request, so it never throws; the loop finds
                // nothing and null is passed on.
                if (overlap.isEmpty() && (null != mimeTypes)) {
                    // none are supported
                    throw new IOException("unsupported media type(s): " + mimeTypes + "; supported type(s) are: " + supported);
                } else {
                    // use the first matching overlap
                    // (maintains preference defined in this method's parameters)
                    for (String mt : requested) {
                        // Iterating requested rather than overlap keeps the caller's order, so the
                        // first acceptable type wins.
                        if (overlap.contains(mt)) {
                            mimeTypeSelected.set(mt);
                            mimeTypes = mt;
                            break;
                        }
                    }
                }
            }
        }

        write(value, out, mimeTypes);
    }

    /**
     * Returns a list representing the requested media types in preference order from the given string.
     *
     * @param mimeTypes the comma-separated list of media types to consider
     * @return ordered list of media types, or empty list
     */
    protected Collection<String> calcRequestedMediaTypes(String mimeTypes) {
        if (null == mimeTypes) {
            return Collections.emptySet();
        } else {
            // Each comma-separated entry has its parameters dropped: "application/json, text/xml;q=0.9"
            // gives [application/json, text/xml], and "application/json,text/xml" gives two entries.
            String[] parts = mimeTypes.split("[ \t]*,[ \t]*");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parts[i].split(";")[0].trim();
            }
            if (1 == parts.length) {
                return Collections.singleton(parts[0]);
            } else {
                return Arrays.asList(parts);
            }
        }
    }

    /**
     * Returns this instance's list of supported media types.
     *
     * @return a set of media types supported by this instance - empty if none are declared
     */
    protected Set<String> calcSupportedMediaTypes() {
        Set<String> result = getSupportedMediaTypes();
        if (null == result) {
            NamedAlias alias = getClass().getAnnotation(NamedAlias.class);
            if (null != alias) {
                // LinkedHashSet keeps annotation order, so the first alias stays first, as
                // Publisher treats it as the default.
                result = new LinkedHashSet<String>(Arrays.asList(alias.value()));
            } else {
                result = Collections.emptySet();
            }
        }
        return result;
    }
}
