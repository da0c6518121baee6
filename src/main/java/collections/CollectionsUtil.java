/*
 * Gives a size hint: a collection's own size, or 10 for any other iterable.
 */
package collections;

import java.util.Collection;

public final class CollectionsUtil {
    public static int collectionSizeOrDefault(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
