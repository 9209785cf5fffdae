package com.caltanix.sdk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Stream helpers.
 */
public class LibIOUtils {

    /**
     * Reads the whole stream as text in the given charset, collected through a
     * LibStringBuilderWriter. The stream is left open for the caller.
     */
    public static String toString(InputStream input, String charset) throws IOException {
        LibStringBuilderWriter writer = new LibStringBuilderWriter();
        InputStreamReader reader = new InputStreamReader(input, charset);
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, count);
        }
        return writer.toString();
    }
}
