package com.priraro.codegen;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output handler interface for generators.
 *
 */
public interface OutputHandler {

    /**
     * Method will be called by generators when the information
     * should be written directly to to a Java binary file. The method
     * returns a non-null stream handler holding the data that must be
     * managed.
     *
     * <strong>Caller Note:</strong>
     * 		The stream that is returned <strong>must</strong> be closed
     * 		by the caller.
     *
     * @param name the path to where the class needs to be written
     * @return the valid stream handler
     * @throws IOException if an I/O error occurs
     */
    OutputStream openClassOutputStream(String name) throws IOException;

    /**
     * Method will be called by generators when the information
     * should be written directly to to a Java source file. The method
     * returns a non-null stream handler holding the data that must be
     * managed.
     *
     * <strong>Caller Note:</strong>
     * 		The stream that is returned <strong>must</strong> be closed
     * 		by the caller.
     *
     * @param name the path to where the source needs to be written
     * @return the valid stream handler
     * @throws IOException if an I/O error occurs
     */
    OutputStream openSourceOutputStream(String name) throws IOException;
}
