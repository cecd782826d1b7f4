package apex.common.base;

import java.util.Arrays;

public final class ObjectHash {
    private ObjectHash() {
    }

    /** A hash of the values together; nulls allowed. */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
