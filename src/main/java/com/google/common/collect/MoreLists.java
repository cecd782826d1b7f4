package com.google.common.collect;

import java.util.List;
import java.util.stream.Collector;

/**
 * The project's list helpers (beside Guava's own, not part of it).
 */
public final class MoreLists {
    private MoreLists() {
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** All but the last element; empty for an empty list. */
    public static <T> List<T> removeLast(List<T> list) {
        return list.isEmpty() ? ImmutableList.of() : ImmutableList.copyOf(list.subList(0, list.size() - 1));
    }

    /** A new list of the elements followed by element. */
    public static <T> List<T> appendList(List<? extends T> list, T element) {
        return ImmutableList.<T>builderWithExpectedSize(list.size() + 1).addAll(list).add(element).build();
    }

    @SafeVarargs
    public static <T> ImmutableList<T> asImmutableList(T... elements) {
        return ImmutableList.copyOf(elements);
    }

    public static <T> ImmutableList<T> toImmutableList(Iterable<? extends T> elements) {
        return ImmutableList.copyOf(elements);
    }

    /** Collects into an ImmutableList sized for expectedSize elements. */
    public static <T> Collector<T, ?, ImmutableList<T>> toImmutableList(int expectedSize) {
        return Collector.<T, ImmutableList.Builder<T>, ImmutableList<T>>of(
                () -> ImmutableList.builderWithExpectedSize(expectedSize),
                ImmutableList.Builder::add,
                (a, b) -> a.addAll(b.build()),
                ImmutableList.Builder::build);
    }
}
