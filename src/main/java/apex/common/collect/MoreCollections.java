/*
 * Null-tolerant emptiness test that treats a null collection the same as an empty one.
 */
package apex.common.collect;

import java.util.Collection;

public final class MoreCollections {
    private MoreCollections() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
