/*
 * Shares its name with java.util.Arrays, so toString calls that class by its full name; an empty
 * array is not valid.
 */
package com.syvitia.util.collection;

/**
 * Null-safe array helpers.
 */
public class Arrays {

    /** True for a non-null array with at least one element. */
    public static boolean isValid(Object[] array) {
        return array != null && array.length > 0;
    }

    /** "[a, b]" or "null". */
    public static String toString(Object[] array) {
        return java.util.Arrays.toString(array);
    }
}
