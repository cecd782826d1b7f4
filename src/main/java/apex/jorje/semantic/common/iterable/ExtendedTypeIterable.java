/*
 * Iterates a type and then every super type above it, by joining a one-element list of the type
 * with a SuperTypeIterable over the same type.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

import java.util.Iterator;

/**
 * A type followed by its super types, nearest first.
 */
public class ExtendedTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public ExtendedTypeIterable(TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        // List.of rejects null, so type must not be null; each call builds a fresh iterator.
        return Iterables.concat(java.util.List.of(type), new SuperTypeIterable(type)).iterator();
    }
}
