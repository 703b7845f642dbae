/*
 * Reads an InputStream to its end in 1 KB chunks and returns all its bytes, or a string decoded
 * with the platform default charset; the stream is not closed.
 */
package com.baidu.iot.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * @Title:readBytes
     * @Description:[read stream to bytes]
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int length = 0;
        // read returns -1 only at end of stream, so an empty stream yields an empty array.
        while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
            arrayOutputStream.write(buffer, 0, length);
        }
        return arrayOutputStream.toByteArray();
    }

    /**
     * @Title:readString
     * @Description:[read inputstream to string]
     */
    public static String readString(InputStream inputStream) throws IOException {
        return new String(readBytes(inputStream));
    }
}
