/*
 * Null-tolerant array helpers. Both contains methods return false for a null array and otherwise
 * scan linearly; the generic one compares with Objects.equals, so a null element matches a null
 * entry. newList returns an empty ArrayList.
 */
package app.collections;

import java.util.Objects;

import java.util.ArrayList;

public final class ArrayUtils {
    public static <T> boolean containsElement(T[] array, T element) {
        if (array == null) return false;
        for (T item : array) {
            if (Objects.equals(item, element)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(int[] array, int element) {
        if (array == null) return false;
        for (int item : array) {
            if (item == element) return true;
        }
        return false;
    }

    public static <T> ArrayList<T> newList() {
        return new ArrayList<T>();
    }
}
