/*
 * A Writer that appends all output to one StringBuilder, so toString returns everything written so
 * far. close and flush do nothing, so writing after close still works. The builder can be passed
 * in and is exposed by getBuilder, so the writer and outside code share the same contents.
 */
package com.caltanix.sdk.utils;

import java.io.Serializable;
import java.io.Writer;

public class LibStringBuilderWriter extends Writer implements Serializable {
    private final StringBuilder builder;

    public LibStringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    public LibStringBuilderWriter(int capacity) {
        this.builder = new StringBuilder(capacity);
    }

    public LibStringBuilderWriter(StringBuilder builder) {
        this.builder = (builder == null ? new StringBuilder() : builder);
    }

    public void close() {
    }

    public void flush() {
    }

    public void write(String value) {
        // Null strings are skipped here, whereas append(CharSequence) hands null to StringBuilder,
        // which appends the text "null".
        if (value != null) {
            this.builder.append(value);
        }
    }

    public void write(char[] value, int offset, int length) {
        // offset and length are not checked here; StringBuilder throws IndexOutOfBoundsException
        // when they fall outside the array.
        if (value != null) {
            this.builder.append(value, offset, length);
        }
    }

    public Writer append(CharSequence value) {
        this.builder.append(value);
        return this;
    }

    public Writer append(CharSequence value, int start, int end) {
        this.builder.append(value, start, end);
        return this;
    }

    public Writer append(char value) {
        this.builder.append(value);
        return this;
    }

    public String toString() {
        return this.builder.toString();
    }

    public StringBuilder getBuilder() {
        return this.builder;
    }
}
