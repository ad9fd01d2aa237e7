/*
 * Supplies JSON reader adapters for input streams and writer adapters for output streams, chosen
 * by overload.
 */
package com.priraro.model.beans.marshall;

import com.priraro.inject.Contract;

import java.io.InputStream;
import java.io.OutputStream;

@Contract
public interface JsonAdapterProvider {
    JsonReaderAdapter getAdapter(InputStream is);

    JsonWriterAdapter getAdapter(OutputStream os);
}
