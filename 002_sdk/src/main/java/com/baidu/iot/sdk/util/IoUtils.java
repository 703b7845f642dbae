/*
 * Closes a Closeable, ignoring a null argument and any IOException; unchecked exceptions still
 * propagate.
 */
package com.baidu.iot.sdk.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // ignore
        }

    }
}
