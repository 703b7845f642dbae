/*
 * Tests emptiness for any object: null, or a value whose toString gives an empty string, counts as
 * empty.
 */
package com.baidu.iot.log.utils;

/**
 * String helpers shared by the log classes.
 */
public class StringUtils {

    /**
     * Null, or a value whose text is empty, is empty; any other value, such as the number 0, is
     * not.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
