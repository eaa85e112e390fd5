/*
 * Null-tolerant string checks: null counts as empty, and two nulls count as equal.
 */
package com.melsaro.sdk.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
