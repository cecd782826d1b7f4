package com.google.common.collect;

import java.util.Map;
import java.util.TreeMap;

/**
 * The project's map helpers (beside Guava's own, not part of it).
 */
public final class MoreMaps {
    private MoreMaps() {
    }

    /** A mutable map with string keys that ignore case. */
    public static <V> Map<String, V> newCaseInsensitiveMap() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    /** The map, or an empty map for null. */
    public static <K, V> Map<K, V> toEmptyMap(Map<K, V> map) {
        return map == null ? ImmutableMap.of() : map;
    }
}
