package apex.common.base;

import java.util.stream.Collector;
import java.util.stream.Collectors;

public final class MoreStrings {
    /** Joins as "{a, b, c}". */
    public static final Collector<CharSequence, ?, String> ON_COMMA_AND_SPACE_ENCLOSING_CURLY_BRACES =
            Collectors.joining(", ", "{", "}");

    private MoreStrings() {
    }

    /** Null-safe, case-insensitive equality; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
