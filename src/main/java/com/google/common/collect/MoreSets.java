package com.google.common.collect;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collector;

/**
 * The project's set helpers (beside Guava's own, not part of it).
 */
public final class MoreSets {
    private MoreSets() {
    }

    /** A mutable set of strings that ignores case. */
    public static Set<String> newCaseInsensitiveSet() {
        return new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    }

    public static <T> Collector<T, ?, ImmutableSet<T>> toImmutableSet() {
        return ImmutableSet.toImmutableSet();
    }
}
