/*
 * One shared immutable empty list; adding to it throws UnsupportedOperationException.
 */
package collections;

import java.util.Collections;
import java.util.List;

public final class EmptyListValue {
    public static final List<Object> INSTANCE = Collections.emptyList();
}
