/*
 * Wraps an array as a fixed-size list backed by it, so writes to either side show in the other.
 */
package collections;

import java.util.Arrays;
import java.util.List;

public final class ArraysUtil {
    public static List<Object> asList(Object[] array) {
        return Arrays.asList(array);
    }
}
