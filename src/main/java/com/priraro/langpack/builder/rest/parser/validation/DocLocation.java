/*
 * An immutable line and column pair that compares by both numbers, so it can serve as a hash-map
 * key or set element.
 */
package com.priraro.langpack.builder.rest.parser.validation;

/**
 * Line and column of a place in a request or response body.
 */
public class DocLocation {

    private final int line;
    private final int col;

    public DocLocation(int line, int col) {
        this.line = line;
        this.col = col;
    }

    public int getLine() {
        return line;
    }

    public int getCol() {
        return col;
    }

    @Override
    public boolean equals(Object theOther) {
        if (theOther instanceof DocLocation) {
            DocLocation other = (DocLocation) theOther;
            return line == other.line && col == other.col;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * line + col;
    }

    @Override
    public String toString() {
        return "line " + line + ", column " + col;
    }
}
